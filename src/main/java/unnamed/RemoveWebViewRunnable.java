/*
 * Runnable that removes the web interface's web view from its content view, but only while that
 * view is one of the content view's direct children.
 */
package unnamed;

import com.fsn.cauly.blackdragoncore.contents.BDRichVideoContentView;

public class RemoveWebViewRunnable implements Runnable {
    final BDRichVideoContentView.RichVideoWebInterface webInterface;

    public RemoveWebViewRunnable(BDRichVideoContentView.RichVideoWebInterface webInterface) {
        this.webInterface = webInterface;
    }

    @Override
    public void run() {
        // The method returns right after the removal, because removing a child shifts the indices
        // the loop is walking.
        for (int i = 0; i < this.webInterface.contentView.getChildCount(); i++) {
            if (this.webInterface.contentView.getChildAt(i).equals(this.webInterface.webView)) {
                this.webInterface.contentView.removeView(this.webInterface.webView);
                return;
            }
        }
    }

}
