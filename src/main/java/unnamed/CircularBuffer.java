package unnamed;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Keeps the last few seconds of encoded video: chunks older than the span, or beyond the bytes
 * that the bit rate gives for it, are dropped first. Saving starts at the oldest key frame.
 */
public class CircularBuffer {
    private static final class Chunk {
        final byte[] data;
        final int flags;
        final long ptsUs;

        Chunk(byte[] aData, int aFlags, long aPtsUs) {
            data = aData;
            flags = aFlags;
            ptsUs = aPtsUs;
        }
    }

    private final ArrayList<Chunk> chunks = new ArrayList<Chunk>();
    private final long capacityBytes;
    private final long spanUs;
    private long totalBytes;

    public CircularBuffer(int bitrate, int fps, int seconds) {
        capacityBytes = Math.max(1L, (long) bitrate / 8 * seconds);
        spanUs = seconds * 1000000L;
    }

    public synchronized void add(ByteBuffer buffer, int flags, long ptsUs) {
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        chunks.add(new Chunk(data, flags, ptsUs));
        totalBytes += data.length;
        while (chunks.size() > 1 && (totalBytes > capacityBytes || ptsUs - chunks.get(0).ptsUs > spanUs))
            totalBytes -= chunks.remove(0).data.length;
    }

    /** The index of the oldest key frame, or -1 when there is none. */
    public synchronized int getFirstIndex() {
        for (int i = 0; i < chunks.size(); i++) {
            if ((chunks.get(i).flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)
                return i;
        }
        return -1;
    }

    /** The index after the given one, or -1 at the end. */
    public synchronized int getNextIndex(int index) {
        return index + 1 < chunks.size() ? index + 1 : -1;
    }

    public synchronized ByteBuffer getChunk(int index, MediaCodec.BufferInfo info) {
        Chunk chunk = chunks.get(index);
        info.set(0, chunk.data.length, chunk.ptsUs, chunk.flags);
        return ByteBuffer.wrap(chunk.data);
    }

    /** Microseconds between the oldest and the newest chunk. */
    public synchronized long computeTimeSpan() {
        return chunks.size() < 2 ? 0 : chunks.get(chunks.size() - 1).ptsUs - chunks.get(0).ptsUs;
    }
}
