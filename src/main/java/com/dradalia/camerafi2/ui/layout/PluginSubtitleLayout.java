/*
 * A drawer row for the subtitle plugin, made of a text label and a switch. Toggling the switch
 * enables or disables the subtitle plugin in MainActivity.pluginState and updates the DrawerRight
 * item that matches the object given to setTag2. setSwitch changes the switch without running that
 * listener, so saved state can be shown without being written back. setDrawerRight and setTag2
 * must be called before the user toggles, because the listener uses both.
 */
package com.dradalia.camerafi2.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.DrawerRight;

public class PluginSubtitleLayout extends LinearLayout implements View.OnClickListener {
    protected Context context = null;

    private TextView subtitleText;
    private SwitchButton switchButton;
    private DrawerRight drawerRight;
    /**
     * Identifies this row's item in DrawerRight.setItemStateByTag; it is a separate field, not the
     * View tag.
     */
    private Object tagData;

    public PluginSubtitleLayout(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public PluginSubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public PluginSubtitleLayout(Context context, AttributeSet attrs,
                                int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_plugin_subtitle, this,
                true);

        subtitleText = (TextView) findViewById(R.id.plugin_subtitleText);

        switchButton = (SwitchButton) findViewById(R.id.plugin_subtitleSwitch);
        switchButton.setThumbDrawableRes(R.drawable.switch_thumb);
        // Shrinks the thumb to 90% of its current size, truncated to int; for example, a 45 by 45
        // thumb becomes 40 by 40.
        switchButton.setThumbSize((int) (switchButton.getThumbWidth()*0.9), (int) (switchButton.getThumbHeight()*0.9));
        switchButton.setBackColorRes(R.color.custom_track_color);
        switchButton.setThumbRangeRatio(2.0f);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                Log.d("tester1212", String.format("isChecking:" + isChecked));

                // The plugin flag and the drawer item are set in one try block, so if setEnabled
                // throws, the drawer item keeps its old state and the exception is only logged.
                if(isChecked) {
                    try {
                        MainActivity.pluginState.getSubtitlePlugin().setEnabled(true);

                        drawerRight.setItemStateByTag(true, tagData);
                    } catch (Exception e) {
                        Log.d("bmw", "linkUserWatermark Exception: " + e);
                        e.printStackTrace();
                    }
                }else{
                    try {
                        MainActivity.pluginState.getSubtitlePlugin().setEnabled(false);

                        drawerRight.setItemStateByTag(false, tagData);
                    } catch (Exception e) {
                        Log.d("bmw", "unlinkUserWatermark Exception: " + e);
                        e.printStackTrace();
                    }
                }

                // Runs after either branch, even when an exception was caught, so the drawer list
                // is redrawn on every toggle.
                drawerRight.notifyAdapterOnUiThread();
            }
        });
    }

    public void setText(String text){
        subtitleText.setText(text);
    }

    public void setSwitch(boolean flag){
        // setCheckedNoEvent sets the switch without calling the listener, so showing saved state
        // does not change the plugin state.
        switchButton.setCheckedNoEvent(flag);
    }

    public void setTag2(Object object) {this.tagData = object;}

    public void setDrawerRight(DrawerRight drawerRight) {
        this.drawerRight = drawerRight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
