/* Stand-in for Google Analytics' Logger: keeps the log level that the app sets. */
package com.google.android.gms.analytics;

public class Logger {
    int logLevel = 1;

    /** setLogLevel(int) */
    public void a(int level) {
        logLevel = level;
    }
}
