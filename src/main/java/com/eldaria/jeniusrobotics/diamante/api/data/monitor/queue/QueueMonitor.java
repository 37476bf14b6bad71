package com.eldaria.jeniusrobotics.diamante.api.data.monitor.queue;

/**
 * Queue state from one frame: flag bit 3 of the status, error and ready bytes, the id of the last
 * pushed spot packet and the number of loaded shots.
 */
public class QueueMonitor {
    boolean on;
    boolean error;
    boolean ready;
    int id;
    int loaded;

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLoaded() {
        return loaded;
    }

    public void setLoaded(int loaded) {
        this.loaded = loaded;
    }
}
