package unnamed;

/**
 * One sink of the node graph. While suspended, the graph composes no picture for it.
 */
public class FrameSink {
    public final Object sink;
    public volatile boolean suspended;

    public FrameSink(Object aSink) {
        sink = aSink;
    }
}
