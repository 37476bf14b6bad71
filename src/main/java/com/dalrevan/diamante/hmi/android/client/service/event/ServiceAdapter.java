/*
 * Implements every ServiceListener callback with an empty body, so a listener can extend it and
 * override only the events it handles. All twelve methods do nothing and return nothing, so events
 * that are not overridden are silently ignored.
 */
package com.dalrevan.diamante.hmi.android.client.service.event;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.QueueSchema;
import com.dalrevan.diamante.hmi.android.client.wifi.WifiConnectionItem;

import java.util.List;

/**
 * Not abstract, so it can also be instantiated as it is, as a listener that ignores every event.
 */
public class ServiceAdapter implements ServiceListener{
    /**
     * Callback dal servizio
     */
    @Override
    public void onConnected(ConnectionEvent event) {}

    @Override
    public void onDisconnected() {}

    @Override
    public void onScanResult(List<WifiConnectionItem> connections) {}

    @Override
    public void onConnectionError() {}

    @Override
    public void onStatusUpdated(StatusEvent event) {}

    @Override
    public void onSchemaChanged(QueueSchema schema) {}

    @Override
    public void onQueueStarting() {}

    @Override
    public void onQueueStopping() {}

    @Override
    public void onQueueStart(SpotQueue queue) {}

    @Override
    public void onQueueFinish() {}

    @Override
    public void onSpotUpdated(SpotEvent event) {}

    @Override
    public void onServiceStop() {}
}
