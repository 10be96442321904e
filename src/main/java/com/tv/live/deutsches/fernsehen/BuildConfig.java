package com.tv.live.deutsches.fernsehen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tv.live.deutsches.fernsehen";
  public static final String BUILD_TYPE = "release";
  public static final String APP_TARGET = "live-tv";
  public static final int VERSION_CODE = 56;
  public static final String VERSION_NAME = "31.4.3";
}
