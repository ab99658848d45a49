/* Stand-in for the ironSource mediation SDK's auction trials counter (not served): counts the auctions run per ad unit. */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class AuctionTrialsTracker {
    private static final AuctionTrialsTracker INSTANCE = new AuctionTrialsTracker();
    private final Map<Integer, Integer> trials = new HashMap<Integer, Integer>();

    public static AuctionTrialsTracker getInstance() {
        return INSTANCE;
    }

    /** The number of this auction for the ad unit, counting from 1. */
    public synchronized int getTrials(int adUnit) {
        Integer count = trials.get(adUnit);
        int next = count == null ? 1 : count + 1;
        trials.put(adUnit, next);
        return next;
    }
}
