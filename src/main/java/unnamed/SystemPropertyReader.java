/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class,
 * found once when the class loads. Each getter looks up the matching static method and returns its
 * result. Any failure, including a missing class, gives null for getProperty and the caller's
 * default for the other getters.
 */
package unnamed;

public class SystemPropertyReader {

    /**
     * Is null off Android. The later getMethod calls then throw, and those exceptions are caught.
     */
    private static final Class<?> systemPropertiesClass = loadSystemPropertiesClass();

    /**
     * Returns null, not an empty string, when reflection fails.
     */
    public static String getProperty(String aName) {
        try {
            return (String)systemPropertiesClass
                    .getMethod("get", String.class)
                    .invoke(null, aName);
        } catch (Exception ignore) {
        }

        return null;
    }

    public static String getPropertyOrDefault(String aName, String aDefault) {
        try {
            return (String)systemPropertiesClass
                    .getMethod("get", String.class, String.class)
                    .invoke(null, aName, aDefault);
        } catch (Exception ignore) {
        }
        return aDefault;
    }

    public static boolean getBooleanProperty(String aName, boolean aDefault) {
        try {
            return (boolean)systemPropertiesClass
                    .getMethod("getBoolean", String.class, boolean.class)
                    .invoke(null, aName, aDefault);
        } catch (Exception ignore) {
        }

        return aDefault;
    }

    public static int getIntProperty(String aName, int aDefault) {
        try {
            return (int)systemPropertiesClass
                    .getMethod("getInt", String.class, int.class)
                    .invoke(null, aName, aDefault);
        } catch (Exception ignore) {
        }

        return aDefault;
    }

    public static long getLongProperty(String aName, long aDefault) {
        try {
            return (long)systemPropertiesClass
                    .getMethod("getLong", String.class, long.class)
                    .invoke(null, aName, aDefault);
        } catch (Exception ignore) {
        }

        return aDefault;
    }

    /**
     * Only a ClassNotFoundException is caught here. Any other error would surface during class
     * initialization.
     */
    private static Class<?> loadSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException ignore) {
        }

        return null;
    }

    /**
     * Static-only utility. Reflection cannot create an instance either, because this constructor
     * throws.
     */
    private SystemPropertyReader() {
        throw new AssertionError("no instances");
    }
}
