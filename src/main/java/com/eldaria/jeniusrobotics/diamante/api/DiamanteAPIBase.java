/*
 * Smallest device contract, shared by the node and its first context: fetch device info or reset,
 * either of which may fail with a CommandException.
 */
package com.eldaria.jeniusrobotics.diamante.api;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;

public interface DiamanteAPIBase
{

	public DiamanteInfo getInfo() throws CommandException;
	
	public void reset() throws CommandException;
	
}
