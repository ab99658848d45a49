/*
 * Runnable that applies a mute flag fixed at construction to the video view's control view and
 * control state through applySound.
 */
package unnamed;

import com.fsn.cauly.blackdragoncore.contents.VideoControlView;

public class ToggleSoundRunnable implements Runnable {
    final VideoControlView videoView;
    final boolean muted;

    public ToggleSoundRunnable(VideoControlView view, boolean mute) {
        videoView = view;
        muted = mute;
    }

    @Override
    public void run() {
        this.videoView.applySound(this.videoView.controlView, this.videoView.controlState, this.muted);
    }

}
