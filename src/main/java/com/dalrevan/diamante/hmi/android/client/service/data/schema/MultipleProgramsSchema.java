/*
 * Combines several programs into one MultipleProgramsQueue, with one non-repeating SimpleQueue per
 * program in list order. The random and repeat flags pass straight to the outer queue, and repeat
 * becomes its loop setting. Spot intervals are shifted by one position across the whole sequence,
 * as described inside generateQueue.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.schema;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.dalrevan.diamante.hmi.android.client.service.data.program.Program;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.converter.SpotConverter;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.queue.MultipleProgramsQueue;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.queue.SimpleQueue;

import java.util.ArrayList;

public class MultipleProgramsSchema extends AbstractQueueSchema {

    /**
     * getPrograms hands out this live list, so callers add or remove programs on it directly.
     * generateQueue reads it as it stands at call time.
     */
    ArrayList<Program> programs = new ArrayList<>();
    boolean random = false;
    boolean repeat = false;

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isRandom() {
        return random;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }

    @Override
    public SpotQueue generateQueue() {
        MultipleProgramsQueue q = new MultipleProgramsQueue();
        q.setRandom(random);
        q.setLoop(repeat);
        // Each spot plays after the previous spot's interval, carried across program borders. The
        // first spot wraps to the very last one, skipping programs without spots. Example:
        // A=[2.0, 3.0], B=[1.5] gives 1.5, 2.0, 3.0. No spots at all give an empty queue.
        ArrayList<Spot> spots;
        double previous_interval = 0;
        for (Program p : programs) {
            spots = p.getSpots();
            if (!spots.isEmpty())
                previous_interval = spots.get(spots.size() - 1).getInterval();
        }
        for (Program p : programs) {
            spots = p.getSpots();
            SimpleQueue pq = new SimpleQueue();
            // Sub-queues never repeat on their own; looping over the programs is left to the outer
            // queue's loop flag.
            pq.setRepeat(false);
            for (Spot s : spots) {
                com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot spot = SpotConverter.valueOf(s);
                // The converted interval must be read before it is overwritten, because it becomes
                // the next spot's interval.
                double interval = spot.getInterval();
                spot.setInterval(previous_interval);
                pq.getSpots().add(spot);
                previous_interval = interval;
            }
            // A program with no spots still adds an empty sub-queue, so the outer queue holds one
            // entry per program.
            q.add(pq);
        }
        return q;
    }

}
