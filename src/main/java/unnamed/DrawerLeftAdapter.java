/*
 * Fills the rows of a list from DrawerLeftItem entries. getView hands each row to bindView, which
 * inflates a row once and caches its child views in a ViewHolder stored as the row's tag. On every
 * call it rewrites the colours, switch image, centre size, icon and button visibility from the
 * item at that position. The delete and edit buttons use this adapter as their click listener:
 * bindView tags each button with its row position, and onClick reads that tag back to call the
 * OnItemActionListener. setItems must be called before the list asks for rows, because items
 * starts as null and getCount reads it directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalia.camerafi2.R;

import java.util.ArrayList;

/**
 * Adapter for the left drawer items.
 */

public class DrawerLeftAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Receives the row position of a tapped delete or edit button; onClick catches and prints
	 * exceptions thrown from either method.
	 */
	public interface OnItemActionListener {
		public void onDeleteClicked(int position) throws Exception;
		public void onEditClicked(int position);
	}

	/**
	 * Caches one row's child views so a recycled row skips findViewById; centerLayoutDefaultHeight
	 * records the centre height from the inflated layout so that rows resized for button tags can
	 * be restored later.
	 */
	public class ViewHolder {
		public FrameLayout layout;
		public TextView topText;
		public ImageView topImg;
		public FrameLayout centerLayout;
		public ImageView centerIcon;
		public ImageView deleteBtn;
		public ImageView editBtn;
		public int position;
		public int centerLayoutDefaultHeight;

		protected ViewHolder() {
			super();
			layout = null;
			topText = null;
			topImg = null;
			centerLayout = null;
			centerIcon = null;
			deleteBtn = null;
			editBtn = null;
		}
	}

	OnItemActionListener itemActionListener;
	protected Context context = null;
	protected LayoutInflater inflater = null;
	/**
	 * Held by reference, not copied, so clearItems empties the caller's own list as well.
	 */
	protected ArrayList<DrawerLeftItem> items = null;
	protected ImageDownloader imageCache = null;

	public DrawerLeftAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList<DrawerLeftItem> items) {
		this.items = items;
	}

	public ArrayList<DrawerLeftItem> getItems() {
		return this.items;
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an item's id changes when it moves in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	/**
	 * clear the items list
	 */
	public void clearItems() {
		// The list is emptied in place and observers are told, so a visible list redraws with no
		// rows.
		if (items != null) items.clear();
		notifyDataSetChanged();
	}

	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View root = null;
		DrawerLeftItem item = null;

		// A null convertView means there is no row to recycle, so one is inflated and its children
		// looked up once; otherwise the holder comes back from the tag set below.
		if (convertView == null)
		{
			root = (View) inflater.inflate(R.layout.drawer_left_item, null);

			holder = new ViewHolder();
			holder.position = position;
			holder.layout = (FrameLayout) root.findViewById(R.id.drawerLeftItemLayout);
			holder.topText = (TextView) root.findViewById(R.id.drawerLeftItemTopText);
			holder.topImg = (ImageView) root.findViewById(R.id.drawerLeftItemTopImg);
			holder.centerLayout = (FrameLayout) root.findViewById(R.id.drawerLeftItemCenterLayout);
			holder.centerLayoutDefaultHeight = holder.centerLayout.getLayoutParams().height;
			holder.centerIcon = (ImageView) root.findViewById(R.id.drawerLeftItemCenterIcon);
			holder.deleteBtn = (ImageView) root.findViewById(R.id.drawerLeftItemDeleteBtn);
			holder.editBtn = (ImageView) root.findViewById(R.id.drawerLeftItemEditBtn);
			root.setTag(holder);
		    
		} else {
			root = (View) convertView;
			holder = (ViewHolder) root.getTag();
		}
		
		// add click listener
		holder.deleteBtn.setOnClickListener(this);
		// Tags are set on every bind, not only at inflation, because a recycled row may now show a
		// different position and onClick reads the position from this tag.
		holder.deleteBtn.setTag(position);
		holder.editBtn.setOnClickListener(this);
		holder.editBtn.setTag(position);

		// get data from the list
		item = null;
        // A position past the end of the list is caught and logged; item stays null and the row
        // keeps whatever it last showed.
        try {
        	item = (DrawerLeftItem) getItem(position);
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}

		if (item != null) {
			// set background color
			holder.layout.setBackgroundColor(item.backgroundColor);
	
			// set top layout text
			holder.topText.setText(item.nameKey);
	
			// set top layout for the switch
			if (item.switchStatus == 0)
			{
				// Status 0 shows the text in a highlight colour with the on switch, 1 uses the
				// neutral colour with the off switch, 2 shows the text alone, and any other value
				// hides both.
				holder.topText.setTextColor(Color.parseColor("#f8ff81"));
				holder.topImg.setImageResource(R.drawable.switch_on);
				holder.topText.setVisibility(View.VISIBLE);
				holder.topImg.setVisibility(View.VISIBLE);
			} else if (item.switchStatus == 1)
			{
				holder.topText.setTextColor(Color.parseColor("#f3f2f2"));
				holder.topImg.setImageResource(R.drawable.switch_off);
				holder.topText.setVisibility(View.VISIBLE);
				holder.topImg.setVisibility(View.VISIBLE);
			} else if (item.switchStatus == 2)
			{
				holder.topText.setTextColor(Color.parseColor("#f3f2f2"));
				holder.topText.setVisibility(View.VISIBLE);
				holder.topImg.setVisibility(View.GONE);
			}
			else {
				holder.topText.setVisibility(View.GONE);
				holder.topImg.setVisibility(View.GONE);
			}
	
			// set center layout
			if (item.backgroundRes != 0) holder.centerLayout.setBackgroundResource(item.backgroundRes);
			else holder.centerLayout.setBackgroundColor(Color.parseColor("#00000000"));
			// Six button tags get a short centre strip of 7.5% of the preview width, e.g.
			// previewWidth 1080 gives (int)(1080 * 0.15 * 0.5) = 81 px. Other rows get the
			// inflated default back if an earlier bind changed it, since recycled rows keep their
			// old params.
			if (AudioLabels.firstButtonTag.equals(item.tagKey) || AudioLabels.secondButtonTag.equals(item.tagKey) || "FILTER_BTN".equals(item.tagKey) || "THEME_BTN".equals(item.tagKey) || AudioLabels.thirdButtonTag.equals(item.tagKey) || AudioLabels.fourthButtonTag.equals(item.tagKey)) {
				LinearLayout.LayoutParams centerLayoutParam = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
				centerLayoutParam.height = (int) ((double)DisplayConstants.previewWidth * 0.15 * 0.5);
				holder.centerLayout.setLayoutParams(centerLayoutParam);
			} else if (holder.centerLayout.getLayoutParams().height != holder.centerLayoutDefaultHeight) {
				LinearLayout.LayoutParams centerLayoutParam = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
				centerLayoutParam.height = holder.centerLayoutDefaultHeight;
				holder.centerLayout.setLayoutParams(centerLayoutParam);
			}
	
			// set the center layout icon
			if (item.icon == null) {
				// Without a drawable, the resource icon is drawn at its natural size; a supplied
				// drawable is stretched to fill the centre frame.
				FrameLayout.LayoutParams centerIconParam = (FrameLayout.LayoutParams) holder.centerIcon.getLayoutParams();
				centerIconParam.width = FrameLayout.LayoutParams.WRAP_CONTENT;
				centerIconParam.height = FrameLayout.LayoutParams.WRAP_CONTENT;
				holder.centerIcon.setLayoutParams(centerIconParam);
				holder.centerIcon.setImageResource(item.iconRes);
			} else {
				FrameLayout.LayoutParams centerIconParam = (FrameLayout.LayoutParams) holder.centerIcon.getLayoutParams();
				centerIconParam.width = FrameLayout.LayoutParams.MATCH_PARENT;
				centerIconParam.height = FrameLayout.LayoutParams.MATCH_PARENT;
				holder.centerIcon.setLayoutParams(centerIconParam);
				holder.centerIcon.setImageDrawable(item.icon);
			}
			
			// set the icons visibility
			if (item.deletable) holder.deleteBtn.setVisibility(View.VISIBLE);
			else holder.deleteBtn.setVisibility(View.GONE);
			if (item.editable) holder.editBtn.setVisibility(View.VISIBLE);
			else holder.editBtn.setVisibility(View.GONE);
		}
		return root;
	}


	public void setOnItemActionListener(OnItemActionListener l)
	{
		this.itemActionListener = l;
	}

	@Override
	public void onClick(View v) {
		// The position comes from the tag set in bindView, and the view id tells which button was
		// pressed; nothing happens if no listener is set.
		int pos = (Integer) v.getTag();
		if (itemActionListener != null)
		{
			if (v.getId() == R.id.drawerLeftItemDeleteBtn)
			{
				try {
					itemActionListener.onDeleteClicked(pos);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (v.getId() == R.id.drawerLeftItemEditBtn)
			{
				try {
					itemActionListener.onEditClicked(pos);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

}
