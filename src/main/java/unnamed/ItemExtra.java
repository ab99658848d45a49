package unnamed;

/**
 * Extra state of a drawer item (MainActivity.leftItem/rightItem).
 */
public class ItemExtra {
}
