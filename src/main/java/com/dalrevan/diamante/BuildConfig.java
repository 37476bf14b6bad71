package com.dalrevan.diamante;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dalrevan.diamante";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "alpha";
  public static final int VERSION_CODE = 4471;
  public static final String VERSION_NAME = "3.4.3-alpha";
}
