/* Stand-in for Google Analytics' Tracker: writes each hit that it is sent to the log, with the screen name set. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String id;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String id) {
        this.id = id;
    }

    /** enableAdvertisingIdCollection(boolean) */
    public void e(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** setScreenName(String) */
    public void b(String name) {
        screenName = name;
    }

    /** send(Map) under its shortened name */
    public void a(Map<String, String> hit) {
        send(hit);
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", id + (screenName != null ? " [" + screenName + "] " : " ") + hit);
    }
}
