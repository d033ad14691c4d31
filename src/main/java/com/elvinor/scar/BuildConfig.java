package com.elvinor.scar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvinor.scar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePlay";
  public static final int VERSION_CODE = 1256;
  public static final String VERSION_NAME = "2.5.2";
  // Field from build type: release
  public static final boolean ChangeRestLink = false;
  // Field from build type: release
  public static final boolean EnableFullLog = false;
  // Field from build type: release
  public static final boolean NeedDistribution = false;
}
