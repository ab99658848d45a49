package unnamed;

import android.graphics.Bitmap;

/**
 * A transparent picture to draw on, handed on like a still picture. setFormat gives it its size.
 */
public class CanvasSource extends BitmapSourceNode {

    public CanvasSource(CameraSdk aContext, String aName) throws Exception {
        super(aContext, aName, null);
    }

    @Override
    public void setFormat(int aWidth, int aHeight, int aFps, int aFourcc) {
        synchronized (this) {
            if (bitmap == null || bitmap.getWidth() != aWidth || bitmap.getHeight() != aHeight)
                bitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        }
        super.setFormat(aWidth, aHeight, aFps, aFourcc);
    }

    /** The pen is on: the canvas runs, and the preview's touches draw on it (DrawingController). */
    public void startDrawing() throws Exception {
        start();
    }

    public void stopDrawing() {
        stop();
    }
}
