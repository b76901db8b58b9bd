package de.talvorio.vermeer_mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.talvorio.vermeer_mobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 61;
  public static final String VERSION_NAME = "0.762";
}
