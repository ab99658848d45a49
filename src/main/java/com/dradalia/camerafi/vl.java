/*
 * Short static logging calls for the SDK that forward to unnamed.Logger. It also has helpers that
 * return the calling method's name and a throwable's stack trace as text. The debug filter mask is
 * the only state kept here.
 */
package com.dradalia.camerafi;

import unnamed.Logger;

/**
 * The SDK's short logging names; every line goes through unnamed.Logger.
 */
public class vl {
    // Debug filter mask kept for CameraSdk.setDebugFilter/getDebugFilter.
    public static int mDbgFilter;

    public static String getMethodName() {
        return Logger.getMethodName(2);
    }

    /**
     * Both overloads ask Logger for depth 2; this one only puts the tag and a space in front of
     * the name.
     */
    public static String getMethodName(String tag) {
        return tag + " " + Logger.getMethodName(2);
    }

    public static void s(String methodName) {
        Logger.enter(methodName);
    }

    public static void e(String methodName) {
        Logger.exit(methodName);
    }

    public static void l(String methodName, String format, Object... args) {
        Logger.logDebugFormat(methodName, format, args);
    }

    public static void err(String methodName, String format, Object... args) {
        Logger.logErrorFormat(methodName, format, args);
    }

    /**
     * warn logs at error level, the same as err.
     */
    public static void warn(String methodName, String format, Object... args) {
        Logger.logErrorFormat(methodName, format, args);
    }

    public static String getStackTraceToString(Throwable throwable) {
        return Logger.formatException(throwable);
    }
}
