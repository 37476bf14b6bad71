/*
 * Plain holder of a level and a voltage, both zero until set.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.battery;

public class BatteryStatus {

    int level;
    double voltage;

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getVoltage() {
        return this.voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }
}
