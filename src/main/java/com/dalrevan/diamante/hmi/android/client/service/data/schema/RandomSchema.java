/*
 * Holds the settings for a random spot pattern and converts them into a RandomQueue. The fields
 * match AlternateSchema's: an interval, speed, spin, two horizontal/vertical positions and two
 * flags, all set through plain accessors. generateQueue copies these into a new queue on each
 * call. It passes the four position values through SpotConverter's axis scaling and the rest
 * through unchanged.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.schema;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.converter.SpotConverter;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.queue.RandomQueue;

public class RandomSchema extends AbstractQueueSchema {

    double interval;
    int speed;
    int spin;
    /**
     * Positions are stored as they were set and are scaled only when a queue is built.
     */
    int horizontal1;
    int vertical1;
    int horizontal2;
    int vertical2;
    boolean h2 = false;
    /**
     * Both flags default to false and reach the queue as they are.
     */
    boolean v2 = false;

    public double getInterval() {
        return interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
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

    public int getHorizontal1() {
        return horizontal1;
    }

    public void setHorizontal1(int horizontal1) {
        this.horizontal1 = horizontal1;
    }

    public int getVertical1() {
        return vertical1;
    }

    public void setVertical1(int vertical1) {
        this.vertical1 = vertical1;
    }

    public int getHorizontal2() {
        return horizontal2;
    }

    public void setHorizontal2(int horizontal2) {
        this.horizontal2 = horizontal2;
    }

    public int getVertical2() {
        return vertical2;
    }

    public void setVertical2(int vertical2) {
        this.vertical2 = vertical2;
    }

    public boolean hasH2() {
        return h2;
    }

    public void setHasH2(boolean h2) {
        this.h2 = h2;
    }

    public boolean hasV2() {
        return v2;
    }

    public void setHasV2(boolean v2) {
        this.v2 = v2;
    }

    @Override
    public SpotQueue generateQueue() {
        // Because each call makes a new queue and copies only primitives, queues generated earlier
        // keep the values they were built with.
        RandomQueue q = new RandomQueue();
        q.setInterval(getInterval());
        q.setSpeed(getSpeed());
        q.setSpin(getSpin());
        q.setHorizontal1(SpotConverter.scaleHorizontal(getHorizontal1()));
        q.setVertical1(SpotConverter.scaleVertical(getVertical1()));
        q.setHorizontal2(SpotConverter.scaleHorizontal(getHorizontal2()));
        q.setVertical2(SpotConverter.scaleVertical(getVertical2()));
        q.setHasH2(hasH2());
        q.setHasV2(hasV2());
        return q;
    }

}
