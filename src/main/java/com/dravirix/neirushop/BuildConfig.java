package com.dravirix.neirushop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dravirix.neirushop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.0.2";
  public static final String API_SERVER = "https://api.shopapp.example/";
  public static final String HTML_SERVER = "https://mp.shopapp.example/b/dist/#!/";
  public static final boolean IS_SU_VERSION = false;
  public static final String SU_SMS_CODE = "YOUR_SU_SMS_CODE";
  public static final String WX_APP_ID = "YOUR_WX_APP_ID";
  public static final String NEW_API_SERVER = "https://mp.shopapp.example/api/";
}
