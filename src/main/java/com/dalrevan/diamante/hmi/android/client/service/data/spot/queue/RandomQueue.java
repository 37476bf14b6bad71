/*
 * Endless spot generator that picks positions at random. Each next() builds a new spot from the
 * fixed interval, speed and spin. An axis whose second position is enabled (hasH2/hasV2) gets a
 * random value between its two positions, while a disabled axis always uses position 1. next()
 * never returns null, so size() reports -1, and reset() only clears the counter.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.spot.queue;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;

public class RandomQueue implements SpotQueue {

    double interval;
    int speed;
    int spin;
    int horizontal1;
    int vertical1;
    int horizontal2;
    int vertical2;
    
    int index = 0;
    boolean h2 = false;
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
    public void reset() {
        index = 0;
    }

    @Override
    public Spot next() {
        Spot spot = new Spot();
        spot.setInterval(getInterval());
        spot.getPhysics().setVelocity(getSpeed());
        spot.getPhysics().setSpin(getSpin());
        if (this.hasH2()) {
            // Math.random() lies in [0, 1), so before truncation toward zero the value runs from
            // horizontal1 up to, but not including, horizontal2. With 2 and 6 the results are 2 to
            // 5, and 6 never appears; equal positions always give horizontal1.
            int h = (int)((getHorizontal2() - getHorizontal1()) * Math.random() + getHorizontal1());
            spot.getPhysics().getPosition().setHorizontal(h);
        } else {
            spot.getPhysics().getPosition().setHorizontal(getHorizontal1());
        }
        if (this.hasV2()) {
            // Follows the same rule as the horizontal axis, so vertical positions 0 and 3 give 0,
            // 1 or 2.
            int v = (int)((getVertical2() - getVertical1()) * Math.random() + getVertical1());
            spot.getPhysics().getPosition().setVertical(v);
        } else {
            spot.getPhysics().getPosition().setVertical(getVertical1());
        }
        // Counts the spots produced for getIndex; nothing bounds it.
        index++;
        return spot;
    }

    @Override
    public int size() {
        return -1;
    }

    @Override
    public int getIndex() {
        return index;
    }
    
}
