package unnamed;

/**
 * A rectangle of the poll board, in pixels: its left/top corner and its size.
 */
public class FaceRect implements Cloneable {
    public int left;
    public int top;
    public int width;
    public int height;

    public FaceRect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
