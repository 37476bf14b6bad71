/*
 * Plain holder of a serial, a queue size and a version. The serial starts as an empty string and
 * the queue size as zero, while the version stays null until set.
 */
package com.eldaria.jeniusrobotics.diamante.api.data;

import com.eldaria.jeniusrobotics.diamante.api.data.version.VersionInfo;

public class DiamanteInfo {

    String serial = "";
    int queue_size = 0;
    VersionInfo version;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getQueueSize() {
        return queue_size;
    }

    public void setQueueSize(int size) {
        this.queue_size = size;
    }

    public VersionInfo getVersion() {
        return version;
    }

    public void setVersion(VersionInfo version) {
        this.version = version;
    }
}
