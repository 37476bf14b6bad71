/*
 * Declares what the schemas have in common: a title, a generated SpotQueue and a size, with
 * instances serializable.
 */
package com.dalrevan.diamante.hmi.android.client.service.data.schema;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;

import java.io.Serializable;

public interface QueueSchema extends Serializable {
    String getTitle();
    SpotQueue generateQueue();
    int getSize();
}
