/*
 * Packs a SettingsID's 16-byte serial and 8-byte ssid into a 24-byte record, serial first, and
 * unpacks it again. The array lengths set the record size and the copy counts.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.settings;

import com.eldaria.elabora.api.data.Data;

import java.nio.ByteBuffer;

public class SettingsIDData
		implements Data
{
	byte[] serial = new byte[16];
	byte[] ssid  = new byte[8];

	public SettingsIDData()
	{
		// nop
	}

	public SettingsIDData(SettingsID id)
	{
		// Exactly 16 and 8 bytes are copied. A shorter source array makes System.arraycopy throw
		// IndexOutOfBoundsException.
		System.arraycopy(id.getSerial(), 0, serial, 0, serial.length);
		System.arraycopy(id.getSsid(), 0, ssid, 0, ssid.length);
	}

	public SettingsID getSettingsID()
	{
		SettingsID id = new SettingsID();

		// The bytes are written into the arrays returned by the new id's getters.
		System.arraycopy(serial, 0, id.getSerial(), 0, serial.length);
		System.arraycopy(ssid, 0, id.getSsid(), 0, ssid.length);

		return id;
	}

	@Override
	public int getBytesNumber()
	{
		return serial.length + ssid.length;
	}

	@Override
	public byte[] toBytes()
	{
		ByteBuffer buffer = ByteBuffer.allocate(getBytesNumber());

		buffer.put(serial);
		buffer.put(ssid);

		// The allocated buffer's backing array is returned directly, 24 bytes long.
		return buffer.array();
	}

	@Override
	public void fromBytes(byte[] data)
	{
		// The first 16 bytes go to serial and the next 8 to ssid. Extra trailing bytes are
		// ignored, and fewer than 24 throws BufferUnderflowException.
		ByteBuffer buffer = ByteBuffer.wrap(data);

		buffer.get(serial);
		buffer.get(ssid);
	}
}
