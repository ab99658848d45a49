/* Stand-in for the ironSource mediation SDK's SessionCappingManager (not served): counts shows per instance in this session against
   the instance's maxAdsPerSession setting. */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionCappingManager {
    private final Map<String, Integer> caps = new HashMap<String, Integer>();
    private final Map<String, Integer> shows = new HashMap<String, Integer>();

    public SessionCappingManager(List<RewardedVideoSmash> smashes) {
        for (RewardedVideoSmash smash : smashes) {
            caps.put(smash.getInstanceId(), smash.instanceData.optInt("maxAdsPerSession", Integer.MAX_VALUE));
        }
    }

    public synchronized void increaseShowCounter(RewardedVideoSmash smash) {
        Integer count = shows.get(smash.getInstanceId());
        shows.put(smash.getInstanceId(), count == null ? 1 : count + 1);
    }

    public synchronized boolean isCapped(RewardedVideoSmash smash) {
        Integer count = shows.get(smash.getInstanceId());
        Integer cap = caps.get(smash.getInstanceId());
        return count != null && cap != null && count >= cap;
    }
}
