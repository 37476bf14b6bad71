/*
 * Callbacks through which the service reports connection, Wi-Fi scan, status, queue schema, queue
 * lifecycle, spot and stop events. ServiceAdapter gives every method an empty body for listeners
 * that need only a few of them.
 */
package com.dalrevan.diamante.hmi.android.client.service.event;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.QueueSchema;
import com.dalrevan.diamante.hmi.android.client.wifi.WifiConnectionItem;

import java.util.List;

public interface ServiceListener {
    /**
     * Callback dal servizio
     */
    void onConnected(ConnectionEvent event);
    void onDisconnected();
    void onScanResult(List<WifiConnectionItem> connections);
    void onConnectionError();
    void onStatusUpdated(StatusEvent event);
    void onSchemaChanged(QueueSchema schema);
    void onQueueStarting();
    void onQueueStopping();
    void onQueueStart(SpotQueue queue);
    void onQueueFinish();
    void onSpotUpdated(SpotEvent event);
    void onServiceStop();
}
