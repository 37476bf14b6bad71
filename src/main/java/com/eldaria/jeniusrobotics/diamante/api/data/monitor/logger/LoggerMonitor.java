/*
 * Holds one log level per component: the root logger, protocol, connection, at_command, and each
 * subsystem monitor. Each level is a separate field with a plain getter and setter. Nothing links
 * one field to another, so setting root leaves the other levels unchanged.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.monitor.logger;

public class LoggerMonitor {
    /**
     * Every level starts as null, so a getter called before its matching setter returns null
     * rather than a LogLevel.
     */
    LogLevel root;
    LogLevel protocol;
    LogLevel connection;
    LogLevel at_command;
    LogLevel feeder;
    LogLevel engine;
    LogLevel position;
    LogLevel queue;
    LogLevel battery;

    public LogLevel getRoot() {
        return root;
    }

    public void setRoot(LogLevel root) {
        this.root = root;
    }

    public LogLevel getProtocol() {
        return protocol;
    }

    public void setProtocol(LogLevel protocol) {
        this.protocol = protocol;
    }

    public LogLevel getConnection() {
        return connection;
    }

    public void setConnection(LogLevel connection) {
        this.connection = connection;
    }

    public LogLevel getAt_command() {
        return at_command;
    }

    public void setAt_command(LogLevel at_command) {
        this.at_command = at_command;
    }

    public LogLevel getFeeder() {
        return feeder;
    }

    public void setFeeder(LogLevel feeder) {
        this.feeder = feeder;
    }

    public LogLevel getEngine() {
        return engine;
    }

    public void setEngine(LogLevel engine) {
        this.engine = engine;
    }

    public LogLevel getPosition() {
        return position;
    }

    public void setPosition(LogLevel position) {
        this.position = position;
    }

    public LogLevel getQueue() {
        return queue;
    }

    public void setQueue(LogLevel queue) {
        this.queue = queue;
    }

    public LogLevel getBattery() {
        return battery;
    }

    public void setBattery(LogLevel battery) {
        this.battery = battery;
    }
}
