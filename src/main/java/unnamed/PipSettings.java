/*
 * Holds a source's rotation, position, size and flip flags as a picture-in-picture, defaulting to
 * x 0.75, y -0.75 and size 0.25; toString prints all seven.
 */
package unnamed;

public class PipSettings {
    public double rotation = 0.0D;
    public double x = 0.75D;
    public double y = -0.75D;
    public double width = 0.25D;
    public double height = 0.25D;
    public boolean flipVertical = false;
    public boolean flipHorizontal = false;

    @Override
    public String toString() {
        return String.format("VideoSourcePosition(r:%f, x:%f, y:%f, w:%f, h:%f, fv:%s, fh:%s)",
                rotation, x, y, width, height, flipVertical, flipHorizontal);
    }

}
