/* Stand-in for the Cauly ad SDK's VideoControlView (not served): the sound and link buttons over a video ad. */
package com.fsn.cauly.blackdragoncore.contents;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.fsn.cauly.blackdragoncore.controls.SoundAction;
import com.fsn.cauly.blackdragoncore.controls.as;
import com.fsn.cauly.common.AdInfo;
import com.fsn.cauly.common.AdItem;

public class VideoControlView extends AdContentView {
    public Bitmap soundOffBitmap;
    public Bitmap soundOnBitmap;
    public Drawable customButton;
    public Drawable background;
    public Drawable[] buttonDrawables;
    public final SoundController soundController;
    public final ImageView soundButton;
    public View controlView;
    public as controlState = as.Ready;

    /** The player's sound. */
    public interface SoundController {
        boolean isSoundOn();

        void setSoundAction(SoundAction action);
    }

    public VideoControlView(AdInfo adInfo, AdItem item, SoundController soundController) {
        super(adInfo, item);
        this.soundController = soundController;
        this.soundButton = new ImageView(getContext());
        addView(soundButton);
    }

    public void applySound(View controlView, as state, boolean muted) {
        soundController.setSoundAction(muted ? SoundAction.Turnoff : SoundAction.Turnon);
        soundButton.setImageBitmap(muted ? soundOffBitmap : soundOnBitmap);
    }
}
