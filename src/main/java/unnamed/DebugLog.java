/*
 * Writes debug logs to Android's log under the tag "bmw", and is switched on only when init reads
 * a true BuildConfig.DEBUG by reflection; until then enter, exit, debug, error and
 * currentMethodName do nothing. Every message goes through the private log, which adds a prefix,
 * formats only when arguments exist, and picks Log.e or Log.d.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class DebugLog {
    private static final String TAG = "bmw";
    private static final String[] PREFIXES = { "[bmw] ", "[app] " };

    private static boolean enabled = false;

    /**
     * The value is cast to Boolean, so a DEBUG field of another type throws ClassCastException.
     */
    public static void init(Context context) {
        Object res = readBuildConfigField(context, "DEBUG");
        if (res != null) {
            enabled = (Boolean) res;
        }
    }

    public static String getTag() {
        return TAG;
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    /**
     * The message becomes the tag and the format is empty, so "boom" is logged as "[bmw] boom "
     * with a trailing space.
     */
    public static void logError(String message) {
        error(message, "");
    }

    public static String currentMethodName() {
        if (!enabled) {
            return "";
        }

        // Element 0 of this trace is this method and element 1 is its caller, whose name is
        // returned; a constructor shows as "<init>", so its class name is put in front.
        Exception e = new Exception("getMethodName");
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        String methodName = stackTraceElements[1].getMethodName();
        if (methodName.equals("<init>")) {
            methodName = String.format("%s %s", stackTraceElements[1].getClassName(), methodName);
        }

        return methodName;
    }

    private static void logEntry(String tag, int prefixIndex) {
        log(PREFIXES[0] + tag + " S->", false, new Object[0]);
    }

    private static void logExit(String tag, int prefixIndex) {
        log(PREFIXES[0] + tag + " <-E", false, new Object[0]);
    }

    /**
     * Unlike debug, this ignores enabled, and prefixIndex must be 0 or 1 or the array lookup
     * throws.
     */
    public static void logDebug(String tag, int prefixIndex, String format, Object... args) {
        log(PREFIXES[prefixIndex] + tag + " " + format, false, args);
    }

    public static void logError(String tag, int prefixIndex, String format, Object... args) {
        log(PREFIXES[prefixIndex] + tag + " " + format, true, args);
    }

    public static void enter(String tag) {
        if (enabled) {
            log(PREFIXES[0] + tag + " S->", false, new Object[0]);
        }
    }

    public static void exit(String tag) {
        if (enabled) {
            log(PREFIXES[0] + tag + " <-E", false, new Object[0]);
        }
    }

    public static void debug(String tag, String format, Object... args) {
        if (enabled) {
            logDebug(tag, 0, format, args);
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (enabled) {
            logError(tag, 0, format, args);
        }
    }

    public static String stackTraceOf(Exception e) {
        StringBuffer sb = new StringBuffer();
        if (e != null) {
            appendTrace(sb, e.getClass().toString(), e.getMessage(), e.getStackTrace());
        }
        return sb.toString();
    }

    public static String throwableTraceOf(Throwable e) {
        StringBuffer sb = new StringBuffer();
        if (e != null) {
            appendTrace(sb, e.getClass().toString(), e.getMessage(), e.getStackTrace());
        }
        return sb.toString();
    }

    /**
     * className comes from Class.toString, so the header reads "class
     * java.lang.IllegalStateException: msg", followed by one tab-indented "at" line per frame,
     * each ending in CRLF.
     */
    private static void appendTrace(StringBuffer sb, String className, String msg, StackTraceElement[] trace) {
        sb.append(String.format("%s: %s\r\n", className, msg));
        for (int ii = 0; ii < trace.length; ii++) {
            sb.append(String.format("\tat %s.%s(%s:%d)\r\n", trace[ii].getClassName(),
                    trace[ii].getMethodName(), trace[ii].getFileName(), trace[ii].getLineNumber()));
        }
    }

    private static void log(String format, boolean isError, Object... args) {
        if (format == null) {
            return;
        }

        // Without arguments the text skips String.format, so a lone percent sign is logged as
        // written.
        if (args.length != 0) {
            format = String.format(format, args);
        }

        if (isError) {
            Log.e(TAG, format);
        } else {
            Log.d(TAG, format);
        }
    }

    public static Object readBuildConfigField(Context context, String fieldName) {
        try {
            String packageName = context.getPackageName();
            // The class name is built from the context's package name, so BuildConfig is found
            // only if it sits in that package; any failure, including other Throwables, returns
            // null.
            Class<?> clazz = Class.forName(packageName + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable th) {
        }

        return null;
    }
}
