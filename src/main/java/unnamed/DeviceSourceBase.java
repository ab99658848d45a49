/*
 * Base for device sources that keeps two statistic slots, each a count with a start time in
 * microseconds. Subclasses feed the slots through addCount. getStats hands back a slot's value and
 * the time since its last read, then restarts that slot.
 */
package unnamed;

import android.util.Pair;

import com.dradalia.camerafi.vl;

public abstract class DeviceSourceBase extends BaseEncoder {

    private static final int SLOT_COUNT = 2;
    public static final int INDEX_MAX = 0;

    protected DeviceSourceBase(CameraSdk aContext, String aClassName, String aTag) throws Exception {
        super(aContext, aClassName, aTag);
    }

    private int[] counts = new int[SLOT_COUNT];
    private long[] lastTimes = new long[SLOT_COUNT];

    // the INDEX_MAX slot keeps the largest Integer given, other slots count the calls
    protected final void addCount(int aIndex, Object... aData) {
        if(aIndex == INDEX_MAX) {
            if(aData[0] instanceof Integer) {
                if(counts[aIndex] < (Integer)aData[0])
                    counts[aIndex] = (Integer)aData[0];
            } else {
                vl.l(vl.getMethodName(getLogTag()), "error - invalid type of value(allow Integer only) : " + aData[0]);
            }
        } else
            counts[aIndex]++;

        // After getStats the time is never 0 again, so this only sets the start of the very first
        // period.
        if(lastTimes[aIndex] == 0)
            lastTimes[aIndex] = System.nanoTime()/1000L;
    }

    /**
     * Returns the slot value and the microseconds since the previous read, or since the first
     * update, then resets both. Example: 30 updates in one second returns (30, 1000000). For
     * INDEX_MAX the maximum starts again from 0.
     */
    public Pair<Integer, Long> getStats(int aIndex) {
        if(aIndex < 0 || aIndex >= SLOT_COUNT) {
            vl.err(vl.getMethodName(getLogTag()), "error - invalid parameter#1");
            return null;
        }

        int count = counts[aIndex];
        long elapsed;
        long systemTimeUsec = System.nanoTime()/1000L;
        elapsed = systemTimeUsec - lastTimes[aIndex];

        counts[aIndex] = 0;
        lastTimes[aIndex] = systemTimeUsec;

        return Pair.create(count, elapsed);
    }

}
