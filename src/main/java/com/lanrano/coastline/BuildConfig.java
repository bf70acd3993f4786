package com.lanrano.coastline;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrano.coastline";
  public static final String BUILD_TYPE = "releaseMarket";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.14.1";
}
