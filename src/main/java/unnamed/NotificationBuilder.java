package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Builds the foreground notification of screen mode: the app's title with a menu and an exit action. On O and
 * later it goes to the given channel ("comment", which ServiceLocator creates when the app starts).
 */
public class NotificationBuilder {
    private static NotificationBuilder instance;

    public static synchronized NotificationBuilder getInstance() {
        if (instance == null) {
            instance = new NotificationBuilder();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public Notification build(Context context, String channelId, String title, String menuText, String exitText,
                              int smallIcon, int largeIcon, int menuIcon, int exitIcon,
                              PendingIntent menuIntent, PendingIntent exitIntent, int color) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentIntent(menuIntent)
                .setOngoing(true)
                .addAction(menuIcon, menuText, menuIntent)
                .addAction(exitIcon, exitText, exitIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(color);
        }
        return builder.build();
    }
}
