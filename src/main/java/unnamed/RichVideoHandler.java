/*
 * Handler that maps message codes 0 to 6 to actions on a rich video content view's control panel
 * and web wrapper, run on the looper of the thread that created it. Each action is skipped when
 * the panel or wrapper it needs is null, and unknown codes reach only the default handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.fsn.cauly.blackdragoncore.contents.BDRichVideoContentView;

public class RichVideoHandler extends Handler {
    final BDRichVideoContentView contentView;

    public RichVideoHandler(BDRichVideoContentView view) {
        super();
        contentView = view;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0: // reset the control panel
                if (this.contentView.controlPanel != null) {
                    // After a reset the panel is hidden whenever buttonItems is non-empty; with no
                    // button items it stays as reset left it.
                    this.contentView.controlPanel.reset();
                    if (this.contentView.buttonItems != null && this.contentView.buttonItems.size() > 0) {
                        if (this.contentView.controlPanel != null)
                            this.contentView.controlPanel.setVisible(false);
                    }
                }
                break;
            case 1: // update the control panel
                if (this.contentView.controlPanel != null) {
                    this.contentView.controlPanel.update();
                }
                break;
            case 2: // stop the control panel
                if (this.contentView.controlPanel != null) {
                    this.contentView.controlPanel.stop();
                }
                break;
            case 3: // close the web wrapper
                if (this.contentView.webWrapper != null) {
                    this.contentView.webWrapper.close();
                }
                break;
            case 4: // show the control panel
                if (this.contentView.controlPanel != null) {
                    this.contentView.controlPanel.setVisible(true);
                }
                break;
            case 5: // keep updating every 100 ms while playing
                // Code 5 re-posts itself through the content view's handler every 100 ms, but only
                // while the panel reports playing. The update loop therefore ends on its own once
                // playback stops, and sending 5 again restarts it.
                if (this.contentView.controlPanel != null && contentView.controlPanel.isPlaying()) {
                    contentView.controlPanel.update();
                    contentView.handler.sendEmptyMessageDelayed(5, 100L);
                }
                break;
            case 6: // hide the control panel
                if (this.contentView.controlPanel != null) {
                    this.contentView.controlPanel.setVisible(false);
                }
                break;
        }
        super.handleMessage(message);
    }
}
