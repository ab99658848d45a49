/*
 * Shows a panel of plugin buttons and turns a tap into registering that plugin: it marks the
 * plugin as added in MainActivity.pluginState and asks the DrawerRight to show a drawer button for
 * it. Chat overlay and subtitle taps add the plugin at once. The OK button applies any choice
 * queued in the two pending fields, then resets that button's background and refreshes the bottom
 * drawer. Both paths refuse a plugin already marked added and show a toast instead, and the chat
 * overlay also needs the activity's account to be authorized or ready. The hosting context must be
 * a MainActivity, and setDrawerRight must be called before any tap adds a plugin.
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
import com.dradalia.camerafi2.ui.DrawerRight;

public class PluginLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Kept so the click handlers can cast it to MainActivity; if the view is hosted in any other
     * context, those casts throw ClassCastException.
     */
    protected Context context = null;
    private DrawerRight drawerRight;
    private ImageView chatOverlayButton;
    private ImageView subtitleButton;
    private ImageView okButton;
    /**
     * Queued plugin choices for the OK button, where null means nothing is queued; applyPending
     * resets each one to null only after that plugin is added, so a refused item stays queued.
     */
    private String pendingChatOverlay = null;
    private String pendingSubtitle = null;

    /**
     * Public and static, so they can be read without an instance; every initView call rewrites
     * them from string resources, and they label the buttons added to the drawer.
     */
    public static String chatOverlayLabel = "";
    public static String subtitleLabel = "";

    public PluginLayout(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public PluginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public PluginLayout(Context context, AttributeSet attrs,
                        int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        // Inflates into this view itself (attach true), so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_plugin, this,
                true);

        chatOverlayButton = (ImageView) findViewById(R.id.plugin_chat_overlay_btn);
        chatOverlayButton.setOnClickListener(this);
        subtitleButton = (ImageView) findViewById(R.id.plugin_subtitle_btn);
        subtitleButton.setOnClickListener(this);
        okButton = (ImageView) findViewById(R.id.plugin_ok_btn);
        okButton.setOnClickListener(this);

        chatOverlayLabel = this.context.getString(R.string.chat_overlay);
        subtitleLabel = this.context.getString(R.string.subtitle);
    }

    /**
     * Clears both queued choices and removes the highlight from both buttons; a background
     * resource of 0 means none.
     */
    public void clearPending(){
        chatOverlayButton.setBackgroundResource(0);
        pendingChatOverlay = null;
        subtitleButton.setBackgroundResource(0);
        pendingSubtitle = null;
    }

    public void setDrawerRight(DrawerRight drawerRight) {
        this.drawerRight = drawerRight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plugin_chat_overlay_btn:
                addChatOverlay();
                break;
            case R.id.plugin_subtitle_btn:
                addSubtitle();
                break;
            case R.id.plugin_ok_btn:
                applyPending();
                break;
        }
    }

    private void addChatOverlay(){
        // The account check comes first, and then the isAdded flag stops a second tap from adding
        // a duplicate drawer button.
        if (((MainActivity)context).isAccountAuthorized() || ((MainActivity)context).isAccountReady()) {
            if (!MainActivity.pluginState.getChatOverlayPlugin().isAdded()) {
                MainActivity.pluginState.getChatOverlayPlugin().setAdded(true);
                drawerRight.addPluginButton(R.drawable.chat_overlay, chatOverlayLabel);
            } else {
                Toast.makeText(context, "The PLUGIN-Chat Overlay is already added.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "The PLUGIN-Chat Overlay is supported on facebook or youtube.", Toast.LENGTH_LONG).show();
        }
    }

    private void addSubtitle(){
        // Unlike the chat overlay, the subtitle needs no account check, only the isAdded guard
        // against duplicates.
        if(!MainActivity.pluginState.getSubtitlePlugin().isAdded()) {
            MainActivity.pluginState.getSubtitlePlugin().setAdded(true);
            drawerRight.addPluginButton(R.drawable.subtitle, subtitleLabel);
        } else {
            Toast.makeText(context, "The PLUGIN-Subtitle is already added.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the two queued plugins independently, so if the chat overlay is refused, the
     * subtitle can still be applied in the same tap; each success clears its own pending field and
     * background and refreshes the bottom drawer.
     */
    private void applyPending(){
        if(pendingChatOverlay != null){
            if(((MainActivity)context).isAccountAuthorized() || ((MainActivity)context).isAccountReady()) {
                if (!MainActivity.pluginState.getChatOverlayPlugin().isAdded()) {
                    MainActivity.pluginState.getChatOverlayPlugin().setAdded(true);
                    drawerRight.addPluginButton(R.drawable.chat_overlay, chatOverlayLabel);
                    pendingChatOverlay = null;
                    chatOverlayButton.setBackgroundResource(0);
                    ((MainActivity) context).mainLayout.getDrawerBottom().refreshLayout();
                } else {
                    Toast.makeText(context, "The PLUGIN-Chat Overlay is already added.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "The PLUGIN-Chat Overlay is supported on facebook or youtube.", Toast.LENGTH_LONG).show();
            }
        }

        if(pendingSubtitle != null){
            if(!MainActivity.pluginState.getSubtitlePlugin().isAdded()) {
                MainActivity.pluginState.getSubtitlePlugin().setAdded(true);
                drawerRight.addPluginButton(R.drawable.subtitle, subtitleLabel);
                pendingSubtitle = null;
                subtitleButton.setBackgroundResource(0);
                ((MainActivity) context).mainLayout.getDrawerBottom().refreshLayout();
            } else {
                Toast.makeText(context, "The PLUGIN-Subtitle is already added.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
