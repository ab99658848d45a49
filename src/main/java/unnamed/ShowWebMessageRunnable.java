/*
 * Runnable that holds a tag and payload and, when it runs, passes them to the static dispatch of
 * the content view behind the given web interface, the same call the click listeners make.
 */
package unnamed;

import com.fsn.cauly.blackdragoncore.contents.BDRichVideoContentView;

public class ShowWebMessageRunnable implements Runnable {
    final String tag;
    final String payload;
    final BDRichVideoContentView.RichVideoWebInterface webInterface;

    public ShowWebMessageRunnable(BDRichVideoContentView.RichVideoWebInterface webInterface, String tag, String payload) {
        this.webInterface = webInterface;
        this.tag = tag;
        this.payload = payload;
    }

    @Override
    public void run() {
        BDRichVideoContentView.dispatch(this.webInterface.contentView, this.tag, this.payload);
    }

}
