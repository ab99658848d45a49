/*
 * Holds one lazily created, process-wide instance. Its init registers a low-importance
 * notification channel with the id "comment", named after the app.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** Sets up what the app's services need on Android O and later: the "comment" notification channel. */
public class ServiceLocator {
    private static ServiceLocator instance;

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    /**
     * TargetApi only silences the lint check, so callers must ensure Android O or later, where
     * NotificationChannel exists. Creating a channel whose id already exists does not add a second
     * one.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void init(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("comment", context.getString(com.dradalia.camerafi2.R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }
}
