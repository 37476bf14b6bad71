/*
 * Holds PID gains kp, ki and kd and a windup value as DecimalData fields, and converts them to and
 * from bytes. toBytes joins the four encodings in p, i, d, wu order into an array sized by
 * getBytesNumber. fromBytes cuts the input using each field's own byte count in that same order
 * and decodes into the existing objects.
 */
package com.eldaria.jeniusrobotics.diamante.api.service.data;

import com.eldaria.elabora.api.data.Data;
import com.eldaria.elabora.api.data.DecimalData;

import java.nio.ByteBuffer;

public class PIDData implements Data {

	DecimalData p;
	DecimalData i;
	DecimalData d;
	DecimalData wu;

	public PIDData() {
		p = new DecimalData(2, 0.0, 3);
		i = new DecimalData(2, 0.0, 3);
		d = new DecimalData(2, 0.0, 3);
		wu = new DecimalData(2, 0.0, 3);
	}

	public PIDData(double p, double i, double d, double windup) {
		this.p = new DecimalData(2, p, 3);
		this.i = new DecimalData(2, i, 3);
		this.d = new DecimalData(2, d, 3);
		this.wu = new DecimalData(2, windup, 3);
	}
	
	/**
	 * The getters return the live DecimalData objects, so changing one of them changes this
	 * PIDData.
	 */
	public DecimalData getKP() {
		return p;
	}
	
	public void setKP(DecimalData p) {
		this.p = p;
	}
	
	public DecimalData getKI() {
		return i;
	}
	
	public void setKI(DecimalData i) {
		this.i = i;
	}
	
	public DecimalData getKD() {
		return d;
	}
	
	public void setKD(DecimalData d) {
		this.d = d;
	}
	
	public DecimalData getWu() {
		return wu;
	}
	
	public void setWu(DecimalData wu) {
		this.wu = wu;
	}
	
	@Override
	public int getBytesNumber() {
		return p.getBytesNumber() + i.getBytesNumber() + d.getBytesNumber() + wu.getBytesNumber();
	}

	@Override
	public byte[] toBytes() {
		byte[] data = new byte[getBytesNumber()];
		ByteBuffer buffer = ByteBuffer.wrap(data);
		
		buffer.put(p.toBytes());
		buffer.put(i.toBytes());
		buffer.put(d.toBytes());
		buffer.put(wu.toBytes());
		
		return data;
	}

	@Override
	public void fromBytes(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		p.setValue(0.0);
		i.setValue(0.0);
		d.setValue(0.0);
		
		byte[] b = new byte[p.getBytesNumber()];
		// ByteBuffer.get throws BufferUnderflowException if the input is shorter than the four
		// field sizes added together.
		buffer.get(b);
		p.fromBytes(b);

		b = new byte[i.getBytesNumber()];
		buffer.get(b);
		i.fromBytes(b);

		b = new byte[d.getBytesNumber()];
		buffer.get(b);
		d.fromBytes(b);
		
		b = new byte[wu.getBytesNumber()];
		buffer.get(b);
		wu.fromBytes(b);
	}

}
