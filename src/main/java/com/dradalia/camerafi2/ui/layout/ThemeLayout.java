/*
 * Shows a theme panel with a poll button. A tap opens a CustomVoteDialog when the account allows
 * polls and no broadcast is running; otherwise it shows a toast with the reason. The class also
 * keeps a filter string, which starts as null and becomes empty after resetFilter. The context
 * must be a MainActivity for the casts in openPoll.
 */
package com.dradalia.camerafi2.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

import unnamed.CustomVoteDialog;
import unnamed.Flags;
import unnamed.AppConfig;

public class ThemeLayout extends LinearLayout implements View.OnClickListener {
    protected Context context = null;

    private ImageView voteButton;

    /**
     * Null until resetFilter sets it to an empty string; getFilter returns whichever value is
     * current.
     */
    private String filter = null;

    /**
     * Public and static, so it can be read without an instance; each initView call rewrites it
     * from the string resource.
     */
    public static String pollLabel = "";

    public ThemeLayout(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ThemeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ThemeLayout(Context context, AttributeSet attrs,
                       int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_theme, this,
                true);

        voteButton = (ImageView) findViewById(R.id.theme_vote_btn);
        voteButton.setOnClickListener(this);

        pollLabel = this.context.getString(R.string.poll);
    }

    public void resetFilter(){
        voteButton.setBackgroundResource(0);
        filter = "";
    }

    public String getFilter(){
        return filter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.theme_vote_btn:
                openPoll();
                break;
        }
    }

    private void showThemeDialog(){
        // Opens the vote dialog in the platform's Holo light theme with no action bar.
        CustomVoteDialog cDialog = new CustomVoteDialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        cDialog.show();
    }

    // Polls work on Facebook, and on YouTube only when it is enabled in the config
    public void openPoll(){
        // && binds tighter than ||, so the test reads as authorized, or both ready and
        // youtubeEnabled; an authorized account passes whatever the config flag is.
        if (((MainActivity)context).isAccountAuthorized() || ((MainActivity)context).isAccountReady() &&  AppConfig.youtubeEnabled) {
            String message;
            // Editing is refused while Flags.streaming is true, even for an allowed account.
            if (!Flags.streaming) {
                showThemeDialog();
            } else {
                message = "You cannot edit while broadcasting.";
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        } else {
            // With youtubeEnabled false the message ends "on facebook."; with it true the message
            // ends "on facebook or youtube.".
            String message = String.format("The THEME-Poll is supported on facebook%s.", AppConfig.youtubeEnabled ? " or youtube" : "");
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
