/*
 * Stores text as its encoded bytes in a chosen charset, US-ASCII unless given, with no length
 * prefix or terminator.
 */
package com.eldaria.elabora.api.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringData implements Data {
	String value = "";
	Charset charset = StandardCharsets.US_ASCII;
	
	public StringData() {
	}
	
	public StringData(String value) {
		this.value = value;
	}
	
	public StringData(String value, Charset charset) {
		this.value = value;
		this.charset = charset;
	}

	public StringData(Charset charset) {
		this.charset = charset;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int getBytesNumber() {
		// Counts encoded bytes, as toBytes writes them, not chars.
		return value.getBytes(charset).length;
	}

	@Override
	public byte[] toBytes() {
		return value.getBytes(charset);
	}

	@Override
	public void fromBytes(byte[] data) {
		// Decodes the whole array, so the array's length sets the string; inside DataAPIReader
		// that length is the byte count of the previous value.
		value = new String(data,charset);
	}

}
