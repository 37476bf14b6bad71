package com.eldaria.jeniusrobotics.diamante.api.data.monitor.engine;

/**
 * Speed and current of one rotor, filled by MonitorDataReader.getData.
 */
public class EngineRotorMonitor {
    int speed;
    double current;

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }
}
