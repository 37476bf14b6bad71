package com.eldaria.jeniusrobotics.diamante.api.data.settings;

/**
 * Machine serial (16 bytes) and ssid (8 bytes). The getters return the live arrays, which
 * SettingsIDData copies into.
 */
public class SettingsID
{
	byte[] serial = new byte[16];
	byte[] ssid = new byte[8];

	public byte[] getSerial()
	{
		return serial;
	}

	public byte[] getSsid()
	{
		return ssid;
	}
}
