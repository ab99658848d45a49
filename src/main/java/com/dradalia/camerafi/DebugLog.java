/*
 * Gives the camera and shop classes named logging calls beside vl's short ones, and each call
 * forwards straight to unnamed.Logger. The info and debug calls use Logger's debug format, and
 * warnings use its error format.
 */
package com.dradalia.camerafi;

import unnamed.Logger;

/**
 * vl under the names the camera and shop classes use; every line goes through unnamed.Logger.
 */
public class DebugLog extends vl {

    public static void enter(String methodName) {
        Logger.enter(methodName);
    }

    public static void exit(String methodName) {
        Logger.exit(methodName);
    }

    public static void log(String methodName, String format, Object... args) {
        Logger.logDebugFormat(methodName, format, args);
    }

    public static void logInfo(String methodName, String format, Object... args) {
        Logger.logDebugFormat(methodName, format, args);
    }

    public static void debug(String methodName, String format, Object... args) {
        Logger.logDebugFormat(methodName, format, args);
    }

    /**
     * Warnings are written at error level, so they appear among errors and not among debug lines.
     */
    public static void logWarning(String methodName, String format, Object... args) {
        Logger.logErrorFormat(methodName, format, args);
    }
}
