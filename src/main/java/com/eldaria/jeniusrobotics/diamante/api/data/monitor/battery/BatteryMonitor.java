/*
 * Holds the battery reading from one status frame: an integer charge level and a decimal voltage,
 * each set and read through plain accessors.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.monitor.battery;

public class BatteryMonitor {
    int level;
    double voltage;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }
}
