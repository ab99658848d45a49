/*
 * Runnable that hides the content view's control panel when it runs, and does nothing if there is
 * no panel.
 */
package unnamed;

import com.fsn.cauly.blackdragoncore.contents.BDRichVideoContentView;

public class HideControlsRunnable implements Runnable {
    final BDRichVideoContentView contentView;

    public HideControlsRunnable(BDRichVideoContentView view) {
        contentView = view;
    }

    @Override
    public void run() {
        if (this.contentView.controlPanel != null) {
            this.contentView.controlPanel.setVisible(false);
        }
    }
}
