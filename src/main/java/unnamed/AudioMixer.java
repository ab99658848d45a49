/*
 * Mixes 16-bit PCM from several linked sources into one stream. Attached sources join the nodes
 * list, whose order is the z-order. Buffers from any source but the first are queued per sender,
 * and each buffer from the first source is summed with what every queue holds. The result is then
 * delivered with this mixer as its sender. Detaching a source drops it and its queue.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The audio mixer: it adds up the 16-bit PCM of its sources and hands the sum on. The source in
 * the bottom layer (z-order 0) sets the pace: each of its buffers goes on with what the other
 * sources delivered meanwhile mixed in.
 */
public class AudioMixer extends BaseEncoder {
    private static final String TAG = "sk-a-mix";

    /**
     * Index 0 drives the output; this list's lock also guards pending.
     */
    private final ArrayList<Object> nodes = new ArrayList<Object>();
    private final HashMap<Object, ByteArrayOutputStream> pending = new HashMap<Object, ByteArrayOutputStream>();

    public AudioMixer(CameraSdk aContext, String aName) throws Exception {
        super(aContext, aName, TAG);
        connectionCallback = new ConnectionCallback() {
            @Override
            public boolean onOpen() { return true; }

            @Override
            public boolean onClose() { return true; }

            @Override
            public boolean onStart() { return true; }

            @Override
            public boolean onStop() { return true; }

            @Override
            public boolean onAttach(Object source, Object sink) {
                if (source != null) {
                    synchronized (nodes) {
                        if (!nodes.contains(source))
                            nodes.add(source);
                    }
                }
                return true;
            }

            @Override
            public void onDetach(Object source, Object sink) {
                synchronized (nodes) {
                    nodes.remove(source);
                    pending.remove(source);
                }
            }

            @Override
            public boolean onFrame(Object data, int size, Object params, Object sender) {
                if (data instanceof byte[])
                    mix((byte[]) data, size, (CaptureParams) params, sender);
                return false;
            }
        };
    }

    public Object getNodeAt(int aIndex) {
        synchronized (nodes) {
            return (aIndex >= 0 && aIndex < nodes.size()) ? nodes.get(aIndex) : null;
        }
    }

    /**
     * The index is clamped. For example, with [A,B,C], setZOrder(A, 9) removes A, leaving two
     * nodes, and inserts it at min(9, 2) = 2, giving [B,C,A]. A node that was not listed is simply
     * added.
     */
    public void setZOrder(Object aNode, int aZOrder) {
        synchronized (nodes) {
            nodes.remove(aNode);
            nodes.add(Math.max(0, Math.min(aZOrder, nodes.size())), aNode);
        }
    }

    private void mix(byte[] data, int size, CaptureParams params, Object sender) {
        byte[] sum;
        synchronized (nodes) {
            // With no nodes, every buffer is queued and nothing is sent.
            if (nodes.isEmpty() || nodes.get(0) != sender) {
                ByteArrayOutputStream queue = pending.get(sender);
                if (queue == null) {
                    queue = new ByteArrayOutputStream();
                    pending.put(sender, queue);
                }
                // A queue stops growing once it holds 1 << 20 bytes (1 MiB); further data from
                // that sender is dropped until the lead source drains it.
                if (queue.size() < 1 << 20)
                    queue.write(data, 0, size);
                return;
            }
            sum = new byte[size];
            System.arraycopy(data, 0, sum, 0, size);
            for (ByteArrayOutputStream queue : pending.values()) {
                byte[] other = queue.toByteArray();
                // Only whole samples are mixed. For example, size 1000 with 601 queued bytes gives
                // n = 600, and the odd byte stays queued.
                int n = Math.min(size, other.length) & ~1;
                for (int i = 0; i < n; i += 2) {
                    // Samples are little-endian: the low byte is masked, the high byte keeps its
                    // sign, and the sum is clamped, so 20000 + 20000 = 40000 becomes 32767.
                    int s = (short) ((sum[i] & 0xFF) | (sum[i + 1] << 8)) + (short) ((other[i] & 0xFF) | (other[i + 1] << 8));
                    s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
                    sum[i] = (byte) s;
                    sum[i + 1] = (byte) (s >> 8);
                }
                // The unmixed tail is put back, so data from a source that is ahead of the lead
                // carries over to the next lead buffer.
                queue.reset();
                queue.write(other, n, other.length - n);
            }
        }
        // Delivery runs outside the lock, so the sinks' work does not hold up attaching, detaching
        // or queuing.
        deliver(sum, size, params, outputTarget);
    }
}
