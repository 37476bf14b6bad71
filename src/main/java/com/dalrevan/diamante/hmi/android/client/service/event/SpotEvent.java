package com.dalrevan.diamante.hmi.android.client.service.event;

import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;

/**
 * Payload for onSpotUpdated: the spot just played in app units, its index in the running queue
 * and the global count of shots.
 */
public class SpotEvent {
    int index;
    Spot spot;
    int total;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Spot getSpot() {
        return spot;
    }

    public void setSpot(Spot spot) {
        this.spot = spot;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
