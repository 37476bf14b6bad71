package com.eldaria.jeniusrobotics.diamante.api.data.monitor.feeder;

/**
 * Feeder state from one frame: flag bit 1 of the status, error and ready bytes, and the interval.
 */
public class FeederMonitor {
    boolean on;
    boolean error;
    boolean ready;
    double interval;

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public double getInterval() {
        return interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }
}
