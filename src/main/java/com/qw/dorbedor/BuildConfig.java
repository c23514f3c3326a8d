package com.qw.dorbedor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  // Field from build type: release
  public static final boolean IS_DEBUG = false;
  public static final String APPLICATION_ID = "com.qw.dorbedor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_360";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.8.0";
  // Field from default config.
  public static final String RELEASE_DATE = "2021-02-01";
}
