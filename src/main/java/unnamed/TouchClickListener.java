/*
 * Turns raw touches into clicks on a touch-click view. A touch counts as a click when it is
 * released within one second of going down and never moved more than 15 from its start, as
 * measured by distance. The gesture's state lives in fields of the touch view, so the logic relies
 * on down, move and up arriving in that order.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.fsn.cauly.blackdragoncore.contents.TouchClickView;

public class TouchClickListener implements View.OnTouchListener {
    final TouchClickView touchView;

    public TouchClickListener(TouchClickView view) {
        touchView = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchView.downTime = System.currentTimeMillis();
                    this.touchView.downX = event.getX();
                    this.touchView.downY = event.getY();
                    this.touchView.pressed = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // moving too far from the touch-down point cancels the tap
                    if (this.touchView.pressed) {
                        int distance = TouchClickView.distance(this.touchView, this.touchView.downX, this.touchView.downY, event.getX(), event.getY());
                        if (distance > 15) {
                            this.touchView.pressed = false;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // a short press that stayed in place counts as a click
                    if ((System.currentTimeMillis() - this.touchView.downTime < 1000) && this.touchView.pressed) {
                        // Example: an up 400 ms after the down, with pressed still true, calls
                        // onClick; an up after 1200 ms does not.
                        this.touchView.onClick(this.touchView);
                    }
                    break;
            }
        } catch (Exception e) {
        }
        // Always returns false, so the touch is not consumed and other handlers on the view still
        // receive it; any exception thrown while handling the touch is ignored.
        return false;
    }

}
