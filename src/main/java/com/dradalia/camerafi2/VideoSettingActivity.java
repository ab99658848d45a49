/*
 * Shows the stored resolution and encoding level as checked radios and saves the newly checked one
 * on each change. Two pairs of parallel arrays map each radio to its stored value, with a view and
 * its value sharing an index.
 */
package com.dradalia.camerafi2;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import unnamed.AppConfig;
import unnamed.LiveBaseActivity;

/**
 * The video settings that AppConfig stores: the resolution and the encoding level. Opened from SettingActivity.
 */
public class VideoSettingActivity extends LiveBaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * RESOLUTION_VIEWS[i] stands for RESOLUTIONS[i] and LEVEL_VIEWS[i] for LEVELS[i]; adding an
     * option means changing both arrays of its pair together.
     */
    private static final int[] RESOLUTION_VIEWS = {R.id.radio360p, R.id.radio480p, R.id.radio720p, R.id.radio1080p};
    private static final String[] RESOLUTIONS = {AppConfig.RESOLUTION_360P, AppConfig.RESOLUTION_480P,
            AppConfig.RESOLUTION_720P, AppConfig.RESOLUTION_1080P};
    private static final int[] LEVEL_VIEWS = {R.id.radioEncodingHigh, R.id.radioEncodingMedium, R.id.radioEncodingLow};
    private static final String[] LEVELS = {AppConfig.ENCODING_LEVEL_HIGH, AppConfig.ENCODING_LEVEL_MEDIUM,
            AppConfig.ENCODING_LEVEL_LOW};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);
        setupActionBar();

        for (int i = 0; i < RESOLUTIONS.length; i++) {
            RadioButton radio = (RadioButton) findViewById(RESOLUTION_VIEWS[i]);
            // The radio is checked before its listener is set, so loading writes nothing back; a
            // stored value that matches no option leaves the whole group unchecked.
            radio.setChecked(RESOLUTIONS[i].equals(accountHelper.getResolution()));
            radio.setOnCheckedChangeListener(this);
        }
        for (int i = 0; i < LEVELS.length; i++) {
            RadioButton radio = (RadioButton) findViewById(LEVEL_VIEWS[i]);
            radio.setChecked(LEVELS[i].equals(accountHelper.getEncodingLevel()));
            radio.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // A radio being unchecked during a switch also arrives here; only the newly checked one is
        // saved.
        if (!checked) {
            return;
        }
        // Resolution ids and level ids are distinct, so at most one of the two loops writes.
        for (int i = 0; i < RESOLUTIONS.length; i++) {
            if (button.getId() == RESOLUTION_VIEWS[i]) {
                accountHelper.setResolution(RESOLUTIONS[i]);
            }
        }
        for (int i = 0; i < LEVELS.length; i++) {
            if (button.getId() == LEVEL_VIEWS[i]) {
                accountHelper.setEncodingLevel(LEVELS[i]);
            }
        }
    }
}
