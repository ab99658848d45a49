package unnamed;

public class ViewBox {
    public double left;
    public double top;
    public double right;
    public double bottom;
    public Object tag;
}
