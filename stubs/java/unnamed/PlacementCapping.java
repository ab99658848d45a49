/* Stand-in for the ironSource mediation SDK's placement capping (not served): counts each placement's shows in the app's preferences
   against the cap kept there for it (none: uncapped). */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class PlacementCapping {
    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("placement_capping", Context.MODE_PRIVATE);
    }

    public static boolean isCapped(Activity activity, String placementName) {
        int cap = prefs(activity).getInt(placementName + ".cap", -1);
        return cap >= 0 && prefs(activity).getInt(placementName + ".shows", 0) >= cap;
    }

    public static void incrementShowCount(Activity activity, String placementName) {
        SharedPreferences prefs = prefs(activity);
        prefs.edit().putInt(placementName + ".shows", prefs.getInt(placementName + ".shows", 0) + 1).apply();
    }
}
