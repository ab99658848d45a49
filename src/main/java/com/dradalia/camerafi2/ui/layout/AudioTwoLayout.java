/*
 * Builds an audio panel row from layout_audio for an external input labelled with a USB device
 * name, and ties its switch to linking the external mic through MainActivity. Turning the switch
 * on resets the drawer's sources and releases all playback, then calls linkExtMic; turning it off
 * calls unlinkExtMic(false). As in AudioOneLayout, the listener does nothing until
 * setDrawerLeftItem supplies an item, and drawerLeft must be set before the first switch-on.
 * setTextAudio and setTextVideo both rewrite the same label.
 */
package com.dradalia.camerafi2.ui.layout;

import android.content.Context;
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
 * 2오디오 사운드 레이아웃 클래스
 */
public class AudioTwoLayout extends LinearLayout implements View.OnClickListener {
    private TextView audioText, coupleVideoText;
    private SwitchButton audioSwitch;
    private ProgressBar audioInputVolumeBar;
    protected Context context = null;
    private DrawerLeft drawerLeft;
    private DrawerBottom drawerBottom;
    private DrawerLeftItem drawerLeftItem;

    public AudioTwoLayout(Context context) {
        super(context);
        logDebug(getMethodName2());
        this.context = context;
        initView(context);
        logError(getMethodName2());
    }

    public AudioTwoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        logDebug(getMethodName2());
        this.context = context;
        initView(context);
        logError(getMethodName2());
    }

    public AudioTwoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The device name is read once, here. A later change to AudioLabels.usbDeviceName appears
        // only after setTextAudio or setTextVideo is called.
        audioText.setText(AudioLabels.LINK_IN + " (" + AudioLabels.usbDeviceName + ")");
        coupleVideoText = (TextView) findViewById(R.id.coupleVideoText);
        // The linked-video label is set once to a constant and never changed by this class.
        coupleVideoText.setText(AudioLabels.CAMERA2);

        audioSwitch = (SwitchButton) findViewById(R.id.audioSwitch);
        audioSwitch.setThumbDrawableRes(R.drawable.switch_thumb);
        audioSwitch.setThumbSize((int) ((double) audioSwitch.getThumbWidth() * 0.9), (int) ((double) audioSwitch.getThumbHeight() * 0.9));
        audioSwitch.setBackColorRes(R.color.custom_track_color);
        audioSwitch.setThumbRangeRatio(2f);
        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecking) {
                logDebug("audio2 " + getMethodName2());
                logDebugFormat("audio2 " + getMethodName2(), "isChecking:%s", isChecking);

                // Returns without touching the external link, leaving the switch in its new
                // position.
                if (drawerLeftItem == null) {
                    logDebugFormat(getMethodName2(), "audio2 drawerLeftItem is null");
                    logError(getMethodName2());
                    return;
                }

                if (isChecking) {
                    // Stored playback is released before the external input is linked.
                    stopAudio();
                    ((MainActivity) AudioTwoLayout.this.context).linkExtMic();
                } else {
                    ((MainActivity) AudioTwoLayout.this.context).unlinkExtMic(false);
                }
                logError(getMethodName2());
            }
        });

        audioInputVolumeBar = (ProgressBar) findViewById(R.id.audioInputVolumeBar);
        logError(getMethodName2());
    }

    /**
     * setChecked runs the listener when the state changes, so calling this links or unlinks the
     * external mic just as a tap would.
     */
    public void setSwitch(final boolean isChecked) {
        logDebug(getMethodName2());
        if (audioSwitch != null)
            audioSwitch.setChecked(isChecked);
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
        // Writes the same label that setTextVideo writes.
        if (audioText != null)
            audioText.setText(strName);
        logError(getMethodName2());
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
     * 오디오 TextView 데이터 변경
     *
     * @param data 표시할 텍스트
     */
    public void setTextVideo(String data) {
        logDebug(getMethodName2());
        // audioText is set by initView, which every constructor calls before returning.
        audioText.setText(data);
        logError(getMethodName2());
    }

    private void stopAudio() {
        logDebug(getMethodName2());
        // drawerLeft must be set before the switch is turned on; this call sits outside the try.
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
