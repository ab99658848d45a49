/*
 * Moves the touched view and two companion ImageViews together by shifting each one's FrameLayout
 * margins by the same offset, so their relative positions stay fixed. ACTION_DOWN records the raw
 * screen position.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Drags the touched picture of a SingleFingerRotateView, and its two corner buttons with it.
 */
public class DragTouchListener implements View.OnTouchListener {
    private final ImageView pushView;
    private final ImageView onView;
    private float lastX;
    private float lastY;

    public DragTouchListener(ImageView pushView, ImageView onView) {
        this.pushView = pushView;
        this.onView = onView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                // Only the truncated whole-pixel step is added back, so fractions carry into the
                // next move. For example, moves of 0.6 and then 0.6 more give 0 and then 1 pixel,
                // instead of losing both.
                lastX += dx;
                lastY += dy;
                for (View view : new View[] {v, pushView, onView}) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    params.leftMargin += dx;
                    params.topMargin += dy;
                    view.setLayoutParams(params);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
