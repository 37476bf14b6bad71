/*
 * Endless spot generator that alternates between two positions per axis. Each next() builds a new
 * spot from the fixed interval, speed and spin. An axis whose second position is enabled
 * (hasH2/hasV2) flips between its two positions on each call, while a disabled axis stays on
 * position 1. next() never returns null, so size() reports -1. reset() only restarts the count and
 * the alternation and keeps every setting.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.spot.queue;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;

public class AlternateQueue implements SpotQueue {

    double interval;
    int speed;
    int spin;
    int horizontal1;
    int vertical1;
    int horizontal2;
    int vertical2;
    
    int index = 0;
    /**
     * Starts false, so the first spot after construction or reset uses the second position.
     */
    boolean swap = false;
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
        swap = false;
    }

    @Override
    public Spot next() {
        Spot spot = new Spot();
        spot.setInterval(getInterval());
        spot.getPhysics().setVelocity(getSpeed());
        spot.getPhysics().setSpin(getSpin());
        // With both positions enabled, calls 1, 2 and 3 give positions 2, 1 and 2, since swap is
        // false, true and false on entry.
        if (this.hasH2()) {
            if (swap) {
                spot.getPhysics().getPosition().setHorizontal(getHorizontal1());
            } else {
                spot.getPhysics().getPosition().setHorizontal(getHorizontal2());
            }
        } else {
            spot.getPhysics().getPosition().setHorizontal(getHorizontal1());
        }
        if (this.hasV2()) {
            if (swap) {
                spot.getPhysics().getPosition().setVertical(getVertical1());
            } else {
                spot.getPhysics().getPosition().setVertical(getVertical2());
            }
        } else {
            spot.getPhysics().getPosition().setVertical(getVertical1());
        }
        // Counts the spots produced so getIndex can report progress; nothing bounds it.
        index++;
        swap ^= true;
        return spot;
    }

    @Override
    public int size() {
        // -1 marks a queue without a fixed length; MultipleProgramsQueue.size() leaves such values
        // out of its sum.
        return -1;
    }

    @Override
    public int getIndex() {
        return index;
    }
    
}
