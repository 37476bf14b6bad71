/*
 * Device settings: read or write the whole Settings object, clear them, read their SettingsID, or
 * replace single byte fields such as SSID, password, license, master key and hash key. Each update
 * reports success as a boolean, and any call may fail with a CommandException.
 */
package com.eldaria.jeniusrobotics.diamante.api;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.data.settings.Settings;
import com.eldaria.jeniusrobotics.diamante.api.data.settings.SettingsID;

public interface SettingsAPI {

	public Settings get() throws CommandException;

	public void set(Settings settings) throws CommandException;

	public boolean updateSSID(byte[] ssid) throws CommandException;

	public boolean updatePassword(byte[] password) throws CommandException;
	
	public boolean updateLicense(byte[] license) throws CommandException;

	public boolean updateMasterKey(byte[] masterkey) throws CommandException;
	
	public boolean updateHashKey(byte[] hashkey) throws CommandException;
	
	public void clear() throws CommandException;
	
	public SettingsID getID() throws CommandException;
	
}
