package unnamed;

/**
 * A node that shows the composed picture rather than encoding it, such as the display. The node
 * graph accepts such a node, besides the video encoder, as its sink.
 */
public interface SinkComponent {
}
