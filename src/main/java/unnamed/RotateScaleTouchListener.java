/*
 * Turns a drag on a corner button into a rotation and scale of the main picture about its centre.
 * ACTION_DOWN records the layout origin, the centre, and the finger's distance and angle from the
 * centre. Each ACTION_MOVE compares the finger with those values, resizes the picture around the
 * fixed centre, rotates it, and moves both buttons onto the turned corners.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The corner button of a SingleFingerRotateView: dragging it turns and scales the picture about its
 * centre, and keeps both corner buttons on the turned picture's right-hand corners.
 */
public class RotateScaleTouchListener implements View.OnTouchListener {
    private final ImageView mainView;
    private final ImageView onView;
    // the layout's origin on the screen, and the picture's centre in the layout
    private float originX, originY;
    private float centerX, centerY;
    private double startDistance, startAngle;
    private int startWidth, startHeight;
    private float startRotation;

    public RotateScaleTouchListener(ImageView mainView, ImageView onView) {
        this.mainView = mainView;
        this.onView = onView;
    }

    /** For a text picture: the text source comes along, the picture is scaled all the same. */
    public RotateScaleTouchListener(ImageView mainView, ImageView onView, TransformCallback transformCallback) {
        this(mainView, onView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FrameLayout.LayoutParams main = (FrameLayout.LayoutParams) mainView.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams push = (FrameLayout.LayoutParams) v.getLayoutParams();
                // Raw coordinates are on the screen and getX is inside the button. Subtracting the
                // button's margin and its local x therefore leaves the screen position of the
                // parent layout's origin.
                originX = event.getRawX() - (push.leftMargin + event.getX());
                originY = event.getRawY() - (push.topMargin + event.getY());
                centerX = main.leftMargin + main.width / 2f;
                centerY = main.topMargin + main.height / 2f;
                // For example, a finger 30 px right of and 40 px below the centre gives a distance
                // of 50 and an angle of about 53 degrees.
                startDistance = Math.hypot(event.getRawX() - originX - centerX, event.getRawY() - originY - centerY);
                startAngle = Math.toDegrees(Math.atan2(event.getRawY() - originY - centerY, event.getRawX() - originX - centerX));
                startWidth = main.width;
                startHeight = main.height;
                startRotation = mainView.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                double x = event.getRawX() - originX - centerX;
                double y = event.getRawY() - originY - centerY;
                // A press exactly on the centre leaves the start distance at zero, and the scale
                // divides by it, so such moves are ignored.
                if (startDistance <= 0)
                    break;
                // Scale is the current distance over the starting distance: moving from 50 px to
                // 100 px away doubles the width and height.
                double scale = Math.hypot(x, y) / startDistance;
                main.width = (int) (startWidth * scale);
                main.height = (int) (startHeight * scale);
                main.leftMargin = (int) (centerX - main.width / 2f);
                main.topMargin = (int) (centerY - main.height / 2f);
                mainView.setLayoutParams(main);
                // The change in the finger's angle is added to the rotation at touch-down, so the
                // picture turns as far as the finger sweeps around the centre.
                float rotation = (float) (startRotation + Math.toDegrees(Math.atan2(y, x)) - startAngle);
                mainView.setRotation(rotation);
                // The dragged button goes to offset (+w/2, +h/2) and onView to (+w/2, -h/2), both
                // measured in the picture's unrotated frame.
                placeAtCorner(v, main.width / 2f, main.height / 2f, rotation);
                placeAtCorner(onView, main.width / 2f, -main.height / 2f, rotation);
                break;
            default:
                break;
        }
        return true;
    }

    private void placeAtCorner(View button, float dx, float dy, float degrees) {
        double r = Math.toRadians(degrees);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        // The corner offset is rotated by the 2D rotation matrix and added to the centre. Half the
        // button's size is then subtracted so the button is centred on the corner.
        params.leftMargin = (int) (centerX + dx * Math.cos(r) - dy * Math.sin(r) - params.width / 2f);
        params.topMargin = (int) (centerY + dx * Math.sin(r) + dy * Math.cos(r) - params.height / 2f);
        button.setLayoutParams(params);
    }
}
