/*
 * Converts Settings to and from a fixed-layout byte record. The order is two marker bytes, the
 * Wi-Fi init flag, the SSID and password at fixed widths, then the release and shot beep flags. To
 * send, build from a Settings and call toBytes. To read, call fromBytes and then getSettings.
 * fromBytes must read fields in exactly the order toBytes writes them, or every later offset
 * shifts. The two markers lead the record and are not carried into Settings.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.settings;

import com.eldaria.elabora.api.data.BooleanData;
import com.eldaria.elabora.api.data.Data;
import com.eldaria.elabora.api.data.StringData;
import com.eldaria.elabora.api.data.UInt8Data;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class SettingsData
		implements Data
{
	/**
	 * Marker bytes with alternating bit patterns are always written first. Building from Settings
	 * leaves them at these values.
	 */
	UInt8Data check_m1        = new UInt8Data(0b01010101);
	UInt8Data check_m2        = new UInt8Data(0b10101010);
	BooleanData wifi_init     = new BooleanData(false);
	StringData wifi_ap_ssid   = new StringData();
	StringData wifi_ap_password = new StringData();
	BooleanData beep_release = new BooleanData(false);
	BooleanData beep_shot = new BooleanData(false);

	public SettingsData()
	{
		// nop
	}

	/**
	 * Only the five option values are copied here, so the markers keep their initial patterns.
	 */
	public SettingsData(Settings settings)
	{
		wifi_init.setValue(settings.getWifi().isInit());
		wifi_ap_ssid.setValue(settings.getWifi().getSsid());
		wifi_ap_password.setValue(settings.getWifi().getPassword());
		beep_release.setValue(settings.getBeep().isRelease());
		beep_shot.setValue(settings.getBeep().isShot());
	}

	public Settings getSettings()
	{
		Settings settings = new Settings();

		settings.getBeep().setRelease(beep_release.getValue());
		settings.getBeep().setShot(beep_shot.getValue());
		settings.getWifi().setInit(wifi_init.getValue());
		// Any NUL characters are removed, such as the zero padding toBytes adds to fill the fixed
		// width. An SSID "net" is stored in 32 bytes, 29 of them padding.
		settings.getWifi().setSsid(wifi_ap_ssid.getValue().replace("\0", ""));
		settings.getWifi().setPassword(wifi_ap_password.getValue().replace("\0", ""));

		return settings;
	}

	@Override
	public int getBytesNumber()
	{
		// Sum of every field's own size. The strings take their fixed Wi-Fi widths, NUL-padded, so
		// a fresh object reads them at the right offsets.
		return
			check_m1.getBytesNumber()
			+ check_m2.getBytesNumber()
			+ wifi_init.getBytesNumber()
			+ Settings.Wifi.SSID_SIZE
			+ Settings.Wifi.PASSWORD_SIZE
			+ beep_release.getBytesNumber()
			+ beep_shot.getBytesNumber()
		;
	}

	@Override
	public byte[] toBytes()
	{
		// The buffer is sized by getBytesNumber. Adding or resizing a field means changing that
		// method, toBytes and fromBytes together.
		byte[] data = new byte[getBytesNumber()];
		ByteBuffer buffer = ByteBuffer.wrap(data);

		buffer.put(check_m1.toBytes());
		buffer.put(check_m2.toBytes());
		buffer.put(wifi_init.toBytes());
		// Arrays.copyOf pads with zero bytes or truncates to exactly SSID_SIZE. A 40-byte SSID
		// keeps only its first 32 bytes. This keeps every later field at a fixed offset.
		buffer.put(Arrays.copyOf(wifi_ap_ssid.toBytes(), Settings.Wifi.SSID_SIZE));
		buffer.put(Arrays.copyOf(wifi_ap_password.toBytes(), Settings.Wifi.PASSWORD_SIZE));
		buffer.put(beep_release.toBytes());
		buffer.put(beep_shot.toBytes());

		return data;
	}

	@Override
	public void fromBytes(byte[] data)
	{
		byte[] bytes;
		// If data is shorter than getBytesNumber, ByteBuffer.get throws BufferUnderflowException
		// partway through, and the fields read before that point keep their new values.
		ByteBuffer buffer = ByteBuffer.wrap(data);

		bytes = new byte[check_m1.getBytesNumber()];
		buffer.get(bytes);
		check_m1.fromBytes(bytes);

		bytes = new byte[check_m2.getBytesNumber()];
		buffer.get(bytes);
		check_m2.fromBytes(bytes);

		bytes = new byte[wifi_init.getBytesNumber()];
		buffer.get(bytes);
		wifi_init.fromBytes(bytes);

		// The strings are read at their fixed widths, not their own reported sizes, to match the
		// layout toBytes writes.
		bytes = new byte[Settings.Wifi.SSID_SIZE];
		buffer.get(bytes);
		wifi_ap_ssid.fromBytes(bytes);

		bytes = new byte[Settings.Wifi.PASSWORD_SIZE];
		buffer.get(bytes);
		wifi_ap_password.fromBytes(bytes);

		bytes = new byte[beep_release.getBytesNumber()];
		buffer.get(bytes);
		beep_release.fromBytes(bytes);

		bytes = new byte[beep_shot.getBytesNumber()];
		buffer.get(bytes);
		beep_shot.fromBytes(bytes);
	}
}
