/*
 * Maps the settings API onto the commands of one context. Settings are read and written as whole
 * SettingsData blocks and cleared with a plain action. Five single values are each sent as raw
 * bytes and answered with a boolean. The get and getID methods call fireStatus without timeout
 * arguments, while the five update methods pass getTimeout() and getTimeoutUnit(). No event
 * command is registered, and eventReceived does nothing.
 */
package com.eldaria.jeniusrobotics.diamante.api.context;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.BooleanData;
import com.eldaria.elabora.api.data.ByteArrayData;
import com.eldaria.jeniusrobotics.diamante.api.SettingsAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.settings.Settings;
import com.eldaria.jeniusrobotics.diamante.api.data.settings.SettingsData;
import com.eldaria.jeniusrobotics.diamante.api.data.settings.SettingsID;
import com.eldaria.jeniusrobotics.diamante.api.data.settings.SettingsIDData;

/**
 * Classe di gestione delle comunicazioni del contesto per la gestione delle impostazioni
 */
public class SettingsContext extends AbstractContext implements SettingsAPI
{
	// Azioni ed Stati
	ActionCommand set = new ActionCommand(1), clear = new ActionCommand(3);
	/**
	 * The status ids 2, 4 and 6 to 10, together with the action ids 1 and 3, give each command in
	 * this context its own id.
	 */
	StatusCommand get = new StatusCommand(2), getID = new StatusCommand(4), updateSSID = new StatusCommand(6),
				updatePassword = new StatusCommand(7), updateLicense = new StatusCommand(8),
				updateMasterKey = new StatusCommand(9), updateHashKey = new StatusCommand(10);
	
	public SettingsContext(int id)
	{
		super(new ContextId(id));
		registerCommand(set);
		registerCommand(get);
		registerCommand(clear);
		registerCommand(getID);
		registerCommand(updateSSID);
		registerCommand(updatePassword);
		registerCommand(updateLicense);
		registerCommand(updateMasterKey);
		registerCommand(updateHashKey);
	}

	@Override
	public Settings get() throws CommandException
	{
		SettingsData settings = new SettingsData();
		// The settings object holds the reply, so its content after fireStatus returns is what get
		// hands back.
		fireStatus(get, settings);
		return settings.getSettings();
	}

	@Override
	public void set(Settings settings) throws CommandException
	{
		// The whole Settings object is wrapped and sent as one action, and no reply data is read.
		fireAction(set, new SettingsData(settings));
	}

	@Override
	public void clear() throws CommandException
	{
		fireAction(clear);
	}

	@Override
	public SettingsID getID() throws CommandException
	{
		SettingsIDData data = new SettingsIDData();
		fireStatus(getID, data);
		return data.getSettingsID();
	}

	@Override
	public boolean updateSSID(byte[] ssid) throws CommandException
	{
		// The caller's bytes are wrapped and sent, and the boolean read after fireStatus returns
		// becomes the result. The four update methods below repeat this request and reply pattern
		// and differ only in the command they send.
		ByteArrayData request = new ByteArrayData(ssid);
		BooleanData response = new BooleanData();
		fireStatus(updateSSID, request, response, getTimeout(), getTimeoutUnit());
		return response.getValue();
	}

	@Override
	public boolean updatePassword(byte[] password) throws CommandException
	{
		ByteArrayData request = new ByteArrayData(password);
		BooleanData response = new BooleanData();
		fireStatus(updatePassword, request, response, getTimeout(), getTimeoutUnit());
		return response.getValue();
	}

	@Override
	public boolean updateLicense(byte[] license) throws CommandException
	{
		ByteArrayData request = new ByteArrayData(license);
		BooleanData response = new BooleanData();
		fireStatus(updateLicense, request, response, getTimeout(), getTimeoutUnit());
		return response.getValue();
	}

	@Override
	public boolean updateMasterKey(byte[] key) throws CommandException
	{
		ByteArrayData request = new ByteArrayData(key);
		BooleanData response = new BooleanData();
		fireStatus(updateMasterKey, request, response, getTimeout(), getTimeoutUnit());
		return response.getValue();
	}

	@Override
	public boolean updateHashKey(byte[] key) throws CommandException
	{
		ByteArrayData request = new ByteArrayData(key);
		BooleanData response = new BooleanData();
		fireStatus(updateHashKey, request, response, getTimeout(), getTimeoutUnit());
		return response.getValue();
	}

	/**
	 * Incoming events are ignored, since this context registers no EventCommand.
	 */
	@Override
	protected void eventReceived(EventCommand command, byte[] data)
	{
		
	}
}
