/*
 * Lets the user drag a view that was added through WindowManager, and detects short taps on it. On
 * down it records the raw touch point and the window position. On move it offsets the window by
 * the finger's travel, reports the new position to the DragListener and pushes the layout to the
 * WindowManager. On up, a touch that was both quick and short is reported through onClick2.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class DragTouchListener2 implements View.OnTouchListener {

    private Context context;
    private View view;
    private DragListener listener;

    public DragTouchListener2(Context context, View view, DragListener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    /**
     * Window position at ACTION_DOWN; each move adds the total travel to these values, so rounding
     * errors never build up between moves.
     */
    private int startX;
    private int startY;
    private float downRawX;
    private float downRawY;
    private int newX;
    private int newY;
    private boolean isDragging = false;
    /**
     * A touch held for 500 ms or longer is never reported as a click.
     */
    private static final int CLICK_TIMEOUT_MS = 500;
    /**
     * On move, raw pixels are compared with this value; on up, it is first converted with toDp and
     * compared with a distance measured in dp.
     */
    private static final int CLICK_SLOP_PX = 5;
    private long downTime;

    /**
     * Every event is passed to it, but its overrides only call the superclass, so nothing in this
     * class depends on its result.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());
    private WindowManager.LayoutParams layoutParams;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                isDragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                // The params are fetched once and cached; this same object is changed on each move
                // and handed back to updateViewLayout.
                if(layoutParams == null) layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
                startX = layoutParams.x;
                startY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                isDragging = true;
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);

                // Strict bounds form a dead zone: dx 3 and dy -4 leave the window in place, while
                // dx 5 moves it.
                if (dx > -CLICK_SLOP_PX && dx < CLICK_SLOP_PX && dy > -CLICK_SLOP_PX && dy < CLICK_SLOP_PX) {
                    isDragging = false;
                    break;
                }

                if(layoutParams == null) layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();

                layoutParams.x = startX + dx;
                layoutParams.y = startY + dy;

                newX = layoutParams.x;
                newY = layoutParams.y;

                if (this.listener != null) {
                    this.listener.onDrag(newX, newY);
                }

                getWindowManager().updateViewLayout(view, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // Example: at density 2 the 5 px limit becomes 2.5 dp, and a 4 px travel measures
                // 2 dp, so a release within 500 ms counts as a click.
                if(System.currentTimeMillis()-downTime < CLICK_TIMEOUT_MS && computeDistance(downRawX, downRawY, event.getRawX(), event.getRawY())<toDp(CLICK_SLOP_PX)) {
                    this.listener.onClick2(view, layoutParams.x, layoutParams.y, event);
                }
                break;
            default:
                break;
        }
        return true;
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {}

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }

    public WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }


    /**
     * Straight-line distance between two raw screen points, returned in dp rather than pixels.
     */
    private float computeDistance(float x1, float y1, float x2, float y2){
        float dx = x1 - x2;
        float dy = y1 - y2;

        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        float distanceInDp = toDp(distanceInPx);

        return distanceInDp;
    }

    /**
     * Divides by the display density; for example, 10 px at density 2.5 is 4 dp.
     */
    private float toDp(float px){
        return px / this.context.getResources().getDisplayMetrics().density;
    }

    public interface DragListener {
        void onDrag(int x, int y);
        void onClick2(View view, int x, int y, MotionEvent event);
    }

}
