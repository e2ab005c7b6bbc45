package net.nortarix.pooltrickshots;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.nortarix.pooltrickshots";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 610;
    public static final String VERSION_NAME = "3.1.1";
}
