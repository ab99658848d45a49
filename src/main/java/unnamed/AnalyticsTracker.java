/*
 * Shares one analytics wrapper. The first getInstance call builds it from an Activity whose
 * Application is an Analytics. Events go to an Analytics helper together with that tracker, and
 * screen views go straight to the tracker.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dradalia.camerafi2.Analytics;

public class AnalyticsTracker {
	private static AnalyticsTracker sInstance;
	private Tracker tracker;
	private Analytics analytics = new Analytics();
	
	public static AnalyticsTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnalyticsTracker(context);
		}
		return sInstance;
	}
	
	public AnalyticsTracker(Context context) {
		try {
    		// A non-Activity context or another Application class throws here. The exception is
    		// caught, tracker stays null, and sendScreenView then does nothing.
    		tracker = ((Analytics)((Activity)context).getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	public void sendEvent(String category, String action, String label) {
		analytics.sendEvent(tracker, category, action, label);
	}
	
	public void sendEvent(String category, String action) {
		sendEvent(category, action, "");
	}
	
	public void sendScreenView(String screenName) {
		if (tracker != null) {
			tracker.b(screenName);
		    tracker.a(new HitBuilders.AppViewBuilder().b());
		}
	}
}
