/*
 * Bundles two PID parameter sets, one for up and one for down, behind the Data byte contract.
 * toBytes writes the up set and then the down set into one array sized by getBytesNumber.
 * fromBytes reads them back in the same order, so both sides must agree on that layout.
 */
package com.eldaria.jeniusrobotics.diamante.api.service.data;

import com.eldaria.elabora.api.data.Data;

import java.nio.ByteBuffer;

public class EnginePIDData implements Data {

	PIDData pid_up;
	PIDData pid_down;

	public EnginePIDData() {
		pid_up = new PIDData();
		pid_down = new PIDData();
	}

	public EnginePIDData(double kp_up, double ki_up, double kd_up, double windup_up, double kp_down, double ki_down, double kd_down, double windup_down) {
		pid_up = new PIDData(kp_up, ki_up, kd_up, windup_up);
		pid_down = new PIDData(kp_down, ki_down, kd_down, windup_down);
	}
	
	public EnginePIDData(PIDData up, PIDData down) {
		pid_up = up;
		pid_down = down;
	}
	
	public PIDData getPIDUp() {
		return pid_up;
	}
	
	public void setPIDUp(PIDData pid) {
		pid_up = pid;
	}

	public PIDData getPIDDown() {
		return pid_down;
	}

	public void setPIDDown(PIDData pid) {
		pid_down = pid;
	}

	@Override
	public int getBytesNumber() {
		return pid_up.getBytesNumber() + pid_down.getBytesNumber();
	}

	@Override
	public byte[] toBytes() {
		byte[] data = new byte[getBytesNumber()];
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// up
		buffer.put(pid_up.toBytes());
		// down
		buffer.put(pid_down.toBytes());
		
		return data;
	}

	@Override
	public void fromBytes(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// fromBytes replaces both objects, so PIDData references taken earlier through the getters
		// no longer reflect the decoded values.
		pid_up = new PIDData(0, 0, 0, 0);
		pid_down = new PIDData(0, 0, 0, 0);
		
		// up
		byte[] b = new byte[pid_up.getBytesNumber()];
		buffer.get(b);
		pid_up.fromBytes(b);
		
		// down
		b = new byte[pid_down.getBytesNumber()];
		buffer.get(b);
		pid_down.fromBytes(b);
	}

}
