/*
 * On any click, calls the content view's static setControlsVisible to show the controls; the
 * clicked view is ignored.
 */
package unnamed;

import android.view.View;

import com.fsn.cauly.blackdragoncore.contents.BDRichVideoContentView;

public class ShowControlsClickListener implements View.OnClickListener {
    final BDRichVideoContentView contentView;

    public ShowControlsClickListener(BDRichVideoContentView view) {
        contentView = view;
    }

    @Override
    public void onClick(View view) {
        BDRichVideoContentView.setControlsVisible(this.contentView, true);
    }
}
