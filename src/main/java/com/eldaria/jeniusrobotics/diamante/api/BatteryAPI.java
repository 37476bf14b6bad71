/*
 * Battery part of the device interface: a status query that may fail with a CommandException, plus
 * listener registration for battery change events.
 */
package com.eldaria.jeniusrobotics.diamante.api;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.data.battery.BatteryStatus;
import com.eldaria.jeniusrobotics.diamante.api.event.BatteryEventListener;

public interface BatteryAPI {
	public BatteryStatus getStatus() throws CommandException;

	public void addEventListener(BatteryEventListener listener);
	public void removeEventListener(BatteryEventListener listener);
}
