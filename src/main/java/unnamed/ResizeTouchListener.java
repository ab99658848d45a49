/*
 * Resizes a window by dragging a handle: the listener sits on the handle view, while targetView is
 * the window whose WindowManager.LayoutParams change. On down it records the window's size,
 * position and the raw touch point. On move it grows width and height by the finger's travel,
 * shifts the position by half that travel, reports the result to the ResizeListener and applies
 * the layout through WindowManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ResizeTouchListener implements View.OnTouchListener {

    private Context context;
    private View targetView;
    private ResizeListener resizeListener;
    /**
     * Window geometry recorded at ACTION_DOWN; each move recalculates from these values, so
     * changes never build up between moves.
     */
    private int startWidth, startHeight, startX, startY;
    private int newWidth, newHeight, newX, newY;
    private RelativeLayout.LayoutParams viewLayoutParams;
    private WindowManager.LayoutParams windowLayoutParams;
    public ResizeTouchListener(Context context, View targetView, ResizeListener resizeListener) { // 생성자
        this.context = context;
        this.targetView = targetView;
        this.resizeListener = resizeListener;
    }

    float touchStartX = -1;
    float touchStartY = -1;
    private Point center;
    private final static double PI = 3.14159265359;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer index, so pointer actions such as ACTION_POINTER_UP still
        // match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The cast needs the touched handle to sit in a RelativeLayout, and the next line
                // needs targetView to carry window layout params.
                viewLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                windowLayoutParams = (WindowManager.LayoutParams) targetView.getLayoutParams();
                startWidth = windowLayoutParams.width;
                startHeight = windowLayoutParams.height;
                startX = windowLayoutParams.x;
                startY = windowLayoutParams.y;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();

                captureCenter();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a 400x300 window at (100, 50) dragged by +40, +20 becomes 440x320 at
                // (120, 60); integer halving truncates, so -3 shifts by -1.
                int dx = (int) (event.getRawX() - touchStartX); // 새 x좌표와 시작 x좌표간 x축 차이
                int dy = (int) (event.getRawY() - touchStartY); // 새 y좌표와 시작 y좌표간 y축 차이
                // adjust width and height
                windowLayoutParams.width = startWidth + dx; // width + x축 차이 만큼 가로 증가
                windowLayoutParams.height = startHeight + dy; // height + y축 차이 만큼 세로 증가

                // offset location
                // 타겟뷰 중앙을 기준으로 가로,세로 값을 1/2씩 나눠서 스케일링 하기 위해 타겟뷰의 x,y값도 1/2씩 나눠서 설정
                windowLayoutParams.x = startX + dx/2;
                windowLayoutParams.y = startY + dy/2;

                newWidth = windowLayoutParams.width;
                newHeight = windowLayoutParams.height;
                newX = windowLayoutParams.x;
                newY = windowLayoutParams.y;

                if (this.resizeListener != null) {
                    this.resizeListener.onResize(newWidth, newHeight, newX, newY);
                }
                // apply the changes to the window
                getWindowManager().updateViewLayout(targetView, windowLayoutParams);
                break;
            // Nothing to finish on release, because each move already applied its layout.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                break;

        }

        return true;
    }

    /**
     * Stores the view's centre in its parent's coordinates, computed from its left, top and size.
     */
    private void captureCenter(){
        int x = targetView.getLeft() + targetView.getWidth() / 2;
        int y = targetView.getTop() + targetView.getHeight() / 2;
        center = new Point(x, y);
    }

    public WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public interface ResizeListener {
        void onResize(int newWidth, int newHeight, int newX, int newY);
    }
}
