package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.dradalia.camerafi2.MainActivity;

/**
 * The pen: the strokes drawn on the preview, in the pen panel's colour, thickness and mode (pen or
 * eraser). While the drawing canvas runs, the preview's touches draw strokes, and each change is
 * drawn into a new picture of the canvas's size that the canvas then hands on.
 */
public class DrawingController {
    private final Sketch sketch = new Sketch();

    public void setPenColor(int color) {
        sketch.setColor(color);
    }

    public void setPenThickness(int thickness) {
        sketch.setStrokeWidth(thickness);
    }

    public int getPenMode() {
        return sketch.getMode();
    }

    public void setPenMode(int mode) {
        sketch.setMode(mode);
    }

    public void clearDrawing() {
        sketch.clear();
        redraw();
    }

    /** The preview's touches go to the pen while the canvas runs. */
    public boolean isIntercepting() {
        return MainActivity.drawingSource != null && MainActivity.drawingSource.isStarted();
    }

    /** A touch on the preview, in the preview's pixels. */
    public void handleTouch(MotionEvent event) {
        VideoFormat size = MainActivity.drawingSource.getActiveFormat();
        float x = (float) ((MainActivity.instance.mainLayout.viewXToNormalized(event.getX(), 0) + 1) / 2 * size.width);
        float y = (float) ((1 - MainActivity.instance.mainLayout.viewYToNormalized(event.getY(), 0)) / 2 * size.height);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sketch.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                sketch.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                sketch.lineTo(x, y);
                sketch.startStroke();
                break;
            default:
                return;
        }
        redraw();
    }

    private void redraw() {
        CanvasSource canvas = MainActivity.drawingSource;
        VideoFormat size = canvas == null ? null : canvas.getActiveFormat();
        if (size == null || size.width <= 0 || size.height <= 0)
            return;
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        sketch.draw(new Canvas(picture));
        canvas.pushBitmap(picture);
    }
}
