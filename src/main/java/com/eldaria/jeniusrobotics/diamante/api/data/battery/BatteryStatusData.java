/*
 * Holds a battery reading as a UInt8Data level and a DecimalData voltage, each tagged with a
 * DataAPI index. getStatus copies their current values into a new BatteryStatus.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.battery;

import com.eldaria.elabora.api.data.DataAPI;
import com.eldaria.elabora.api.data.DecimalData;
import com.eldaria.elabora.api.data.UInt8Data;

public class BatteryStatusData {

    @DataAPI(0x00)
    public UInt8Data level = new UInt8Data();

    @DataAPI(0x01)
    public DecimalData voltage = new DecimalData(2);

    public BatteryStatusData() {
	super();
    }

    public BatteryStatus getStatus() {
	BatteryStatus status = new BatteryStatus();

	status.setLevel(this.level.getValue());
	status.setVoltage(this.voltage.getValue());

	return status;
    }
}
