/*
 * Groups one mutable monitor per subsystem into a single snapshot object. Every monitor is created
 * along with the holder, so no getter returns null. Each getter returns the live instance, so
 * callers fill the snapshot by calling setters on what they get back, as MonitorDataReader.getData
 * does.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.monitor;

import com.eldaria.jeniusrobotics.diamante.api.data.monitor.battery.BatteryMonitor;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.engine.EngineMonitor;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.feeder.FeederMonitor;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.logger.LoggerMonitor;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.position.PositionMonitor;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.queue.QueueMonitor;

public class MonitorData {
    /**
     * MonitorDataReader.getData never sets anything on this monitor, so its levels keep their null
     * defaults unless set elsewhere.
     */
    LoggerMonitor log = new LoggerMonitor();
    BatteryMonitor battery = new BatteryMonitor();
    FeederMonitor feeder = new FeederMonitor();
    EngineMonitor engine = new EngineMonitor();
    PositionMonitor position = new PositionMonitor();
    QueueMonitor queue = new QueueMonitor();

    public LoggerMonitor getLog() {
        return log;
    }

    public BatteryMonitor getBattery() {
        return battery;
    }

    public FeederMonitor getFeeder() {
        return feeder;
    }

    public EngineMonitor getEngine() {
        return engine;
    }

    public PositionMonitor getPosition() {
        return position;
    }

    public QueueMonitor getQueue() {
        return queue;
    }
}
