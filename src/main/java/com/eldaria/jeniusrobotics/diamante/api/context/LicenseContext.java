/*
 * Runs the device's license exchanges over status commands. A license check sends four 17-byte
 * requests in a fixed order, one per license field, and stops with a CommandException unless the
 * device answers each with its step number. The normal and master checks share this sequence and
 * differ only in the command used. getKey does a similar two-step exchange with the encrypted
 * key's data and hash and returns the 16 bytes written back, while getUMID is a single status
 * query.
 */
package com.eldaria.jeniusrobotics.diamante.api.context;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.ByteArrayData;
import com.eldaria.elabora.api.data.UInt8Data;
import com.eldaria.jeniusrobotics.diamante.api.LicenseAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.license.EncryptedKey;
import com.eldaria.jeniusrobotics.diamante.api.data.license.License;
import com.eldaria.jeniusrobotics.diamante.api.data.license.UMID;
import com.eldaria.jeniusrobotics.diamante.api.data.license.UMIDData;

import java.nio.ByteBuffer;

public class LicenseContext extends AbstractContext implements LicenseAPI{

	StatusCommand verify = new StatusCommand(1);
	StatusCommand getUMID = new StatusCommand(2);
	StatusCommand getKey = new StatusCommand(3);
	StatusCommand verifyMaster = new StatusCommand(5);

	
	public LicenseContext(int id) {
		super(new ContextId(id));
		registerCommand(verify);
		registerCommand(getUMID);
		registerCommand(getKey);
		registerCommand(verifyMaster);
	}

	private void verifyLicense(StatusCommand command, License license) throws CommandException{
		UInt8Data response = new UInt8Data();
		
		// Request layout: byte 0 holds the step number (0 to 3), and bytes 1 to 16 hold one
		// license field. A field shorter than 16 bytes leaves zeros after it, and a longer one
		// makes ByteBuffer.put throw BufferOverflowException.
		byte[] request = new byte[17];
		ByteBuffer buffer = ByteBuffer.wrap(request);

		buffer.put((byte)0);
		buffer.put(license.getSession());
		fireStatus(command, new ByteArrayData( request ), response, getTimeout(), getTimeoutUnit());

		// The device must acknowledge each step by echoing its number, here 0. Any other value
		// ends the check before the later fields are sent.
		if (response.getValue() != 0) throw new CommandException("License error");

		// A fresh array, buffer and response object are used for each step, so no bytes or value
		// carry over from the previous exchange.
		request = new byte[17];
		buffer = ByteBuffer.wrap(request);
		response = new UInt8Data();

		buffer.put((byte)1);
		buffer.put(license.getSecret());
		fireStatus(command, new ByteArrayData( request ), response, getTimeout(), getTimeoutUnit());

		if (response.getValue()!= 1) throw new CommandException("License error");

		request = new byte[17];
		buffer = ByteBuffer.wrap(request);
		response = new UInt8Data();

		buffer.put((byte)2);
		buffer.put(license.getSkey());
		fireStatus(command, new ByteArrayData( request ), response, getTimeout(), getTimeoutUnit());

		if (response.getValue()!= 2) throw new CommandException("License error");

		request = new byte[17];
		buffer = ByteBuffer.wrap(request);
		response = new UInt8Data();

		buffer.put((byte)3);
		buffer.put(license.getHash());
		fireStatus(command, new ByteArrayData( request ), response, getTimeout(), getTimeoutUnit());

		if (response.getValue()!= 3) throw new CommandException("License error");
	}
	
	@Override
	public void verify(License license) throws CommandException {
		verifyLicense(verify, license);
	}
	
	@Override
	public void verifyMaster(License license) throws CommandException {
		verifyLicense(verifyMaster, license);
	}

	@Override
	public UMID getUMID() throws CommandException {
		UMIDData data = new UMIDData();
		// Uses the AbstractContext shortcut with the context's current timeout.
		fireStatus(getUMID, data );
		return data.getUIMD();
	}

	@Override
	public byte[] getKey( EncryptedKey key) throws CommandException {
		UInt8Data response = new UInt8Data();
		// Pre-sized to 16 bytes to receive the key written back in the second step.
		ByteArrayData dkey = new ByteArrayData(new byte[16]);
		
		byte[] request = new byte[17];
		ByteBuffer buffer = ByteBuffer.wrap(request);

		buffer.put((byte)0);
		buffer.put(key.getData());
		fireStatus(getKey, new ByteArrayData( request ), response, getTimeout(), getTimeoutUnit());

		if (response.getValue() != 0) throw new CommandException("key error");

		byte[] _request = new byte[17];
		buffer = ByteBuffer.wrap(_request);

		buffer.put((byte)1);
		buffer.put(key.getHash());
		// The second step reads the key straight into dkey, and only the first step's status byte
		// is checked.
		fireStatus(getKey, new ByteArrayData( _request ), dkey, getTimeout(), getTimeoutUnit());		
		
		return dkey.toBytes();
	}
	
	@Override
	protected void eventReceived(EventCommand command, byte[] data) {
	}


}
