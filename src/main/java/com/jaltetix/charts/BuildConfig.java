package com.jaltetix.charts;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jaltetix.charts";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "7.0.3";
  public static final String BUILD_VARIANT = "prod";
  public static final String API_CLIENT = "YOUR_API_CLIENT_ID";
  public static final String API_ENVIRONMENT = "vendor.example";
  public static final String API_SECRET = "YOUR_API_SECRET";
  public static final String API_WEBVIEW = "https://app.vendor.example/android";
}
