/*
 * Payload for a display message: two little-endian bytes of timeout in seconds, then the message
 * as US-ASCII bytes. fromBytes reads back exactly the layout that toBytes writes.
 */
package com.eldaria.elabora.api.context.display;

import com.eldaria.elabora.api.data.Data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public class LCDDisplayData implements Data{
	
	private static final Logger logger = Logger.getLogger(LCDDisplayData.class);
			
	private static final long serialVersionUID = 5113359017938599921L;
	
	private String message;
	private int timeout_seconds;
	
	public String getMessage(){
		return message;
	}
	void setMessage(String message){
		this.message = message;
	}
	
	public int getTimeout(){
		return timeout_seconds;
	}
	
	void setTimeout(int seconds){
		timeout_seconds = seconds;
	}

	@Override
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(getBytesNumber());
		try {
			//timeout
			out.write((byte)(timeout_seconds & 0xFF));
			// Example: 300 seconds is 0x012C, written as 0x2C then 0x01; any bits above the low 16
			// are dropped.
			out.write((byte)(timeout_seconds >> 8 & 0xFF));

			//message
			out.write(message.getBytes(Charset.forName("US-ASCII")));

		} catch (IOException ex) {
			logger.error(ex.getMessage(), ex);
		}

		return out.toByteArray();
	}

	@Override
	public void fromBytes(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// The mask reads the short as unsigned, so 0xFFFF comes back as 65535 rather than -1;
		// every byte after it becomes the message.
		timeout_seconds = buffer.getShort() & 0xFFFF;

		byte []m = new byte[buffer.remaining()];
		buffer.get(m);

		message = new String(m, Charset.forName("US-ASCII"));
	}

	@Override
	public int getBytesNumber() {
		// Size hint for toBytes: one byte per ASCII character plus the two timeout bytes.
		return message.length() + 2;
	}

}
