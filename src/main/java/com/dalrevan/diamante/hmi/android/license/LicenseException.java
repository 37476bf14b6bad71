package com.dalrevan.diamante.hmi.android.license;

/**
 * Licensing Exceptions
 */
public class LicenseException extends Exception {
}
