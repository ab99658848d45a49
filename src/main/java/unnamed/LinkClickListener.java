/*
 * On click, passes the captured ad item's tag and payload to the content view's static dispatch,
 * the same call ButtonClickListener makes; the clicked view is ignored.
 */
package unnamed;

import android.view.View;

import com.fsn.cauly.common.AdItem;
import com.fsn.cauly.blackdragoncore.contents.BDRichVideoContentView;

public class LinkClickListener implements View.OnClickListener {
    final AdItem item;
    final BDRichVideoContentView contentView;

    public LinkClickListener(BDRichVideoContentView view, AdItem adItem) {
        contentView = view;
        item = adItem;
    }

    @Override
    public void onClick(View view) {
        BDRichVideoContentView.dispatch(this.contentView, this.item.tag, this.item.payload);
    }
}
