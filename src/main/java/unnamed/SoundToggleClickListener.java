/*
 * Toggles sound on each click. It reads the current state from the sound controller, applies the
 * opposite action, swaps the button image and records a matching tracking event.
 */
package unnamed;

import android.view.View;

import com.fsn.cauly.common.EventTracker;
import com.fsn.cauly.blackdragoncore.contents.VideoControlView;
import com.fsn.cauly.blackdragoncore.controls.SoundAction;

public class SoundToggleClickListener implements View.OnClickListener {
    final VideoControlView videoView;

    public SoundToggleClickListener(VideoControlView view) {
        videoView = view;
    }

    @Override
    public void onClick(View view) {
        // The image and the event follow the new state: tapping while sound is on shows
        // soundOffBitmap and tracks soundbutton_off.
        if (this.videoView.soundController.isSoundOn()) {
            this.videoView.soundController.setSoundAction(SoundAction.Turnoff);
            this.videoView.soundButton.setImageBitmap(this.videoView.soundOffBitmap);
            EventTracker.track(this.videoView.adInfo, this.videoView.item, "soundbutton_off", null);
        } else {
            this.videoView.soundController.setSoundAction(SoundAction.Turnon);
            this.videoView.soundButton.setImageBitmap(this.videoView.soundOnBitmap);
            EventTracker.track(this.videoView.adInfo, this.videoView.item, "soundbutton_on", null);
        }
    }
}
