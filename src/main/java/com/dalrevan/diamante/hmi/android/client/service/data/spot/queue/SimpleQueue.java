/*
 * Plays a stored list of spots in order, handing out copies made by SpotConverter.copy. With
 * repeat set, the list wraps around endlessly and size() reports -1; otherwise next() returns null
 * once the list is used up. Unlike ProgramQueue, it never changes intervals.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.spot.queue;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.converter.SpotConverter;

import java.util.ArrayList;

public class SimpleQueue implements SpotQueue {

    ArrayList<Spot> spots = new ArrayList<Spot>();
    boolean repeat = false;
    int index = 0;
    
    /**
     * Returns the live list, so spots added to it are played by next().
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

    @Override
    public void reset() {
        index = 0;
    }

    @Override
    public Spot next() {
        if (repeat && (index == spots.size())) {
            index = 0;
        }
        if (index < spots.size()) {
            return SpotConverter.copy(spots.get(index++));
        }
        return null;
    }

    @Override
    public int size() {
        return repeat ? -1 : spots.size();
    }

    @Override
    public int getIndex() {
        return index;
    }
    
}
