/*
 * Treats an array of Data items as one record. Sizes add up, and bytes are written and read back
 * item by item in array order, each item taking exactly its getBytesNumber bytes. For example, a
 * UInt8Data followed by a UInt16Data makes 3 bytes.
 */
package com.eldaria.elabora.api.data;

import java.nio.ByteBuffer;

public class DataAPIArrayReader implements Data {

	Data[] raw;
	
	public DataAPIArrayReader(Data[] data) {
		this.raw = data;
	}
	
	@Override
	public int getBytesNumber() {
		int bytes = 0;
		
		for(Data d : raw) 
			bytes += d.getBytesNumber();
		
		return bytes;
	}

	@Override
	public byte[] toBytes() {
		byte[] data = new byte[getBytesNumber()];
		ByteBuffer buffer = ByteBuffer.wrap(data);
		
		for(Data d : raw) 
			buffer.put(d.toBytes());
		
		return data;
	}

	@Override
	public void fromBytes(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		
		for(Data d : raw) {
			byte[] b = new byte[d.getBytesNumber()];
			buffer.get(b);
			d.fromBytes(b);
		}
		
	}

}
