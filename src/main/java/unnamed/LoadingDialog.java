package unnamed;

import android.content.Context;
import android.os.Process;

import java.util.ArrayList;

/**
 * Measures the data that the app sends and receives during a live: the counters are noted when the live
 * is created, and the result shows what has gone through since.
 */
public class LoadingDialog {

    private AppConfig settings;

    public LoadingDialog(Context context, AppConfig settings) {
        this.settings = settings;
    }

    /**
     * Returns the bytes sent and received since the counters were noted; with start, notes them now.
     */
    public ArrayList<Long> getDataSizes(boolean start) {
        TrafficSnapshot snapshot = new TrafficSnapshot(Process.myUid());
        if (start) {
            settings.setLatestTx(snapshot.txBytes);
            settings.setLatestRx(snapshot.rxBytes);
        }
        ArrayList<Long> sizes = new ArrayList<Long>();
        sizes.add(Math.max(0L, snapshot.txBytes - settings.getLatestTx()));
        sizes.add(Math.max(0L, snapshot.rxBytes - settings.getLatestRx()));
        return sizes;
    }
}
