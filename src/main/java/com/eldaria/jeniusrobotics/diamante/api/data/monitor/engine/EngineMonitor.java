/*
 * Holds the engine's state from one status frame: three boolean flags, the commanded speed and
 * spin, and per-rotor speed and current kept in two EngineRotorMonitor instances. The rotor
 * monitors are created together with the engine and are exposed only through getters. Their values
 * therefore change through setters called on the returned objects. valueOf builds a filled
 * instance in one call for code that already has every value at hand.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.monitor.engine;

public class EngineMonitor {
    boolean on;
    boolean error;
    boolean ready;
    int speed;
    int spin;
    EngineRotorMonitor hi = new EngineRotorMonitor();
    EngineRotorMonitor lo = new EngineRotorMonitor();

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

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpin() {
        return spin;
    }

    public void setSpin(int spin) {
        this.spin = spin;
    }

    public EngineRotorMonitor getHi() {
        return hi;
    }

    public EngineRotorMonitor getLo() {
        return lo;
    }

    /**
     * The high rotor's arguments come before the low rotor's, and each rotor takes its speed first
     * and then its current.
     */
    public static EngineMonitor valueOf(boolean on, boolean error, boolean ready, int speed, int spin, int speed_hi, double current_hi, int speed_lo, double current_lo) {
        EngineMonitor m = new EngineMonitor();
        m.setOn(on);
        m.setError(error);
        m.setReady(ready);
        m.setSpeed(speed);
        m.setSpin(spin);
        m.getHi().setSpeed(speed_hi);
        m.getHi().setCurrent(current_hi);
        m.getLo().setSpeed(speed_lo);
        m.getLo().setCurrent(current_lo);
        return m;
    }
}
