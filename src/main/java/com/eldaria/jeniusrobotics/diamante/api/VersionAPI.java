/*
 * Single query for the device's version information, which may fail with a CommandException.
 */
package com.eldaria.jeniusrobotics.diamante.api;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.data.version.VersionInfo;

public interface VersionAPI {
	public VersionInfo getVersion() throws CommandException;
}
