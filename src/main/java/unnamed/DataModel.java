package unnamed;

/**
 * Marks the result objects that the YouTube and Facebook tasks hand to their callbacks.
 */
public interface DataModel {
}
