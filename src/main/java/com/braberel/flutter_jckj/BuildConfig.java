package com.braberel.flutter_jckj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.loanapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "K285";
  public static final int VERSION_CODE = 150;
  public static final String VERSION_NAME = "1.5.0";
}
