/* Stand-in for the ironSource mediation SDK's LoggerManager (not served): writes to the Android log. */
package unnamed;

import android.util.Log;

import com.ironsource.mediationsdk.logger.Logger;

public final class LoggerManager {
    private static final LoggerManager INSTANCE = new LoggerManager();
    private static final int[] PRIORITIES = {Log.VERBOSE, Log.INFO, Log.WARN, Log.ERROR};

    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    /** level: 0 verbose, 1 info, 2 warning, 3 error */
    public void log(Logger.Tag tag, String message, int level) {
        Log.println(PRIORITIES[Math.max(0, Math.min(level, 3))], "ironSource " + tag, message);
    }

    public void logException(Logger.Tag tag, String message, Throwable e) {
        Log.e("ironSource " + tag, message, e);
    }
}
