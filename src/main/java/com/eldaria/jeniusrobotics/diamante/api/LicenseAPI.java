/*
 * License operations: checking a normal or master license, reading the unit's UMID, and obtaining
 * a key from an encrypted key. Every call may fail with a CommandException, which also reports a
 * rejected license.
 */
package com.eldaria.jeniusrobotics.diamante.api;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.data.license.EncryptedKey;
import com.eldaria.jeniusrobotics.diamante.api.data.license.License;
import com.eldaria.jeniusrobotics.diamante.api.data.license.UMID;

public interface LicenseAPI {
	public void verify(License license) throws CommandException;
	
	public void verifyMaster(License license) throws CommandException;
	
	public UMID getUMID() throws CommandException ;
	
	public byte[] getKey(EncryptedKey ekey) throws CommandException;
}
