/*
 * One drawer row that turns the chat overlay plugin on or off and picks its text colour. Turning
 * it on enables the plugin and refreshes the watermark bitmap. It then shows either the chat list
 * or an empty-chat view, but only once a broadcast is live, complete or runs on the no-broadcast
 * path. Turning it off disables the plugin and clears the chat node's bitmap. The chosen colour is
 * kept in a static field shared by every instance.
 */
package com.dradalia.camerafi2.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.DrawerRight;
import com.dradalia.camerafi2.ui.customview.ColorPickerSeekBar;

public class PluginChatOverlayLayout extends LinearLayout implements
		View.OnClickListener {
	
	private TextView textView;
	private Object tag;
	private SwitchButton switchButton;
	private DrawerRight drawerRight;
	private TextView previewTextView;
	private ColorPickerSeekBar colorPicker;
	/**
	 * Static, so a later instance starts with the last colour picked; white until the picker is
	 * first moved.
	 */
	public static int textColor = Color.WHITE;

	public PluginChatOverlayLayout(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public PluginChatOverlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	public PluginChatOverlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	/**
	 * Assigned in each constructor after this null initializer has run; the listeners cast it to
	 * MainActivity.
	 */
	protected Context context = null;

	public void initViews(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.layout_plugin_chat_overlay, this, true);
			
			textView = (TextView) findViewById(R.id.plugin_chatOverlayText);
			switchButton = (SwitchButton) findViewById(R.id.plugin_chatOverlaySwitch);
			switchButton.setThumbDrawableRes(R.drawable.switch_thumb);
			switchButton.setThumbSize(
					(int) (switchButton.getThumbWidth() * 0.9 ),
					(int) (switchButton.getThumbHeight() * 0.9));
			switchButton.setBackColorRes(R.color.custom_track_color);

	        switchButton.setThumbRangeRatio(2f);

			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					Log.d("chatdbg", String.format("isChecking:"+isChecked));

					if(isChecked) {
						try {
							// The plugin is enabled before the watermark bitmap is refreshed, so
							// the refresh sees the new plugin state.
							MainActivity.pluginState.getChatOverlayPlugin().setEnabled(true);
							Log.d("chatdbg", String.format("setOnCheckedChangeListener 1"));
							((MainActivity) context).refreshWatermarkBitmap();
							Log.d("chatdbg", String.format("setOnCheckedChangeListener 2"));

							// Chat is only shown when the Facebook no-broadcast path applies or
							// the live stream has started or completed. Otherwise only the plugin
							// and bitmap change.
							if (((MainActivity) context).accountHelper.isFacebookWithoutBroadcast() || ((MainActivity) context).accountHelper.isLiveStartedOrComplete()) {
								// An empty chat list shows the empty-chat view instead of a blank
								// list.
								if (((MainActivity) context).sideLayout.getChatListview().getCount() == 0) {
									((MainActivity) context).sideLayout.showEmptyChat();
									Log.d("chatdbg", String.format("setOnCheckedChangeListener 3"));
								} else {
									((MainActivity) context).sideLayout.showChat();
									Log.d("chatdbg", String.format("setOnCheckedChangeListener 4"));
								}
							}

							drawerRight.setItemStateByTag(true, tag);
						} catch (Exception e) {
							Log.d("bmw", "linkUserWatermark Exception: " + e);
							e.printStackTrace();
						}
					} else {
						try {
							MainActivity.pluginState.getChatOverlayPlugin().setEnabled(false);

							// Hands the chat node a null bitmap once the plugin is off.
							MainActivity.chatNode.pushBitmap(null);

							// The chat layout is restored only when no USB camera is active and it
							// is currently INVISIBLE; a GONE or already visible layout is left
							// alone.
							if(!MainActivity.usbCameraActive && ((MainActivity) context).sideLayout.getChatLayout().getVisibility() == View.INVISIBLE) {
								((MainActivity) context).sideLayout.restoreChatLayout();
							}

							drawerRight.setItemStateByTag(false, tag);
						} catch (Exception e) {
							Log.d("bmw", "unlinkUserWatermark Exception: " + e);
							e.printStackTrace();
						}
					}

					// Called after both branches, even when one threw, so the drawer list redraws
					// each time.
					drawerRight.notifyAdapterOnUiThread();
				}
			});

			colorPicker = (ColorPickerSeekBar)findViewById(R.id.custom_text_font_colorpicker);
			// The picker starts at its maximum position, but textColor is not touched until the
			// user moves it.
			colorPicker.setProgress(colorPicker.getMax());
			colorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
				@Override
				public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
					// Every change stores the colour, but the preview is only repainted when the
					// drag ends.
					textColor = color;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					setColor(textColor);
				}
			});
		previewTextView = (TextView)findViewById(R.id.textViewA);
		// The preview starts with the shared colour, so it shows whatever an earlier instance last
		// picked.
		setColor(textColor);
	}

	public void setColor(int color){
		previewTextView.setTextColor(color);
	}

	public void setText(String text) {
		textView.setText(text);
	}
	
	public void setSwitch(boolean isChecked) {
		switchButton.setCheckedNoEvent(isChecked);
	}
	
	public void setTag2(Object tag){
		this.tag = tag;
	}
	
	public void setDrawerRight(DrawerRight drawerRight){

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
