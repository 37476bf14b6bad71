/*
 * Models one Wi-Fi network entry, as passed in lists to ServiceListener.onScanResult: its SSID,
 * its signal level, and its connected and licensed flags.
 */
package com.dalrevan.diamante.hmi.android.client.wifi;

/**
 * Classe rappresentante il modello di connessione wi-fi
 */
public class WifiConnectionItem {
    String ssid;
    int level;
    boolean connected;
    boolean licensed;

    /**
     * All four values are required at construction, as there is no no-argument constructor;
     * setters can change them afterwards and accept any value, including a null ssid.
     */
    public WifiConnectionItem(String ssid, int level, boolean connected, boolean licensed) {
        this.ssid = ssid;
        this.level = level;
        this.connected = connected;
        this.licensed = licensed;
    }

    public String getSsid() {
        return ssid;
    }

    public int getLevel() {
        return level;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }
}
