/* Stand-in for the ironSource mediation SDK's events manager (not served): there is no events server, so events are kept in memory
   and written to the log. */
package unnamed;

import com.ironsource.mediationsdk.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public final class RewardedVideoEventsManager {
    private static final RewardedVideoEventsManager INSTANCE = new RewardedVideoEventsManager();
    private final List<EventData> events = new ArrayList<EventData>();

    public static RewardedVideoEventsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void log(EventData event) {
        events.add(event);
        LoggerManager.getInstance().log(Logger.Tag.INTERNAL, "event " + event, 0);
    }
}
