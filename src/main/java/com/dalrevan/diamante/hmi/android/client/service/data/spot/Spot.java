/*
 * Describes one spot by its interval, speed, spin, horizontal and vertical values, and publishes
 * the minimum, maximum, step and default for each. The setters store values as given and do not
 * check them against those bounds. copy makes an independent duplicate, field by field.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.spot;

import java.io.Serializable;

public class Spot implements Serializable {

    public static final double INTERVAL_MIN = 1;
    public static final double INTERVAL_MAX = 10;
    public static final double INTERVAL_STEP = 0.1;
    public static final double INTERVAL_DEFAULT = 2.0;

    public static final int SPEED_MIN = 30;
    public static final int SPEED_MAX = 150;
    public static final int SPEED_STEP = 5;
    /**
     * Speed starts at its lowest allowed value, 30.
     */
    public static final int SPEED_DEFAULT = SPEED_MIN;

    public static final int SPIN_MIN = -10;
    public static final int SPIN_MAX = 10;
    public static final int SPIN_STEP = 1;
    public static final int SPIN_DEFAULT = 0;

    public static final int HORIZONTAL_MIN = -20;
    public static final int HORIZONTAL_MAX = 20;
    public static final int HORIZONTAL_STEP = 1;
    public static final int HORIZONTAL_DEFAULT = 0;

    public static final int VERTICAL_MIN = 0;
    public static final int VERTICAL_MAX = 40;
    public static final int VERTICAL_STEP = 1;
    /**
     * Computes 0 + (40 - 0) / 2 = 20, the middle of the vertical range, using integer division.
     */
    public static final int VERTICAL_DEFAULT = VERTICAL_MIN + (VERTICAL_MAX - VERTICAL_MIN) / 2;

    /**
     * A newly constructed spot has all fields at zero, not at the DEFAULT constants; a speed of 0,
     * for instance, lies below SPEED_MIN.
     */
    double interval;
    int speed;
    int spin;
    int horizontal;
    int vertical;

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

    public double getInterval() {
        return interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    public int getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(int horizontal) {
        this.horizontal = horizontal;
    }

    public int getVertical() {
        return vertical;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    /**
     * Every field is a primitive, so the returned spot shares nothing with the argument. A null
     * argument throws NullPointerException.
     */
    public static Spot copy(Spot spot) {
        Spot m = new Spot();
        m.setInterval(spot.getInterval());
        m.setSpeed(spot.getSpeed());
        m.setSpin(spot.getSpin());
        m.setHorizontal(spot.getHorizontal());
        m.setVertical(spot.getVertical());
        return m;
    }

}
