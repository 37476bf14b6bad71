/*
 * Orders log severities from trace (0) up to off (6); getValue exposes each constant's numeric
 * level.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.monitor.logger;

public enum LogLevel {
    LOG_TRACE(0),
    LOG_DEBUG(1),
    LOG_INFO(2),
    LOG_WARN(3),
    LOG_ERROR(4),
    LOG_FATAL(5),
    LOG_OFF(6);

    int level;

    LogLevel(int value){
        this.level = value;
    }

    public int getValue() {
        return level;
    }
}
