package com.dalrevan.diamante.server;

/**
 * Hexadecimal text for byte arrays: two lower-case digits per byte, no separators, so 16 bytes
 * give 32 characters.
 */
public class HexUtil {
  private static final char[] HEX = "0123456789abcdef".toCharArray();

  public static String bytesToHex(byte[] bytes) {
    char[] chars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
      chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
    }
    return new String(chars);
  }

  /**
   * The inverse of bytesToHex. Both letter cases are accepted.
   */
  public static byte[] hexToBytes(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4) | Character.digit(hex.charAt(i * 2 + 1), 16));
    }
    return bytes;
  }
}
