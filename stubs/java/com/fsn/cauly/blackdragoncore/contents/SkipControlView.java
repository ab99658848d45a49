/* Stand-in for the Cauly ad SDK's SkipControlView (not served): the skip button of a video ad, with its images. */
package com.fsn.cauly.blackdragoncore.contents;

import android.graphics.Bitmap;

import com.fsn.cauly.common.AdInfo;
import com.fsn.cauly.common.AdItem;

public class SkipControlView extends AdContentView {
    public Bitmap shareXBitmap;
    public Bitmap shareBitmap;
    public Bitmap skipKorBitmap;
    public Bitmap skipBitmap;
    public final Bitmap[] numberBitmaps = new Bitmap[10];

    public SkipControlView(AdInfo adInfo, AdItem item) {
        super(adInfo, item);
    }
}
