package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The floating window of screen mode; other views (such as a progress ring) are laid over it.
 */
public class FloatingWindow extends FrameLayout {

    public FloatingWindow(Context context) {
        super(context);
    }

    public void addOverlayView(View view, ViewGroup.LayoutParams params) {
        if (params == null) {
            addView(view);
        } else {
            addView(view, params);
        }
    }

    public void removeOverlayView(View view) {
        removeView(view);
    }
}
