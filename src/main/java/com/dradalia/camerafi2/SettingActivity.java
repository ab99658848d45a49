/*
 * onCreate loads each stored setting into its control before any listener is set, so loading
 * writes nothing back. After that, each change is written straight through accountHelper. The
 * floating-button box also messages the receiver passed in by screen mode. The single button opens
 * the video settings with the same "from" value.
 */
package com.dradalia.camerafi2;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import unnamed.ActivityLauncher;
import unnamed.AppConfig;
import unnamed.LiveBaseActivity;

/**
 * The app's settings that AppConfig stores: where recordings are saved, whether the chat goes into the broadcast,
 * the floating button of screen mode, and the way to the video settings. Opened from the camera screen ("from" 0)
 * or from screen mode ("from" 1, with the service's receiver, which is told when the floating button changes).
 */
public class SettingActivity extends LiveBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen.
     */
    public static SettingActivity instance;

    private int from;
    private ResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupActionBar();
        instance = this;

        from = getIntent().getIntExtra("from", 0);
        // Null when the intent carries no receiver, as when the screen is opened from the camera
        // screen.
        resultReceiver = getIntent().getParcelableExtra("KEY_RECEIVER");

        // Any stored location other than the external one checks the internal radio.
        boolean sdCard = accountHelper.getSaveLocation().equals(AppConfig.SAVE_LOCATION_EXT);
        ((RadioButton) findViewById(sdCard ? R.id.radioSaveSdCard : R.id.radioSaveInternal)).setChecked(true);
        ((CheckBox) findViewById(R.id.checkBoxIncludeChat)).setChecked(accountHelper.getIncludeChat() == 1);
        ((CheckBox) findViewById(R.id.checkBoxScreenFab)).setChecked(accountHelper.getScreenBroadcastFab() == 1);

        ((RadioButton) findViewById(R.id.radioSaveInternal)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radioSaveSdCard)).setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.checkBoxIncludeChat)).setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.checkBoxScreenFab)).setOnCheckedChangeListener(this);
        // onClick does not check which view was tapped, so this must stay the only view that uses
        // this click listener.
        findViewById(R.id.buttonVideoSettings).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Switching radios also fires for the button being unchecked; the checked test keeps only
        // the new choice.
        if (button.getId() == R.id.radioSaveInternal && checked) {
            accountHelper.setSaveLocation(AppConfig.SAVE_LOCATION_INT);
        } else if (button.getId() == R.id.radioSaveSdCard && checked) {
            accountHelper.setSaveLocation(AppConfig.SAVE_LOCATION_EXT);
        } else if (button.getId() == R.id.checkBoxIncludeChat) {
            // Flags are stored as 1 or 0, matching the == 1 reads in onCreate.
            accountHelper.setIncludeChat(checked ? 1 : 0);
        } else if (button.getId() == R.id.checkBoxScreenFab) {
            accountHelper.setScreenBroadcastFab(checked ? 1 : 0);
            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_MESSAGE", "setScreenFloatingActionButton");
                // Only the message key is sent; the receiver reads the new value from the stored
                // settings itself.
                resultReceiver.send(Activity.RESULT_OK, bundle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passing from on lets the video settings know which screen the user came from.
        ActivityLauncher.startVideoSettings(this, from);
    }
}
