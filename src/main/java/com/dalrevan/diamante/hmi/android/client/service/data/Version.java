package com.dalrevan.diamante.hmi.android.client.service.data;

/**
 * Client-side copy of the firmware version the machine reports, e.g. "v1.2.3-beta.45" gives
 * major 1, minor 2, fix 3, suffix "beta" and build 45. ConnectionEvent fills it from VersionInfo.
 */
public class Version {
    String version;
    int major;
    int minor;
    int fix;
    String suffix;
    int build;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getFix() {
        return fix;
    }

    public void setFix(int fix) {
        this.fix = fix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }
}
