/*
 * Fixed build constants for this module, read at compile time; SdkHostAdapter.getSdkVersion
 * returns VERSION_NAME here as the reported SDK version.
 */
package optional.rn;

public final class AppBuildInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.bytedance.ttgame.module.rn.impl";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "i18n";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "2.9.0-alpha159";
    public static final String SDK_VERSION = "2.9.0-alpha159";
}
