/*
 * Supplies a schema with no content: an empty title and a queue that never yields a spot.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.schema;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;

public class NullSchema implements QueueSchema {

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public SpotQueue generateQueue() {
        return new SpotQueue() {
            @Override
            public void reset() {

            }

            @Override
            public Spot next() {
                // Callers get null here rather than an exception when they ask for a spot.
                return null;
            }

            @Override
            public int size() {
                return 0;
            }

            @Override
            public int getIndex() {
                return 0;
            }
        };
    }

    @Override
    public int getSize() {
        // Reports -1 even though the queue's size is 0, which is the same value ProgramSchema
        // returns when repeating.
        return -1;
    }

}
