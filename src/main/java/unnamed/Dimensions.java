/*
 * A plain holder of seven int fields, each 0 until its setter runs and read back through its
 * matching getter.
 */
package unnamed;

/**
 * Seven numbers of one sample; the reactions loader keeps the totals of the reaction kinds in them.
 */
public class Dimensions implements DataModel {
    /**
     * Each setter stores its value as given, with no check on range or sign, so callers must keep
     * values within their own limits.
     */
    private int positionX;
    private int positionY;
    private int width;
    private int height;
    private int marginLeft;
    private int marginTop;
    private int rotation;

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    /**
     * Rotation is stored as given, without being normalised, so 450 stays 450 rather than becoming
     * 90.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
