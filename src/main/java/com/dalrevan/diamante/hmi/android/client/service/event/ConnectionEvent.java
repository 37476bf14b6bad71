/*
 * Carries the result of a connection, the network SSID and a Version, to
 * ServiceListener.onConnected. The version can be set directly or converted from an API
 * VersionInfo.
 */
package com.dalrevan.diamante.hmi.android.client.service.event;

import com.eldaria.jeniusrobotics.diamante.api.data.version.VersionInfo;
import com.dalrevan.diamante.hmi.android.client.service.data.Version;

public class ConnectionEvent {
    String ssid;
    Version version;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public Version getVersion() {
        return version;
    }

    /**
     * Copies all six fields into a new Version, so this event keeps no reference to version_info;
     * a null argument throws NullPointerException.
     */
    public void setVersion(VersionInfo version_info) {
        Version version = new Version();
        version.setVersion(version_info.getVersion());
        version.setMajor(version_info.getMajor());
        version.setMinor(version_info.getMinor());
        version.setFix(version_info.getFix());
        version.setSuffix(version_info.getSuffix());
        version.setBuild(version_info.getBuild());
        this.version = version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
