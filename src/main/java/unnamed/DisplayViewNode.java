/*
 * Paints each Bitmap frame that reaches this sink onto a TextureView, stretched to fill the view's
 * canvas. It accepts attachment only from a NodeGraph source. Open, close, start and stop do no
 * work and always succeed. The view can be swapped at any time through setView.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;

/**
 * Shows the program picture that the node graph hands it in a TextureView.
 */
public class DisplayViewNode extends BaseEncoder implements SinkComponent {
    private static final String TAG = "sk-v-disp";

    /**
     * Volatile so that a view set on one thread is seen by the thread delivering frames. Each
     * reader copies it into a local once, so a concurrent swap cannot change it mid-call. While it
     * is null, frames are dropped and both sizes read 0.
     */
    private volatile TextureView view;

    public DisplayViewNode(CameraSdk aContext, String aName, TextureView aView) throws Exception {
        super(aContext, aName, TAG);
        view = aView;
        connectionCallback = new ConnectionCallback() {
            @Override
            public boolean onOpen() { return true; }

            @Override
            public boolean onClose() { return true; }

            @Override
            public boolean onStart() { return true; }

            @Override
            public boolean onStop() { return true; }

            // the display shows a graph's picture and hands nothing on
            @Override
            public boolean onAttach(Object source, Object sink) { return source instanceof NodeGraph; }

            @Override
            public void onDetach(Object source, Object sink) { }

            @Override
            public boolean onFrame(Object data, int size, Object params, Object sender) {
                TextureView target = view;
                // A frame is refused, returning false, when it is not a Bitmap, no view is set, or
                // the view's surface is not yet available.
                if (!(data instanceof Bitmap) || target == null || !target.isAvailable())
                    return false;
                Canvas canvas = target.lockCanvas();
                if (canvas == null)
                    return false;
                // The null source rect takes the whole bitmap and the destination rect is the full
                // canvas, so a 1280x720 frame fills a 1080x1080 view without keeping its aspect.
                canvas.drawBitmap((Bitmap) data, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                target.unlockCanvasAndPost(canvas);
                return true;
            }
        };
    }

    public void setView(TextureView aView) {
        view = aView;
    }

    public int getWidth() {
        TextureView target = view;
        return target == null ? 0 : target.getWidth();
    }

    public int getHeight() {
        TextureView target = view;
        return target == null ? 0 : target.getHeight();
    }
}
