/*
 * Runnable that adds owner.e to the given RelativeLayout. The field is read when the task runs,
 * not when it is built, and a null value is skipped.
 */
package unnamed;

import android.widget.RelativeLayout;

import com.fsn.cauly.Y.t;

public class AddChildViewRunnable2 implements Runnable {

    final t owner;
    final RelativeLayout layout;

    public AddChildViewRunnable2(t owner, RelativeLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void run() {
        if (owner.e != null) {
            layout.addView(owner.e);
        }
    }
}
