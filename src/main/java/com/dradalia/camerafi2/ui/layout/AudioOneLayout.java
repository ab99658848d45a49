/*
 * Builds an audio panel row from the same layout_audio resource, whose switch links or unlinks the
 * internal microphone through MainActivity instead of playing a stored source. Turning it on first
 * resets the drawer's sources and releases all playback, then links the mic; turning it off
 * unlinks it. The listener does nothing until setDrawerLeftItem has supplied an item, and
 * setDrawerLeft must be called before the switch is first turned on.
 */
package com.dradalia.camerafi2.ui.layout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.DrawerBottom;
import com.dradalia.camerafi2.ui.DrawerLeft;

import unnamed.AudioLabels;
import unnamed.DrawerLeftItem;

import static unnamed.Logger.getMethodName2;
import static unnamed.Logger.logDebug;
import static unnamed.Logger.logDebugFormat;
import static unnamed.Logger.logError;

/**
 * 1오디오 사운드 레이아웃 클래스
 */
public class AudioOneLayout extends LinearLayout implements View.OnClickListener {
    private TextView audioText, coupleVideoText;
    private SwitchButton audioSwitch;
    private ProgressBar audioInputVolumeBar;
    protected Context context = null;
    private DrawerLeft drawerLeft;
    private DrawerBottom drawerBottom;
    private DrawerLeftItem drawerLeftItem;

    public AudioOneLayout(Context context) {
        super(context);
        logDebug(getMethodName2());
        this.context = context;
        initView(context);
        logError(getMethodName2());
    }

    public AudioOneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        logDebug(getMethodName2());
        this.context = context;
        initView(context);
        logError(getMethodName2());
    }

    public AudioOneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Label is a constant plus the device model, for example the constant followed by "
        // (SM-G950F)". No method here changes it afterwards.
        audioText.setText(AudioLabels.MICROPHONE + " (" + Build.MODEL + ")");
        coupleVideoText = (TextView) findViewById(R.id.coupleVideoText);
        // The linked-video label is fixed to a constant, unlike AudioLayout, where it can be
        // cleared.
        coupleVideoText.setText(AudioLabels.CAMERA1);

        audioSwitch = (SwitchButton) findViewById(R.id.audioSwitch);
        audioSwitch.setThumbDrawableRes(R.drawable.switch_thumb);
        audioSwitch.setThumbSize((int) ((double) audioSwitch.getThumbWidth() * 0.9), (int) ((double) audioSwitch.getThumbHeight() * 0.9));
        audioSwitch.setBackColorRes(R.color.custom_track_color);
        audioSwitch.setThumbRangeRatio(2f);
        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecking) {
                logDebug("audio1 " + getMethodName2());
                logDebugFormat("audio1 " + getMethodName2(), "isChecking:%s", isChecking);

                // Returns without touching the mic link, but the switch keeps its new position, so
                // the switch and the link can disagree.
                if (drawerLeftItem == null) {
                    logDebugFormat(getMethodName2(), "audio1 drawerLeftItem is null");
                    logError(getMethodName2());
                    return;
                }

                if (isChecking) {
                    // Stored playback is released before the internal mic is linked, so this path
                    // never leaves both running.
                    stopAudio();
                    logDebugFormat("audio1 " + getMethodName2(), "((MainActivity)mContext).LinkIntMic();");
                    ((MainActivity) AudioOneLayout.this.context).linkIntMic();
                } else {
                    ((MainActivity) AudioOneLayout.this.context).unlinkIntMic();
                }
                logError(getMethodName2());
            }
        });

        // Unlike AudioLayout, the volume bar is not hidden here; its visibility is whatever the
        // inflated layout gives it.
        audioInputVolumeBar = (ProgressBar) findViewById(R.id.audioInputVolumeBar);
        logError(getMethodName2());
    }

    /**
     * Uses setChecked, not setCheckedNoEvent, so a change made here reaches the listener above and
     * links or unlinks the mic just as a tap would.
     */
    public void setSwitch(final boolean isChecked) {
        logDebug("audio1 " + getMethodName2());
        if (audioSwitch != null)
            audioSwitch.setChecked(isChecked);
        logError("audio1 " + getMethodName2());
    }

    public void setProgressVolumeBar(final int volumePerRate) {
        if (audioInputVolumeBar != null)
            audioInputVolumeBar.setProgress(volumePerRate);
    }

    public void setDrawerLeft(DrawerLeft drawerLeft) {
        logDebug(getMethodName2());
        this.drawerLeft = drawerLeft;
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
     * drawerLeft must be set before the switch is turned on. The reset call is outside the try, so
     * a null field throws out of the listener.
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

    public void setDrawerLeftItem(DrawerLeftItem drawerLeftItem) {
        logDebug(getMethodName2());
        this.drawerLeftItem = drawerLeftItem;
        logError(getMethodName2());
    }
}
