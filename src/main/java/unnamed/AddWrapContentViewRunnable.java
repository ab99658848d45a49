/*
 * Runnable that adds the given view to a RelativeLayout, sized to its own content in both
 * directions.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fsn.cauly.Y.af;
import com.fsn.cauly.blackdragoncore.contents.c;

public class AddWrapContentViewRunnable implements Runnable {

    final af host;
    final RelativeLayout layout;
    final c view;

    public AddWrapContentViewRunnable(af host, RelativeLayout layout, c view) {
        this.host = host;
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void run() {
        // No placement rules are added to these RelativeLayout params, so the child sits at the
        // layout's top-left corner.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(view, rp);
    }
}
