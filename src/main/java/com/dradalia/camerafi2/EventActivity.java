/*
 * Shows the event that IntroActivity.appConfig holds, with a button that opens the event's video
 * on YouTube and a button that closes the screen. Closing can record that the event stays hidden.
 * It also finishes IntroActivity if it is still alive, so both screens go away together.
 */
package com.dradalia.camerafi2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dradalia.camerafi2.intro.IntroActivity;

/**
 * The event that the update server announces (IntroActivity.appConfig: the event id and its video), shown at start
 * until the user asks not to see it again.
 */
public class EventActivity extends Activity implements View.OnClickListener {
    private CheckBox hideCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        hideCheck = (CheckBox) findViewById(R.id.checkBoxEventHide);
        View videoButton = findViewById(R.id.buttonEventVideo);
        // An empty video id hides the video button, so the video branch of onClick only runs when
        // there is an id.
        videoButton.setVisibility(IntroActivity.appConfig.getEventVideoId().equals("") ? View.GONE : View.VISIBLE);
        videoButton.setOnClickListener(this);
        findViewById(R.id.buttonEventClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonEventVideo) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + IntroActivity.appConfig.getEventVideoId())));
        } else if (v.getId() == R.id.buttonEventClose) {
            // The hide choice is stored only when the screen is closed, not when the box is
            // ticked.
            if (hideCheck.isChecked()) {
                IntroActivity.appConfig.markEventHidden(this);
            }
            if (IntroActivity.instance != null) {
                IntroActivity.instance.finish();
            }
            finish();
        }
    }
}
