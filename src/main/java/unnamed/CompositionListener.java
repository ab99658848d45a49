package unnamed;

/**
 * Told when the compositor's properties change: TYPE_LAYOUT (257) for the layout, TYPE_SHADER
 * (258) for the shaders.
 */
public interface CompositionListener {
    void onLayoutUpdated(int type);
}
