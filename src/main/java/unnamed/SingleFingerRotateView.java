/*
 * Shows an image inside a frame with two small handle views, one on the image's bottom-right
 * corner and one on its top-right corner. The constructors wire the touches: dragging the image
 * goes to a DragTouchListener, and the bottom-right handle goes to a RotateScaleTouchListener,
 * with a TransformCallback if one is given. Tapping the top-right handle reports this view's tag
 * to the SingleFingerCallback. The first measure that finds layout params calls applyLayout once;
 * it sizes the image from imageWidth and imageHeight, places it around left and top, and puts the
 * handles on its corners. After a rotation, layoutRotated moves the handles to the turned corners,
 * and the position, rotation and flip calls act on the image rather than on the container.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradalia.camerafi2.R;

@SuppressLint("NewApi")
public class SingleFingerRotateView extends LinearLayout implements View.OnClickListener {

    public static interface SingleFingerCallback {
        public void onTagSelected(Object tag);
    }
    /**
     * Pi, used to turn the image's rotation in degrees into radians.
     */
    public static final double PI = 3.14159265359;

    /**
     * Pixels per density-independent pixel, used to scale the default image and handle sizes.
     */
    private float density;
    private boolean centered = true;
    /**
     * Only stored here and returned by its getter.
     */
    private int pipBg;
    /**
     * left和top是否代表中心点
     * centerd为true代表的是center点中心
     */
    private int left = DisplayConstants.previewWidth / 2, top = DisplayConstants.previewHeight / 2;
    /**
     * Wanted image size in pixels, which applyLayout writes into the image's layout params; the
     * getters read back the params instead.
     */
    private double imageHeight, imageWidth;
    /**
     * Size of each handle; both handles use it.
     */
    private double pushHeight, pushWidth;
    private ImageView mainView, pushView, onView;
    private Drawable imageDrawable, pushDrawable, onDrawable;
    /**
     * Set once setRotation has run, so that applyLayout then re-places the handles for the current
     * angle.
     */
    private boolean rotated = false;
    /**
     * Makes measureParams call applyLayout on the first measure only; resetting it through
     * setHasSetParamsForView makes the next measure lay out again.
     */
    private boolean hasSetParamsForView = false;

    // 标示mainView的图片是否翻转
    private boolean sourceFlipHorizontally, sourceFlipVertically;

    private SingleFingerCallback callback;
    public void setSingleFingerViewCallback(SingleFingerCallback callback) {
        this.callback = callback;
    }

    public SingleFingerRotateView(Context context) {
        this(context, null, 0);
    }

    public SingleFingerRotateView(Context context, TransformCallback transformCallback) {
        this(context, null, 0, transformCallback);
    }

    public SingleFingerRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must create the child views before the push handle's listener can be attached, so
     * this order is required.
     */
    public SingleFingerRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        pushView.setOnTouchListener(new RotateScaleTouchListener(mainView, onView));
    }

    /**
     * Same as above, but the rotate/scale listener is given the transform callback.
     */
    public SingleFingerRotateView(Context context, AttributeSet attrs, int defStyle, TransformCallback transformCallback) {
        super(context, attrs, defStyle);
        initViews(context);
        pushView.setOnTouchListener(new RotateScaleTouchListener(mainView, onView, transformCallback));
    }

    /**
     * Inflates the child layout to fill this view, looks up the image and both handles, and sets
     * default sizes: at density 2 the image is 400x400 px and each handle 66x66 px. The drag
     * listener is attached to the image here, so every constructor gets it.
     */
    private void initViews(Context context) {
        density = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
                        .getDisplayMetrics());

        View root = View.inflate(context, R.layout.view_single_finger, null);
        addView(root, -1, -1);

        onView = (ImageView)root.findViewById(R.id.on_view);
        pushView = (ImageView) root.findViewById(R.id.push_view);
        mainView = (ImageView) root.findViewById(R.id.view);
        mainView.setOnTouchListener(new DragTouchListener(pushView, onView));

        onView.setOnClickListener(this);
        // Default param.
        imageHeight = 200 * density;
        imageWidth = 200 * density;
        pushWidth = 33 * density;
        pushHeight = 33 * density;

        pushDrawable = ContextCompat.getDrawable(context, R.drawable.push_btn);
        onDrawable = ContextCompat.getDrawable(context, R.drawable.img_on_btn);
    }

    /**
     * Applies the stored drawables as backgrounds, then sizes and places the image and handles by
     * their margins. With centered true, the image is centred on left/top: an image 400 wide with
     * left 540 gives leftMargin 540 - 200 = 340, and the bottom-right handle gets 340 + 400 - 33 =
     * 707, which puts its centre on the corner. The top-right handle takes the same x but sits
     * half its height above the image's top.
     */
    private void applyLayout(int pWidth, int pHeight) {
        Logger.logDebug(Logger.getMethodName2());

        Logger.logDebugFormat(Logger.getMethodName2(),
                "pWidth,:%d pHeight:%d",
                pWidth, pHeight);

        if (imageDrawable != null) {
            mainView.setBackgroundDrawable(imageDrawable);
        }

        if (pushDrawable != null) {
            pushView.setBackgroundDrawable(pushDrawable);
        }

        if (onDrawable != null) {
            onView.setBackgroundDrawable(onDrawable);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView
                .getLayoutParams();
        int mViewwidth = (int) imageWidth;
        int mViewheight = (int) imageHeight;
        params.width = mViewwidth;
        params.height = mViewheight;

        int _left = centered ? left - params.width / 2 : left;
        int _top = centered ? top - params.height / 2 : top;

        params.leftMargin = _left;
        params.topMargin = _top;

        mainView.setLayoutParams(params);

        // set position and size for push view
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) pushView.getLayoutParams();
        int width1 = (int) pushWidth;
        int height1 = (int) pushHeight;
        params1.width = width1;
        params1.height = height1;

        params1.leftMargin = (int) (params.leftMargin + imageWidth - pushWidth / 2);
        params1.topMargin = (int) (params.topMargin + imageHeight - pushHeight / 2);
        pushView.setLayoutParams(params1);

        // set position and size for on view
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) onView.getLayoutParams();
        width1 = (int) pushWidth;
        height1 = (int) pushHeight;
        params2.width = width1;
        params2.height = height1;

        params2.leftMargin = (int) (params.leftMargin + imageWidth - pushWidth / 2);
        params2.topMargin = (int) (params.topMargin - pushHeight / 2);
        onView.setLayoutParams(params2);

        // If the image is already rotated, the corner positions just set do not match it, so
        // layoutRotated overwrites them using the current angle.
        if (rotated) {
            layoutRotated(imageWidth, imageHeight);
        }

        Logger.logError(Logger.getMethodName2());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.logDebug(Logger.getMethodName2());
        // super.onMeasure runs first so this view's own size is set; measureParams then does the
        // one-time child layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureParams(widthMeasureSpec, heightMeasureSpec);
        Logger.logError(Logger.getMethodName2());
    }

    public void setHasSetParamsForView(boolean hasSetParamsForView) {
        this.hasSetParamsForView = hasSetParamsForView;
    }

    private void measureParams(int sizeWidth, int sizeHeight) {
        Logger.logDebug(Logger.getMethodName2());
        ViewGroup.LayoutParams layout = getLayoutParams();
        Logger.logDebugFormat(Logger.getMethodName2(),
                "layoutParams:%s, hasSetParamsForView:%s",
                layout, hasSetParamsForView);

        if (layout != null && !hasSetParamsForView) {
            System.out.println("AAAAAAAAAAAAAAAAAAA setParamsForView");
            hasSetParamsForView = true;

            int mWidth, mHeight;
            // A MATCH_PARENT dimension takes the size offered by the measure spec; any other
            // value, including WRAP_CONTENT's negative constant, is used as given.
            if (getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                mWidth = MeasureSpec.getSize(sizeWidth);
            } else {
                mWidth = getLayoutParams().width;
            }

            if (getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                mHeight = MeasureSpec.getSize(sizeHeight);
            } else {
                mHeight = getLayoutParams().height;
            }

            applyLayout(mWidth, mHeight);
        }

        Logger.logError(Logger.getMethodName2());
    }

    /* getter and setters */
    public void setImageDrawable(Drawable drawable) {
        // Only stored; it reaches the image when applyLayout next runs, unlike
        // setImageBackgroundDrawable, which also applies it at once.
        this.imageDrawable = drawable;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    /**
     * Same effect as setImageDrawable.
     */
    public void setmImageDrawable(Drawable drawable) {
        this.imageDrawable = drawable;
    }

    public int getViewWidth() {
        return mainView.getWidth();
    }

    public int getViewHeight() {
        return mainView.getHeight();
    }

    public void setImageHeight(double mImageHeight) {
        this.imageHeight = mImageHeight;
    }

    public void setImageWidth(double mImageWidth) {
        this.imageWidth = mImageWidth;
    }

    /**
     * Reads the layout params, so it returns what applyLayout last set and not a value given to
     * setImageHeight since then.
     */
    public double getImageHeight() {
        return ((FrameLayout.LayoutParams) mainView.getLayoutParams()).height;
    }

    public double getImageWidth() {
        return ((FrameLayout.LayoutParams) mainView.getLayoutParams()).width;
    }

    /**
     * The position getters and setters act on the image, so callers move the image inside this
     * container and not the container itself.
     */
    @Override
    public float getX() {
        return mainView.getX();
    }

    @Override
    public float getY() {
        return mainView.getY();
    }

    @Override
    public void setX(float x) {
        mainView.setX(x);
    }

    @Override
    public void setY(float y) {
        mainView.setY(y);
    }

    /**
     * Shows or hides the container and every child together, then fires a synthetic touch on the
     * image so its touch listener runs.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        pushView.setVisibility(visibility);
        mainView.setVisibility(visibility);
        onView.setVisibility(visibility);
        simulateTouchMain();
    }

    /**
     * Builds a down event and a move event from (0,0) to (1,1), both stamped 50 ms after the down
     * time, and dispatches them straight to the image, so its DragTouchListener sees a one-pixel
     * move.
     */
    public void simulateTouchMain() {
        long downTime = SystemClock.uptimeMillis();
        long time = SystemClock.uptimeMillis() + 50;
        MotionEvent downEvent = MotionEvent.obtain(downTime, time, MotionEvent.ACTION_DOWN, 0, 0, 0);
        MotionEvent moveEvent = MotionEvent.obtain(downTime, time, MotionEvent.ACTION_MOVE, 1, 1, 0);
        mainView.dispatchTouchEvent(downEvent);
        mainView.dispatchTouchEvent(moveEvent);
    }

    /**
     * Does the same for the push handle, with the down time 50 ms ahead and the event time 150 ms
     * ahead, so the RotateScaleTouchListener sees a one-pixel move.
     */
    public void simulateTouchPush() {
        long downTime = SystemClock.uptimeMillis() + 50;
        long time = SystemClock.uptimeMillis() + 100 * 1 + 50;
        MotionEvent downEvent = MotionEvent.obtain(downTime, time, MotionEvent.ACTION_DOWN, 0, 0, 0);
        MotionEvent moveEvent = MotionEvent.obtain(downTime, time, MotionEvent.ACTION_MOVE, 1, 1, 0);
        pushView.dispatchTouchEvent(downEvent);
        pushView.dispatchTouchEvent(moveEvent);
    }

    /**
     * Re-places both handles for the image's current rotation. It takes the image centre from the
     * margins and the given width and height, turns the bottom-right corner with rotatePoint and
     * the top-right corner with rotatePointAlt, then centres each handle on its turned corner. A
     * zero or negative size, as when setRotation runs before the first layout pass, skips the
     * move.
     */
    public void layoutRotated(double width, double height) {
        Logger.logDebug(Logger.getMethodName2());
        float angle = mainView.getRotation();
        Logger.logDebugFormat(Logger.getMethodName2(),
                "angle:%f, mImageWidth:%f, mImageHeight:%f",
                angle, width, height);
        Logger.logDebugFormat(Logger.getMethodName2(),
                "angle:%f, this.mImageWidth:%f, this.mImageHeight:%f",
                angle, this.imageWidth, this.imageHeight);
        Logger.logDebugFormat(Logger.getMethodName2(),
                "angle:%f, mView.getWidth():%d, mView.getHeight():%d",
                angle, mainView.getWidth(), mainView.getHeight());

        if (width > 0 && height > 0) {
            FrameLayout.LayoutParams mParams;
            Point2 p, p2;
            Point2 center;

            mParams = (FrameLayout.LayoutParams) mainView.getLayoutParams();
            center = new Point2(
                    (int)(mParams.leftMargin + width / 2),
                    (int)(mParams.topMargin + height / 2)
            );
            p = new Point2(
                    (float)(mParams.leftMargin + width),
                    (float)(mParams.topMargin + height)
            );
            p2 = new Point2(
                    (float)(mParams.leftMargin + width),
                    (float)(mParams.topMargin));
            p = rotatePoint(center, p, angle);
            Logger.logDebugFormat(Logger.getMethodName2(), "anglePoint:" + p);
            p2 = rotatePointAlt(center, p2, angle);
            Logger.logDebugFormat(Logger.getMethodName2(), "anglePoint2:" + p2);

            mParams = (FrameLayout.LayoutParams) pushView.getLayoutParams();
            mParams.leftMargin = (int) (p.x - pushWidth / 2);
            mParams.topMargin = (int) (p.y - pushHeight / 2);
            pushView.setLayoutParams(mParams);

            mParams = (FrameLayout.LayoutParams) onView.getLayoutParams();
            mParams.leftMargin = (int) (p2.x - pushWidth / 2);
            mParams.topMargin = (int) (p2.y - pushHeight / 2);
            onView.setLayoutParams(mParams);
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * 获得两点之间的距离
     */
    private float distance(Point2 p1, Point2 p2) {
        // Euclidean distance truncated, not rounded, to two decimals: 141.4213 becomes (int)
        // 14142.13 / 100 = 141.42.
        float dis = (int) (Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)) * 100.0) / 100.0F;
        return dis;
    }

    /**
     * 将point点以anchor为中心旋转degrees角度，返回旋转后的点坐标
     *
     * @param anchor  支点
     * @param point   要旋转的点
     * @param degrees 旋转的角度
     * @return 返回旋转后点的坐标
     */
    private Point2 rotatePoint(Point2 anchor, Point2 point, float degrees) {
        // Measures the point's angle from the anchor's x axis with acos, which returns 0 to pi,
        // adds the rotation in radians, and projects back with cos and sin. Screen y grows
        // downward, so a positive angle turns clockwise on screen, the same direction as View
        // rotation. All four quadrant branches run the same formula. For a point below the anchor,
        // such as the bottom-right corner that layoutRotated passes in, angle 0 returns the point
        // itself up to integer truncation.
        Point2 anglePoint;
        float r = distance(anchor, point);

        // 初始默认夹角a
        double a;
        // 当前旋转的角度
        double _angle = degrees * PI / 180;

        // 当前点在第一象限
        if (point.x >= anchor.x && point.y <= anchor.y) {
            a = Math.acos((point.x - anchor.x) / r);
            anglePoint = new Point2(
                    (int)(anchor.x + r * Math.cos(a + _angle)),
                    (int)(anchor.y + r * Math.sin(a + _angle))
            );
        }
        // 当前点在第二象限
        else if (point.x < anchor.x && point.y <= anchor.y) {
            a = Math.acos((point.x - anchor.x) / r);
            anglePoint = new Point2(
                    (int)(anchor.x + r * Math.cos(a + _angle)),
                    (int)(anchor.y + r * Math.sin(a + _angle))
            );
        }
        // 当前点在第四象限
        else if (point.x >= anchor.x && point.y > anchor.y) {
            a = Math.acos((point.x - anchor.x) / r);
            anglePoint = new Point2(
                    (int)(anchor.x + r * Math.cos(a + _angle)),
                    (int)(anchor.y + r * Math.sin(a + _angle))
            );
        }
        // 当前点在第三象限
        else {
            a = Math.acos((point.x - anchor.x) / r);
            anglePoint = new Point2(
                    (int)(anchor.x + r * Math.cos(a + _angle)),
                    (int)(anchor.y + r * Math.sin(a + _angle))
            );
        }
        return anglePoint;
    }

    /**
     * 将point点以anchor为中心旋转degrees角度，返回旋转后的点坐标
     *
     * @param anchor  支点
     * @param point   要旋转的点
     * @param degrees 旋转的角度
     * @return 返回旋转后点的坐标
     */
    private Point2 rotatePointAlt(Point2 anchor, Point2 point, float degrees) {
        // Measures the angle from straight up with asin and places the result at r times (sin,
        // -cos) of the summed angle, again turning clockwise on screen. This keeps a point above
        // the anchor in place at angle 0, which is why layoutRotated uses it for the top-right
        // corner. Every branch runs the same formula. For example, anchor (100,100) and point
        // (200,0) give r = 141.42 and a close to pi/4, and 90 degrees lands at about (200,200);
        // integer truncation can leave it a pixel short.
        Point2 anglePoint;
        float r = distance(anchor, point);
        // 初始默认夹角a
        double a;
        // 当前旋转的角度
        double _angle = degrees * PI / 180;

        // 当前点在第一象限
        if (point.x >= anchor.x && point.y <= anchor.y) {
            a = Math.asin((point.x - anchor.x) / r);
            anglePoint = new Point2(
                    (int)(anchor.x + r * Math.sin(a + _angle)),
                    (int)(anchor.y - r * Math.cos(a + _angle))
            );
        }
        // 当前点在第二象限
        else if (point.x < anchor.x && point.y <= anchor.y) {
            a = Math.asin((point.x - anchor.x) / r);
            anglePoint = new Point2(
                    (int)(anchor.x + r * Math.sin(a + _angle)),
                    (int)(anchor.y - r * Math.cos(a + _angle))
            );
        }
        // 当前点在第四象限
        else if (point.x >= anchor.x && point.y > anchor.y) {
            a = Math.asin((point.x - anchor.x) / r);
            anglePoint = new Point2(
                    (int)(anchor.x + r * Math.sin(a + _angle)),
                    (int)(anchor.y - r * Math.cos(a + _angle))
            );
        }
        // 当前点在第三象限
        else {
            a = Math.asin((point.x - anchor.x) / r);
            anglePoint = new Point2(
                    (int)(anchor.x + r * Math.sin(a + _angle)),
                    (int)(anchor.y - r * Math.cos(a + _angle))
            );
        }
        return anglePoint;
    }

    @Override
    public float getRotation() {
        return mainView.getRotation();
    }

    @Override
    public void setRotation(float rotation) {
        // Rotates the image, then moves the handles using its measured size; the rotated flag
        // makes later applyLayout calls repeat that placement.
        mainView.setRotation(rotation);
        layoutRotated(mainView.getWidth(), mainView.getHeight());
        rotated = true;
    }

    public boolean getSourceFlipHorizontally() {
        return sourceFlipHorizontally;
    }

    public void setSourceFlipHorizontally(boolean sourceFlipHorizontally) {
        // A scale of -1 mirrors the image about its centre and 1 restores it; the handles are not
        // affected.
        float x = sourceFlipHorizontally ? -1.0f : 1.0f;
        mainView.setScaleX(x);
        this.sourceFlipHorizontally = sourceFlipHorizontally;
    }

    public boolean getSourceFlipVertically() {
        return sourceFlipVertically;
    }

    public void setSourceFlipVertically(boolean sourceFlipVertically) {
        float y = sourceFlipVertically ? -1.0f : 1.0f;
        mainView.setScaleY(y);
        this.sourceFlipVertically = sourceFlipVertically;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the top-right handle report, and only when a callback is set; the value
        // sent is this container's tag.
        if(v.getId() == R.id.on_view && callback != null) {
            callback.onTagSelected(getTag());
        }
    }

    public Drawable getViewDrawable() {
        return mainView.getDrawable();
    }

    /**
     * A new value takes effect only when applyLayout runs again, which needs hasSetParamsForView
     * to be reset first.
     */
    public void setmLeft(int left) {
        this.left = left;
    }

    public void setmTop(int top) {
        this.top = top;
    }

    public int getViewLeft(){
        // Returns the image's centre in parent coordinates, which is what left and top mean when
        // centered is true.
        return mainView.getLeft() + mainView.getWidth() / 2;
    }

    public int getViewTop(){
        return mainView.getTop() + mainView.getHeight() / 2;
    }

    public void setOnViewVisibility(int visibility) {
        onView.setVisibility(visibility);
    }

    public void setPushViewVisibility(int visibility) {
        pushView.setVisibility(visibility);
    }

    public void setImageBackgroundDrawable(Drawable dr) {
        this.imageDrawable = dr;
        mainView.setBackgroundDrawable(dr);
    }

    public void setPipBg(int pipBg) {
        this.pipBg = pipBg;
    }

    public int getPipBg() {
        return pipBg;
    }
}
