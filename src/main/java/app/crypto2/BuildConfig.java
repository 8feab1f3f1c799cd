package app.crypto2;

public final class BuildConfig {
  public static final boolean enabled = true;
  public static final String applicationId = "com.example.app";
  public static final String buildType = "debug";
  public static final String versionName = "1.5.37";
}
