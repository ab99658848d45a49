package unnamed;

/**
 * Where the counter overlay is drawn, in pixels: its x/y corner and its size.
 */
public class LayoutRect implements Cloneable {
    public int x;
    public int y;
    public int width;
    public int height;

    public LayoutRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
