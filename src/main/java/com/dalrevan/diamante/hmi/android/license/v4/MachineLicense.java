package com.dalrevan.diamante.hmi.android.license.v4;

import com.eldaria.jeniusrobotics.diamante.api.data.license.License;

import java.io.Serializable;

/**
 * One machine's entry in the licence bundle: its serial and Wi-Fi password, the option signature
 * and key, and through License the secrets sent to the machine.
 */
public class MachineLicense extends License implements Serializable {
    int version;
    String serial;
    String password;
    byte[] optionsSign;
    byte[] optionsKey;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte[] getOptionsSign() {
        return optionsSign;
    }

    public void setOptionsSign(byte[] optionsSign) {
        this.optionsSign = optionsSign;
    }

    public byte[] getOptionsKey() {
        return optionsKey;
    }

    public void setOptionsKey(byte[] optionsKey) {
        this.optionsKey = optionsKey;
    }
}
