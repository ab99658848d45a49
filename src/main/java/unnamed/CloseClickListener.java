/*
 * Closes the content view's web wrapper when the view is clicked, and does nothing if no wrapper
 * is set.
 */
package unnamed;

import android.view.View;

import com.fsn.cauly.blackdragoncore.contents.BDRichVideoContentView;

public class CloseClickListener implements View.OnClickListener {
    final BDRichVideoContentView contentView;

    public CloseClickListener(BDRichVideoContentView view) {
        contentView = view;
    }

    @Override
    public void onClick(View view) {
        if (this.contentView.webWrapper != null) {
            this.contentView.webWrapper.close();
        }
    }
}
