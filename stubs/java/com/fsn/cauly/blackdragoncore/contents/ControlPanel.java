/* Stand-in for the Cauly ad SDK's ControlPanel (not served): the control bar of a rich video ad, with its images. */
package com.fsn.cauly.blackdragoncore.contents;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.fsn.cauly.blackdragoncore.utils.ZipAssetReader;
import com.fsn.cauly.common.AdInfo;
import com.fsn.cauly.common.AdItem;

import java.util.zip.ZipFile;

public class ControlPanel extends AdContentView {
    public Bitmap leftBackground;
    public Bitmap rightBackground;
    public Bitmap frame;
    public Drawable overlay;
    public Drawable gradient;
    public boolean hasCustomBackground;
    public final Layout layout;
    private boolean playing;

    public static class Layout {
        public final float scale;

        public Layout(float scale) {
            this.scale = scale;
        }
    }

    public ControlPanel(AdInfo adInfo, AdItem item, Layout layout) {
        super(adInfo, item);
        this.layout = layout;
    }

    /** The ad's own left background, if the APK has one. */
    public Bitmap findBackground(ZipFile zip) {
        return ZipAssetReader.readBitmap(zip, "assets/b_left_" + item.tag + ".png");
    }

    public Bitmap resizeBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void reset() {
        playing = true;
        invalidate();
    }

    public void update() {
        invalidate();
    }

    public void stop() {
        playing = false;
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }
}
