/*
 * Orders AudioFormat objects by sample rate descending, then by bits per sample and channel count
 * ascending; formats equal in all three compare as zero.
 */
package unnamed;

import java.util.Comparator;

final class RangeComparator implements Comparator {
    private DeviceConnection owner;

    RangeComparator(DeviceConnection owner) {}

    @Override
    public final int compare(Object lhs, Object rhs) {
        AudioFormat i1 = (AudioFormat) lhs;
        AudioFormat i2 = (AudioFormat) rhs;
        return compareRangeInfo(i1, i2);
    }

    private static int compareRangeInfo(AudioFormat k1, AudioFormat k2) {
        int c = 0;
        if (k1.sampleRate != k2.sampleRate) {
            // Reversed operands: 44100 against 48000 gives 3900, so the 48000 format sorts first.
            c = k2.sampleRate - k1.sampleRate;
        } else if (k1.bitsPerSample != k2.bitsPerSample) {
            c = k1.bitsPerSample - k2.bitsPerSample;
        } else if (k1.channelCount != k2.channelCount) {
            c = k1.channelCount - k2.channelCount;
        }

        return c;
    }
}
