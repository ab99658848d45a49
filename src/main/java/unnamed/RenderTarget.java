package unnamed;

/**
 * A surface that a LayerRenderer draws into; owner is the renderer that holds it.
 */
public class RenderTarget {
    public LayerRenderer owner;
}
