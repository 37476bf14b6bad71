package com.dalrevan.diamante.hmi.android.database;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Summary of a program's spots: how many there are and a hash of their values in order, so an
 * edited or reordered spot list gives another hash. The empty summary has count 0 and hash "".
 */
public class SpotsInfo implements Serializable {
    int count = 0;
    String hash = "";

    public static SpotsInfo valueOf(List<SpotModel> spots) {
        SpotsInfo info = new SpotsInfo();
        info.count = spots.size();
        StringBuilder values = new StringBuilder();
        for (SpotModel s : spots) {
            values.append(s.getSpeed()).append(',')
                    .append(s.getSpin()).append(',')
                    .append(s.getInterval()).append(',')
                    .append(s.getHorizontal()).append(',')
                    .append(s.getVertical()).append(';');
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest(values.toString().getBytes(Charset.forName("ASCII")))) {
                hex.append(String.format("%02x", b));
            }
            info.hash = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return info;
    }

    public int getCount() {
        return count;
    }

    public String getHash() {
        return hash;
    }
}
