package com.dalrevan.diamante.hmi.android.database;

import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;

/**
 * A row of the spots table: the spot values plus its row id and its place in the program. A new
 * spot has id 0, meaning not stored yet.
 */
public class SpotModel extends Spot {
    long id;
    int position;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
