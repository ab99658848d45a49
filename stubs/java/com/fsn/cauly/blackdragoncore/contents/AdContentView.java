/* Stand-in for the Cauly ad SDK's AdContentView (not served): a view that shows one ad item. */
package com.fsn.cauly.blackdragoncore.contents;

import android.widget.FrameLayout;

import com.fsn.cauly.common.AdInfo;
import com.fsn.cauly.common.AdItem;

public class AdContentView extends FrameLayout {
    public final AdInfo adInfo;
    public AdItem item;

    public AdContentView(AdInfo adInfo, AdItem item) {
        super(adInfo.context);
        this.adInfo = adInfo;
        this.item = item;
    }
}
