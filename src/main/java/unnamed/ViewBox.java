/*
 * Holds a rectangle in doubles with an arbitrary tag object attached.
 */
package unnamed;

public class ViewBox {
    public double x;
    public double y;
    public double width;
    public double height;
    public Object tag;
}
