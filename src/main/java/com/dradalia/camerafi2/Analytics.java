/*
 * Application class that builds Google Analytics trackers on first request and keeps one per
 * TrackerType for reuse, plus a method that sends an event hit through a given tracker. It also
 * holds shared string constants for ad banner event names and capture-mode labels. On startup it
 * initialises ServiceLocator only on Android 8.0 (API 26) and later.
 */
package com.dradalia.camerafi2;

import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import unnamed.BaseApplication;
import unnamed.ServiceLocator;

public class Analytics extends BaseApplication {
    public static final String MO_PUB_VIEW_1 = "moPubView1";
    public static final String MO_PUB_VIEW_2 = "moPubView2";
    public static final String CLOSE_MO_PUB_VIEW = "closeMoPubView";

    public static final String ON_BANNER_LOADED = "onBannerLoaded";
    public static final String ON_BANNER_FAILED = "onBannerFailed";
    public static final String ON_BANNER_CLICKED = "onBannerClicked";
    public static final String ON_BANNER_EXPANDED = "onBannerExpanded";
    public static final String ON_BANNER_COLLAPSED = "onBannerCollapsed";

    public static final String CAMERA_MODE_LABEL = "Camera Mode";
    public static final String SCREEN_MODE_LABEL = "Screen Mode";


    public static int counter = 0;

    private static final String GA_TRACKING_ID = "UA-XXXXXXXX-X";

    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Filled lazily by getTracker, which is synchronized so two threads cannot both create a
     * tracker for the same key.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    synchronized public Tracker getTracker(Analytics.TrackerType trackerId) {

        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            analytics.f().a(0);
            Tracker tracker;

            // APP_TRACKER is built from the tracking id string; GLOBAL_TRACKER and every other
            // type, which here means ECOMMERCE_TRACKER, are built from their XML configurations.
            if (trackerId == Analytics.TrackerType.APP_TRACKER) {
                tracker = analytics.newTracker(GA_TRACKING_ID);
            } else if (trackerId == Analytics.TrackerType.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            tracker.e(true);

            // Stored before returning so later calls with the same type get this same instance;
            // for example, two calls with GLOBAL_TRACKER build only one tracker.
            trackers.put(trackerId, tracker);
        }

        return trackers.get(trackerId);
    }

    /**
     * Sends one event hit with category, action and label set through the builder's a, b and c.
     * The tracker must not be null, so get it from getTracker first.
     */
    public void sendEvent(Tracker tracker, String category, String action, String label) {
        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder().a(category).b(action).c(label).build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ServiceLocator is initialised only when SDK_INT is at least O; on older versions this
        // method leaves it uninitialised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceLocator.getInstance().init(this);
        }
    }
}
