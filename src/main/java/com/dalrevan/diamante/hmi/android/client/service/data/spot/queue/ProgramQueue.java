/*
 * Plays a stored list of spots in order and hands out copies. Because they are copies, the first
 * spot after construction or reset() can get an interval of 1.0 without changing the stored one.
 * With repeat set, the list wraps around endlessly and size() reports -1; otherwise next() returns
 * null once the list is used up.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.spot.queue;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.converter.SpotConverter;

import java.util.ArrayList;

public class ProgramQueue implements SpotQueue {

    boolean repeat = false;
    int index = 0;
    ArrayList<Spot> spots = new ArrayList<Spot>();
    boolean first = true;
    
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
        first = true;
    }

    @Override
    public Spot next() {
        // With repeat and an empty list, index stays 0 and the bounds check below still returns
        // null.
        if (repeat && (index == spots.size())) {
            index = 0;
        }
        if (index < spots.size()) {
            Spot spot = SpotConverter.copy(spots.get(index++));
            if (first) {
                first = false;
                spot.setInterval(1.0);
            }
            return spot;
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
