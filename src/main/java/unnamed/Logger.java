/*
 * Static logging helpers that write to Android's Log under one fixed tag, prefixing each message
 * with one of two bracketed labels chosen by index and with a method name. Callers usually get
 * that name from getMethodName, which reads the stack of a thrown exception, and then pass it to
 * enter/exit for entry and exit markers or to the format methods for printf-style text. Every path
 * ends in log, which formats only when arguments are present and picks error or debug level.
 */
package unnamed;

import android.util.Log;

public class Logger {
    /**
     * TAG and LOG_PREFIXES are filled once by the static initializer below.
     */
    private static String TAG;
    private static String[] LOG_PREFIXES;


    // Returns the name of the calling method, read from the current stack trace.
    public static String getMethodName2()
    {
        // Same depth as getMethodName(), so both return the method that called this one.
        return getMethodName(2);
    }

    public static String getMethodName()
    {
        return getMethodName(2);
    }

    // Name of the method `depth` frames up the stack (0 is this method, 2 the caller of its caller).
    public static String getMethodName(int depth)
    {
        try
        {
            // Throwing and catching is only a way to capture the current stack; the exception
            // never leaves this method.
            throw new Exception("getMethodName");
        }
        catch (Exception ex)
        {
            StackTraceElement[] elements = ex.getStackTrace();
            // Depth counts from getMethodName(int) itself, so depth 2 through a wrapper skips the
            // wrapper and lands on its caller; a depth past the end of the stack throws
            // ArrayIndexOutOfBoundsException.
            String method = elements[depth].getMethodName();
            // Constructors appear as "<init>", so the class name is put in front to tell them
            // apart, giving for example "unnamed.Logger <init>".
            if ( method.equals("<init>"))
                method = String.format("%s %s", elements[depth].getClassName(), method);
            return method;
        }
    }

    static {
        TAG = "hyun";
        String[] prefixes = { "[hyun] ", "[lib] " };
        LOG_PREFIXES = prefixes;
    }

    private static void traceEnter(String methodName, int prefixIndex)
    {
        // The empty argument array makes log skip String.format, so a '%' in the method name is
        // printed as it is.
        log(LOG_PREFIXES[prefixIndex] + methodName + " S->", false, new Object[0]);
    }

    private static void traceExit(String methodName, int prefixIndex)
    {
        log(LOG_PREFIXES[prefixIndex] + methodName + " <-E", false, new Object[0]);
    }

    /**
     * prefixIndex must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static void logDebug(String methodName, int prefixIndex, String format, Object... args)
    {
        log(LOG_PREFIXES[prefixIndex] + methodName + " " + format, false, args);
    }

    public static void logError(String methodName, int prefixIndex, String format, Object... args)
    {
        log(LOG_PREFIXES[prefixIndex] + methodName + " " + format, true, args);
    }

    /**
     * Despite its name this writes the entry marker, exactly as enter does.
     */
    public static void logDebug(String methodName)
    {
        traceEnter(methodName, 0);
    }

    /**
     * Writes the exit marker, exactly as exit does, and at debug level, not error level.
     */
    public static void logError(String methodName)
    {
        traceExit(methodName, 0);
    }

    public static void enter(String methodName)
    {
        traceEnter(methodName, 0);
    }

    public static void exit(String methodName)
    {
        traceExit(methodName, 0);
    }

    public static void logDebugFormat(String methodName, String format, Object... args)
    {
        logDebug(methodName, 0, format, args);
    }

    public static void logErrorFormat(String methodName, String format, Object... args)
    {
        logError(methodName, 0, format, args);
    }

    public static String formatException(Exception exception)
    {
        // A null exception yields an empty string.
        StringBuffer buffer = new StringBuffer();
        if (exception != null) {
            String className = exception.getClass().toString();
            String message = exception.getMessage();
            StackTraceElement[] stackTrace = exception.getStackTrace();
            appendTrace(buffer, className, message, stackTrace);
        }
        return buffer.toString();
    }

    /**
     * Produces the same text as the Exception overload; Java picks that one for Exception
     * arguments and this one for other Throwables.
     */
    public static String formatException(Throwable throwable)
    {
        StringBuffer buffer = new StringBuffer();
        if (throwable != null) {
            String className = throwable.getClass().toString();
            String message = throwable.getMessage();
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            appendTrace(buffer, className, message, stackTrace);
        }
        return buffer.toString();
    }

    private static void appendTrace(StringBuffer buffer, String className, String message, StackTraceElement[] elements)
    {
        // The class name comes from Class.toString, so it reads like "class java.io.IOException";
        // each frame then follows as "\tat Class.method(File:line)" with CRLF line endings.
        buffer.append(
                String.format("%s: %s\r\n", className, message)
        );
        for (int i = 0; i < elements.length; i++) {
            String str = elements[i].getClassName();
            String m = elements[i].getMethodName();
            String f = elements[i].getFileName();
            // Frames without line information report a negative number, which is printed as it is.
            int l = elements[i].getLineNumber();
            buffer.append(
                    String.format("\tat %s.%s(%s:%d)\r\n", str, m, f, Integer.valueOf(l)));
        }
    }

    public static void log(String message, boolean isError, Object... args)
    {
        if (message == null) {
            return;
        }
        // With no arguments the message is logged word for word; with arguments it is a format
        // string, and a mismatch makes String.format throw.
        if (args.length != 0)
            message = String.format(message, args);
        if (isError)
            Log.e(TAG, message);
        else
            Log.d(TAG, message);
    }
}
