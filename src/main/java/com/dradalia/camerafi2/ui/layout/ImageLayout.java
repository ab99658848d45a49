/*
 * One drawer row for a user image overlay: a label plus a switch that adds or removes that image
 * through MainActivity.watermarkManager. The row does not know its own position. It passes its tag
 * to DrawerRight to get the index, and it reports the new on/off state back so the drawer's list
 * stays in sync. setTag2 and setDrawerRight must be called before the switch is toggled.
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

public class ImageLayout extends LinearLayout implements
		View.OnClickListener {
	
	private TextView textView;
	/**
	 * Opaque key that DrawerRight uses to find this row's item, both for the overlay index and for
	 * storing the on/off state.
	 */
	private Object tag;
	private SwitchButton switchButton;
	private DrawerRight drawerRight;

	public ImageLayout(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public ImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	public ImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	/**
	 * Assigned in each constructor after this null initializer has run.
	 */
	protected Context context = null;

	public void initViews(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.layout_image, this, true);
			
			textView = (TextView) findViewById(R.id.imageText);
			switchButton = (SwitchButton) findViewById(R.id.imageSwitch);
			switchButton.setThumbDrawableRes(R.drawable.switch_thumb);
			// Shrinks the thumb to 90% of its size; for example, a 40x40 thumb becomes 36x36 after
			// the int casts.
			switchButton.setThumbSize(
					(int) (switchButton.getThumbWidth() * 0.9 ),
					(int) (switchButton.getThumbHeight() * 0.9));
			switchButton.setBackColorRes(R.color.custom_track_color);

	        switchButton.setThumbRangeRatio(2f);

			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// The index is looked up again on each toggle, so it follows the row even if
					// the drawer's list has been reordered.
					int userIndex = drawerRight.indexOfImageTag(tag);

					if(isChecked) {
						try {
							// If creating the overlay throws, setItemStateByTag is skipped, so the
							// drawer's stored state stays off even though the switch shows on.
							MainActivity.watermarkManager.createOverlay(userIndex);
							drawerRight.setItemStateByTag(true, tag);
						} catch (Exception e) {
							Log.d("bmw", "linkUserWatermark Exception: " + e);
							e.printStackTrace();
						}
					} else {
						try {
							MainActivity.watermarkManager.removeOverlay(userIndex);							
							drawerRight.setItemStateByTag(false, tag);
						} catch (Exception e) {
							Log.d("bmw", "unlinkUserWatermark Exception: " + e);
							e.printStackTrace();
						}
					}
					// Called after either branch, even when that branch threw, so the drawer list
					// is redrawn each time.
					drawerRight.notifyAdapterOnUiThread();
				}
			});

	}
	public void setText(String text) {
		textView.setText(text);
	}
	
	public void setSwitch(boolean isChecked) {
		// Sets the switch without running the listener, so binding a stored state to this row does
		// not create or remove an overlay a second time.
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
