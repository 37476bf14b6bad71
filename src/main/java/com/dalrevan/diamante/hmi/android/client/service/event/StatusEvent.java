/*
 * Holds one status report: Wi-Fi and battery levels, whether the queue is on, horizontal and
 * vertical position, high and low speeds and currents, and three error flags. It is a plain
 * holder, and each setter stores the value as given, with no range check or conversion.
 */
package com.dalrevan.diamante.hmi.android.client.service.event;

/**
 * Fields are package-private, so code in this package can read or write them without the
 * accessors; any field never set keeps its Java default of 0, 0.0 or false.
 */
public class StatusEvent {
    int wifiLevel;
    int batteryLevel;
    boolean queueOn;
    int positionHorizontal;
    int positionVertical;
    int speedHi;
    int speedLo;
    /**
     * Currents are doubles while positions and speeds are ints, so fractional current values are
     * kept but speeds are whole numbers.
     */
    double currentHi;
    double currentLo;
    /**
     * The three error flags are independent booleans, so several can be true in the same event.
     */
    boolean feederError;
    boolean engineError;
    boolean positionError;

    public int getWifiLevel() {
        return wifiLevel;
    }

    public void setWifiLevel(int wifiLevel) {
        this.wifiLevel = wifiLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isQueueOn() {
        return queueOn;
    }

    public void setQueueOn(boolean queueOn) {
        this.queueOn = queueOn;
    }

    public int getPositionHorizontal() {
        return positionHorizontal;
    }

    public void setPositionHorizontal(int positionHorizontal) {
        this.positionHorizontal = positionHorizontal;
    }

    public int getPositionVertical() {
        return positionVertical;
    }

    public void setPositionVertical(int positionVertical) {
        this.positionVertical = positionVertical;
    }

    public int getSpeedHi() {
        return speedHi;
    }

    public void setSpeedHi(int speedHi) {
        this.speedHi = speedHi;
    }

    public int getSpeedLo() {
        return speedLo;
    }

    public void setSpeedLo(int speedLo) {
        this.speedLo = speedLo;
    }

    public double getCurrentHi() {
        return currentHi;
    }

    public void setCurrentHi(double currentHi) {
        this.currentHi = currentHi;
    }

    public double getCurrentLo() {
        return currentLo;
    }

    public void setCurrentLo(double currentLo) {
        this.currentLo = currentLo;
    }

    public boolean isFeederError() {
        return feederError;
    }

    public void setFeederError(boolean feederError) {
        this.feederError = feederError;
    }

    public boolean isEngineError() {
        return engineError;
    }

    public void setEngineError(boolean engineError) {
        this.engineError = engineError;
    }

    public boolean isPositionError() {
        return positionError;
    }

    public void setPositionError(boolean positionError) {
        this.positionError = positionError;
    }
}
