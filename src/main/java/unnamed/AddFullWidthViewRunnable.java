/*
 * Runnable that adds view to the RelativeLayout at full parent width. Its height comes from the y
 * of the Point that owner.a() returns, and that call is made only when the task runs.
 */
package unnamed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fsn.cauly.Y.t;
import com.fsn.cauly.blackdragoncore.contents.c;

public class AddFullWidthViewRunnable implements Runnable {

    final t owner;
    final RelativeLayout layout;
    final c view;

    public AddFullWidthViewRunnable(t owner, RelativeLayout layout, c view) {
        this.owner = owner;
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void run() {
        Point size = owner.a();
        // MATCH_PARENT fills the width, while size.y is passed through unchanged as the height,
        // which LayoutParams reads as pixels.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size.y);
        layout.addView(view, rp);
    }
}
