/*
 * A drawer row for one custom text overlay, made of a label and a switch. Toggling the switch
 * links or unlinks the overlay in MainUiActivity.textOverlays and updates the DrawerRight item
 * that carries the same tag. The overlay index is not stored; it is looked up from the tag through
 * drawerRight on each toggle. setDrawerRight and setTag2 must be called before the user toggles
 * the switch.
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
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.DrawerRight;

import unnamed.MainUiActivity;

public class TextLayout extends LinearLayout implements View.OnClickListener {
    protected Context context = null;

    private TextView textView;
    private SwitchButton switchButton;
    private DrawerRight drawerRight;
    /**
     * Passed to indexOfTextTag and setItemStateByTag so the drawer can find this row's overlay.
     */
    private Object tagData;

    public TextLayout(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public TextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public TextLayout(Context context, AttributeSet attrs,
                      int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_text, this,
                true);

        textView = (TextView) findViewById(R.id.textText);

        switchButton = (SwitchButton) findViewById(R.id.textSwitch);
        switchButton.setThumbDrawableRes(R.drawable.switch_thumb);
        // Shrinks the thumb to 90% of its current size, truncated to int; for example, a 45 by 45
        // thumb becomes 40 by 40.
        switchButton.setThumbSize((int) (switchButton.getThumbWidth()*0.9), (int) (switchButton.getThumbHeight()*0.9));
        switchButton.setBackColorRes(R.color.custom_track_color);
        switchButton.setThumbRangeRatio(2.0f);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Read from the drawer at toggle time rather than cached, and also included in the
                // log message if linking or unlinking fails.
                int position = drawerRight.indexOfTextTag(tagData);

                if(isChecked) {
                    // If linkOverlay throws, setItemStateByTag is skipped, so the drawer item
                    // keeps its old state and the exception is only logged.
                    try {
                        MainUiActivity.textOverlays.linkOverlay(position);
                        drawerRight.setItemStateByTag(true, tagData);
                    } catch (Exception e) {
                        Log.d("bmw", "linkCustomText(" + position + ") Exception: " + e);
                        e.printStackTrace();
                    }
                }else{
                    try {
                        MainUiActivity.textOverlays.unlinkOverlay(position);
                        drawerRight.setItemStateByTag(false, tagData);
                    } catch (Exception e) {
                        Log.d("bmw", "unlinkCustomText(" + position + ") Exception: " + e);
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
        textView.setText(text);
    }

    public void setSwitch(boolean flag){
        // setCheckedNoEvent sets the switch without calling the listener, so showing saved state
        // does not link or unlink the overlay.
        switchButton.setCheckedNoEvent(flag);
    }

    public void setTag2(Object object) {this.tagData = object;}

    public void setDrawerRight(DrawerRight drawerRight) {
        this.drawerRight = drawerRight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
