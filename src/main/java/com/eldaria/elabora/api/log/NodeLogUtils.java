package com.eldaria.elabora.api.log;

/**
 * Helpers for log lines.
 */
public class NodeLogUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits per byte, no prefix and no separators: {0x01, 0xAB} gives "01AB", and an
     * empty array gives "".
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
