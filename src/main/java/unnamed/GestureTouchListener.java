/*
 * Routes a view's touch events either to the interceptor held on MainActivity or to a scale
 * detector and a gesture detector. The detectors' callbacks call empty hook methods that
 * subclasses override. Separately, every ACTION_DOWN unlocks focus in LiveNodeManager and passes
 * it the touch with the view's size. onTouch always returns false, so the view's own touch
 * handling still runs.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dradalia.camerafi2.MainActivity;

/**
 * Touch listener that classifies gestures (swipes, taps, long presses
 * and scaling) and forwards them to overridable callbacks.
 */
public class GestureTouchListener implements View.OnTouchListener
{
    private Context context;
    private ScaleGestureDetector scaleDetector;

    public GestureTouchListener(Context ctx)
    {
        this.context = ctx;
        this.scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // While the interceptor is active, neither detector sees the event, so no swipe, tap or
        // scale hooks fire.
        if (MainActivity.touchInterceptor != null && MainActivity.touchInterceptor.isIntercepting()) {
            MainActivity.touchInterceptor.handleTouch(event);
        } else {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }


        // Runs whether or not the interceptor took the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (LiveNodeManager.isFocusLocked() == true)
            {
                LiveNodeManager.setFocusLocked(false);
            }
            LiveNodeManager.onTouch(event, v.getWidth(), v.getHeight());
        }

        return false;
    }

    /**
     * Initialized with the other fields before the constructor body runs, so it exists by the
     * first onTouch.
     */
    private final GestureDetector gestureDetector = new GestureDetector(
            new GestureListener());

    public void onSwipeRight()
    {
    }

    public void onSwipeLeft()
    {
    }

    public void onSwipeUp()
    {
    }

    public void onSwipeDown()
    {
    }

    public void onDoubleTapped()
    {
    }

    public void onLongPressed()
    {
    }

    /**
     * Called from onSingleTapUp, which also fires on the first tap of a double tap, so a double
     * tap calls this before onDoubleTapped.
     */
    public void onClick()
    {
    }

    /**
     * The default true tells the scale detector each step was handled, so each scale factor is
     * relative to the previous step; returning false makes the factor keep accumulating.
     */
    public boolean shouldScale(ScaleGestureDetector detector)
    {
        return true;
    }

    private final class GestureListener extends
            GestureDetector.SimpleOnGestureListener
    {

        /**
         * Distance in pixels and velocity in pixels per second, as the detector reports them.
         */
        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            onClick();

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            onDoubleTapped();

            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            onLongPressed();

            super.onLongPress(e);
        }

        /**
         * Reports the down as handled; onTouch ignores the detector's return value either way.
         */
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY)
        {
            try
            {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the larger movement wins, and a tie counts as vertical. Example:
                // diffX -150, diffY 40 and velocityX -300 pass both thresholds and call
                // onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        if (diffX > 0)
                        {
                            onSwipeRight();
                        }
                        else
                        {
                            onSwipeLeft();
                        }
                    }
                }
                else
                {
                    if (Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD
                            && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        if (diffY > 0)
                        {
                            onSwipeDown();
                        }
                        else
                        {
                            onSwipeUp();
                        }
                    }
                }

            } catch (Exception exception)
            {
                // Any exception from the calculation is printed and that fling is ignored.
                exception.printStackTrace();
            }

            return false;
        }
    }

    class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            return shouldScale(detector);
        }

    }
}
