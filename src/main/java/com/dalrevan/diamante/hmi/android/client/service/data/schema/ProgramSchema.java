/*
 * Holds one ordered list of spots and builds a ProgramQueue from it. Each spot is converted
 * through SpotConverter, and the intervals are shifted by one position. getSize reports the spot
 * count, or -1 when repeat is set.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.schema;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.converter.SpotConverter;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.queue.ProgramQueue;

import java.util.ArrayList;

public class ProgramSchema extends AbstractQueueSchema {

    boolean repeat = false;
    ArrayList<Spot> spots = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it show up in the next generated queue.
     */
    public ArrayList<Spot> getSpots() {
        return spots;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void add(Spot spot) {
        spots.add(spot);
    }

    /**
     * Appends all of the given spots after the current ones and keeps their order.
     */
    public void add(ArrayList<Spot> list) {
        spots.addAll(list);
    }

    @Override
    public SpotQueue generateQueue() {
        ProgramQueue q = new ProgramQueue();
        q.setRepeat(repeat);
        // The first spot wraps to the last one; no spots give an empty queue.
        double previous_interval = spots.isEmpty() ? 0 : spots.get(spots.size() - 1).getInterval();
        for (Spot s : getSpots()) {
            com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot spot = SpotConverter.valueOf(s);
            // Example: intervals 2.0, 3.0, 1.5 start with a previous value of 1.5 and yield 1.5,
            // 2.0, 3.0.
            double interval = spot.getInterval();
            spot.setInterval(previous_interval);
            q.getSpots().add(spot);
            previous_interval = interval;
        }
        return q;
    }

    @Override
    public int getSize() {
        if (!repeat)
            return spots.size();
        return -1;
    }

}
