package ru.welvedor.acceleration;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.welvedor.acceleration";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demo";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.5";
  // Fields from product flavor: demo
  public static final boolean IS_DEMO = true;
}
