package prinodex.app.uni.wyhseven;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "prinodex.app.uni.nandu.yuefuwu";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.33";
  public static final int VERSION_CODE = 33;
  public static final boolean RELEASE = true;
}
