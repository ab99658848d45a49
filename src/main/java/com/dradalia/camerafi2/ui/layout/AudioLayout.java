/*
 * Builds one row of the audio panel from layout_audio and ties its switch to playback of a stored
 * audio source held by MainActivity.playbackController. The host must pass in a DrawerLeft and a
 * DrawerLeftItem through the setters before the switch is used. The listener reads the item's tag
 * to find the source index, and the start and stop helpers update the drawer. Turning the switch
 * on unlinks both microphones, releases all playback and then plays this source; turning it off
 * releases only this source. A non-empty linked-video label blocks both actions.
 */
package com.dradalia.camerafi2.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.DrawerBottom;
import com.dradalia.camerafi2.ui.DrawerLeft;

import unnamed.DrawerLeftItem;

import static unnamed.Logger.getMethodName2;
import static unnamed.Logger.logDebug;
import static unnamed.Logger.logDebugFormat;
import static unnamed.Logger.logError;

/**
 * 오디오 사운드 레이아웃 클래스
 */
public class AudioLayout extends LinearLayout implements View.OnClickListener {
    private TextView audioText, coupleVideoText;
    private SwitchButton audioSwitch;
    private CheckBox checkBoxRepeat;
    private RelativeLayout coupleVideoRelativeLayout;
    private ProgressBar audioInputVolumeBar;
    /**
     * Kept for the MainActivity casts in the listener and in selectAudioEvent; those calls need
     * the hosting Context to be a MainActivity.
     */
    protected Context context = null;
    private DrawerLeft drawerLeft;
    private DrawerBottom drawerBottom;
    private DrawerLeftItem drawerLeftItem;

    public AudioLayout(Context context) {
        super(context);
        logDebug(getMethodName2());
        this.context = context;
        initView(context);
        logError(getMethodName2());
    }

    public AudioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        logDebug(getMethodName2());
        this.context = context;
        initView(context);
        logError(getMethodName2());
    }

    public AudioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logDebug(getMethodName2());
        this.context = context;
        initView(context);
        logError(getMethodName2());
    }

    /**
     * 화면 뷰 초기화
     *
     * @param context Context
     */
    public void initView(Context context) {
        logDebug(getMethodName2());
        LayoutInflater.from(context).inflate(R.layout.layout_audio, this, true);

        audioText = (TextView) findViewById(R.id.audioText);
        coupleVideoText = (TextView) findViewById(R.id.coupleVideoText);
        coupleVideoRelativeLayout = (RelativeLayout) findViewById(R.id.coupleVideoRelativeLayout);

        audioSwitch = (SwitchButton) findViewById(R.id.audioSwitch);
        audioSwitch.setThumbDrawableRes(R.drawable.switch_thumb);
        // Shrinks the thumb to 90 percent of its current size, truncating toward zero: a 25 by 20
        // pixel thumb becomes 22 by 18.
        audioSwitch.setThumbSize((int) ((double) audioSwitch.getThumbWidth() * 0.9), (int) ((double) audioSwitch.getThumbHeight() * 0.9));
        audioSwitch.setBackColorRes(R.color.custom_track_color);
        audioSwitch.setThumbRangeRatio(2f);
        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecking) {
                logDebug(getMethodName2());
                try {
                    String name1 = audioText.getText().toString();
                    // For "Mic (X)", indexOf gives 4 and substring(0, 3) yields "Mic". With no '('
                    // the end index is -2, so the call throws and the catch below ends the handler
                    // with nothing started or stopped.
                    name1 = name1.substring(0, name1.indexOf("(") - 1); //갤럭시 s8 (SM-G950F) -> 갤럭시 s8
                    // The drawer item's tag, not the label, is what playbackController indexes by.
                    // A null drawerLeftItem throws here and is caught by the same catch.
                    String name = drawerLeftItem.tagValue;//해쉬코드 가져오기
                    int indexAudioSource = MainActivity.playbackController.indexOfTag(name);
                    logDebugFormat(getMethodName2(), "name1:%s, hashCode:%s, indexAudioSource:%s", name1, name, indexAudioSource);

                    String coupleVideo = coupleVideoText.getText().toString();
                    logDebugFormat(getMethodName2(), "coupleVideo:%s", coupleVideo);
                    // An empty linked-video label, as left by setTextCoupleVideo(null), is the
                    // only case in which this row may start or stop playback.
                    if (coupleVideo.equals("")) {
                        if (isChecking) {
                            // Repeat is locked while the source is on; setSwitch applies the same
                            // rule when the state is set from outside.
                            checkBoxRepeat.setEnabled(false);
                            ((MainActivity) AudioLayout.this.context).unlinkIntMic();
                            ((MainActivity) AudioLayout.this.context).unlinkExtMic(false);
                            // Both mic links are dropped and every source is released before this
                            // one starts.
                            stopAudio();
                            // Read after stopAudio, so it uses whatever the user set while the
                            // switch was off.
                            boolean isRepeat = checkBoxRepeat.isChecked();
                            logDebugFormat(getMethodName2(), "checkBoxRepeat.isChecked():%s", isRepeat);
                            startAudioSource(name1, indexAudioSource, isRepeat);
                        } else { //내려오면
                            checkBoxRepeat.setEnabled(true);
                            // Releases only this source and unlocks the repeat checkbox; the mic
                            // links are not restored.
                            stopAudioSource(name1, indexAudioSource);
                        }
                    } else {  //연결된 비디오가 있으면 오디오 제어 불가
                        // Puts the switch back without running this listener again, then shows the
                        // cannot_control_audio toast.
                        audioSwitch.setCheckedNoEvent(!isChecking);
                        ((MainActivity) AudioLayout.this.context).showToast(AudioLayout.this.context, AudioLayout.this.context.getString(R.string.cannot_control_audio));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logError(getMethodName2());
            }
        });

        audioInputVolumeBar = (ProgressBar) findViewById(R.id.audioInputVolumeBar);

        checkBoxRepeat = (CheckBox) findViewById(R.id.checkBoxRepeat);

        RelativeLayout relativeLayoutAudioInputVolumeBar = (RelativeLayout) findViewById(R.id.relativeLayoutAudioInputVolumeBar);
        // The input volume bar is hidden at setup. setProgressVolumeBar still sets its progress,
        // but nothing in this class makes it visible.
        relativeLayoutAudioInputVolumeBar.setVisibility(View.GONE);
        logError(getMethodName2());
    }

    /**
     * Sets the switch without running its listener, so no audio starts or stops; only the repeat
     * checkbox is enabled or disabled to match.
     */
    public void setSwitch(final boolean isChecked) {
        logDebug(getMethodName2());
        logDebugFormat(getMethodName2(), "checked:%s", isChecked ? "true" : "false");
        audioSwitch.setCheckedNoEvent(isChecked);
        checkBoxRepeat.setEnabled(!isChecked);
        logError(getMethodName2());
    }

    public void setProgressVolumeBar(final int volumePerRate) {
        logDebug(getMethodName2());
        if (audioInputVolumeBar != null)
            audioInputVolumeBar.setProgress(volumePerRate);
        logError(getMethodName2());
    }

    public void setTextAudio(final String strName) {
        logDebug(getMethodName2());
        logDebugFormat(getMethodName2(), "text:%s", strName);
        if (audioText != null)
            audioText.setText(strName);
        logError(getMethodName2());
    }

    /**
     * Null hides the linked-video row and clears its text to "", which lets the switch control
     * playback again. Any non-null string, even "", shows the row and stores the text as given.
     */
    public void setTextCoupleVideo(final String strCoupleVideo) {
        logDebug(getMethodName2());
        if (strCoupleVideo == null) { //카메라 소스가 없으면
            if (coupleVideoRelativeLayout != null) {
                coupleVideoRelativeLayout.setVisibility(View.GONE);
            }
            if (coupleVideoText != null) {
                coupleVideoText.setText("");
            }
        } else { //카메라 소스가 있을떄
            if (coupleVideoRelativeLayout != null) {
                coupleVideoRelativeLayout.setVisibility(View.VISIBLE);
            }
            if (coupleVideoText != null) {
                coupleVideoText.setText(strCoupleVideo);
            }
        }
        logError(getMethodName2());
    }

    public void setDrawerLeft(DrawerLeft drawerLeft) {
        logDebug(getMethodName2());
        this.drawerLeft = drawerLeft;
        logError(getMethodName2());
    }

    public void setDrawerLeftItem(DrawerLeftItem drawerLeftItem) {
        logDebug(getMethodName2());
        this.drawerLeftItem = drawerLeftItem;
        logError(getMethodName2());
    }

    @Override
    public void onClick(View view) {
        logDebug(getMethodName2());
        switch (view.getId()) {
            default:
                break;
        }
        logError(getMethodName2());
    }

    /**
     * The drawer is marked first with the source on and its repeat flag, then play is called. If
     * play throws, the exception is only printed and the drawer keeps the new state.
     */
    private void startAudioSource(String name, int indexAudioSource, boolean isRepeat) {
        logDebug(getMethodName2());
        drawerLeft.updateSourceState(true, name);
        drawerLeft.updateSourceFlag(isRepeat, name);
        try {

            MainActivity.playbackController.play(indexAudioSource, 0, isRepeat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logError(getMethodName2());
    }

    /**
     * Marks the source off in the drawer, then releases just that one index.
     */
    private void stopAudioSource(String name, int indexAudioSource) {
        logDebug(getMethodName2());
        drawerLeft.updateSourceState(false, name);
        try {
            MainActivity.playbackController.releaseSource(indexAudioSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logError(getMethodName2());
    }

    /**
     * Resets every source in the drawer and releases all playback. drawerLeft must already be set,
     * because that call sits outside the try.
     */
    private void stopAudio() {
        logDebug(getMethodName2());
        drawerLeft.resetAudioSources();
        try {
            MainActivity.playbackController.releaseAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logError(getMethodName2());
    }

    /**
     * Starts the source whose display name is eventName1, replacing any earlier one, always
     * without repeat. The switch and the checkbox are left as they are. drawerLeft must be set and
     * the context must be a MainActivity, since nothing here catches a failure.
     */
    public void selectAudioEvent(String eventName1) {
        logDebug(getMethodName2());
        logDebugFormat(getMethodName2(), "eventName1:%s", eventName1);
        stopAudio();
        // The drawer maps the display name to the same tag the switch listener reads from
        // drawerLeftItem.
        String hashCode = drawerLeft.findSourceIdByName(eventName1);
        int indexAudioSource = MainActivity.playbackController.indexOfTag(hashCode);
        logDebugFormat(getMethodName2(), "hashCode:%s", hashCode);
        logDebugFormat(getMethodName2(), "indexAudioSource:%s", indexAudioSource);

        ((MainActivity) context).unlinkIntMic();
        ((MainActivity) context).unlinkExtMic(false);
        startAudioSource(eventName1, indexAudioSource, false);
        logError(getMethodName2());
    }

    public void setRepeat(boolean isRepeat) {
        logDebug(getMethodName2());
        logDebugFormat(getMethodName2(), "isRepeat:%s", isRepeat);
        checkBoxRepeat.setChecked(isRepeat);
        logError(getMethodName2());
    }

    public void setCheckBoxRepeatVisibility(int visibility) {
        checkBoxRepeat.setVisibility(visibility);
    }
}
