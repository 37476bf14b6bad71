/*
 * One-byte on/off status: only the byte value 1 reads as true, any other first byte reads as
 * false, and toBytes writes 1 or 0.
 */
package com.eldaria.elabora.api.context.input;

import com.eldaria.elabora.api.data.Data;

public class DigitalInputData implements Data
{
	private static final long serialVersionUID = 7228640842903015537L;

	boolean status = false;

	public boolean getStatus()
	{
		return status;
	}
	public void setStatus(boolean status)
	{
		this.status = status;
	}

	@Override
	public void fromBytes(byte[] data)
	{
		status = data[0] == 1;
	}
	@Override
	public byte[] toBytes()
	{
		byte[] data = { (byte) (status == true ? 1 : 0) };

		return data;
	}

	@Override
	public int getBytesNumber() {
		return 1;
	}
}
