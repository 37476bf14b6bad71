package com.dalrevan.diamante.hmi.android.client;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.dalrevan.diamante.hmi.android.client";
    public static final String BUILD_TYPE = "debug";
}
