package unnamed;

import android.graphics.Rect;

/**
 * The face rectangles that a face detector reports, and the listener that it reports them to.
 */
public class FaceTracker {

    public static class FaceRect {
        public final int id;
        public final Rect rect;

        public FaceRect(int aId, Rect aRect) {
            id = aId;
            rect = aRect;
        }
    }

    public interface FaceRectListener {
        void onFaceRectsChanged(FaceRect[] faces);
    }
}
