/*
 * Records the bytes sent and received by the given uid, read once from TrafficStats at
 * construction.
 */
package unnamed;

import android.net.TrafficStats;

public class TrafficSnapshot {
    public long txBytes = 0L;
    public long rxBytes = 0L;
    public TrafficSnapshot (int uid) {
        txBytes = TrafficStats.getUidTxBytes(uid);
        rxBytes = TrafficStats.getUidRxBytes(uid);
    }
}
