/*
 * Reads a version string through a single status command with id 1 and turns it into a
 * VersionInfo; incoming events are ignored.
 */
package com.eldaria.jeniusrobotics.diamante.api.context;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.StringData;
import com.eldaria.jeniusrobotics.diamante.api.VersionAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.version.VersionInfo;

/**
 * Classe di gestione delle comunicazioni del contesto per la gestione della versione del firmware e del protocollo
 */
public class VersionContext extends AbstractContext implements VersionAPI
{
	// Stati
	StatusCommand getVersion;
	
	public VersionContext(int id)
	{
		super(new ContextId(id));
		// The field is assigned inside the call, so it is set before registration and before
		// getVersion() uses it.
		registerCommand(getVersion = new StatusCommand(1));
	}

	@Override
	protected void eventReceived(EventCommand command, byte[] data)
	{
	}

	@Override
	public VersionInfo getVersion() throws CommandException
	{
		StringData data = new StringData();
		// Only a reply is expected, and the string left in data after the call is passed to the
		// VersionInfo constructor.
		fireStatus(getVersion, data, getTimeout(), getTimeoutUnit());
		return new VersionInfo(data.getValue());
	}
}
