/*
 * Fixed build constants: a release build with debugging off, its package name, an empty flavor,
 * and its version code and name.
 */
package unnamed;

public final class BuildInfo {

    public static final boolean isDebug = false;

    public static final String packageName = "com.example.streamapp";
    public static final String buildType = "release";
    public static final String flavor = "";

    public static final int versionCode = 32;
    public static final String versionName = "1.5.24.0403";
}
