package config2;

public final class BuildConfig {

	public static final boolean DEBUG_ENABLED = true;

	public static final int LOG_LEVEL = 5;

	public static final String PACKAGE_NAME = "com.dorvovan.smartpos";

	public static final String VERSION_NAME = "3.06.001";

	public static final String BUILD_TYPE = "debug";

	public static final String SUFFIX = "";

}
