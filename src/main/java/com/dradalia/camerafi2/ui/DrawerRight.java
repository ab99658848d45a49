/*
 * Builds the right-hand sliding drawer that lists overlay sources (image watermarks, text
 * overlays, plugin entries) beside fixed add, filter, plugin and theme buttons, and routes taps to
 * the shop, to add dialogs, or to the bottom drawer. init inflates the layout, wires click and
 * long-click handling, then fills one adapter list from the static watermark and text-overlay
 * managers and the saved filter choice. A long press sets an item's deletable or editable flags,
 * and the adapter then calls back onDeleteClicked or onEditClicked, which act on the source and
 * clear every flag. Buttons are located by tagKey and sources largely by tagValue, so list
 * positions can shift as items are inserted before their buttons. setLayouts must run before any
 * tap that reaches the bottom drawer or the text dialog.
 */
package com.dradalia.camerafi2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.shop.ShopActivity;
import com.dradalia.camerafi2.ui.layout.FilterLayout;

import java.util.ArrayList;

import unnamed.TransformCallback;
import unnamed.AudioLabels;
import unnamed.DrawerLeftAdapter;
import unnamed.DrawerLeftItem;
import unnamed.PlaybackListener;
import unnamed.BitmapSourceNode;
import unnamed.MainUiActivity;
import unnamed.FontSelectionHost;
import unnamed.TextStyle;
import unnamed.Flags;
import unnamed.AppConfig;
import unnamed.WatermarkDialog;
import unnamed.WatermarkListener;

public class DrawerRight extends LinearLayout implements DrawerLeftAdapter.OnItemActionListener {
	/**
	 * Kept for starting activities, building dialogs and, through casts to MainActivity, reaching
	 * UI-thread helpers; the cast requires this view to be created inside a MainActivity.
	 */
	private Context context; 
	private ListView drawerListView; 
	private ImageView handleButton; 
	/**
	 * Single source of truth for the list: every button and source row lives in its items list,
	 * and all index lookups below scan it.
	 */
	private DrawerLeftAdapter itemAdapter;
	private SlidingDrawer slidingDrawer; 
	private MainLayout mainLayout;
	/**
	 * Set only through setLayouts; click handling and deletes call into it, so it must be assigned
	 * before the user interacts.
	 */
	private DrawerBottom drawerBottom;
	private PlaybackListener mainInterface; 
	
	/**
	 * All three constructors store the context before init, because init's listeners and item
	 * building read the field.
	 */
	public DrawerRight(Context context) {
		super(context);
		this.context = context;
		init(context);
	}
	public DrawerRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}
	public DrawerRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	/**
	 * Order matters: the layout is inflated first so findViewById can resolve the handle, drawer
	 * and list, and the adapter is attached before items are added so the final
	 * notifyDataSetChanged shows them all.
	 */
	public void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context); 
		inflater.inflate(R.layout.drawer_right, this, true); 

		handleButton = (ImageView)findViewById(R.id.slideHandleButtonRight);

		slidingDrawer = (SlidingDrawer)findViewById(R.id.SlidingDrawerRight);
		// Open and close callbacks are registered but do nothing, so drawer movement has no side
		// effects here.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
			}

		});

		drawerListView = (ListView)findViewById(R.id.drawerRightListview); 		
		// Each tap is matched in turn against the image add button, the text add button, then the
		// filter, plugin and theme buttons; anything else is treated as a source row.
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                if (isImageButton(position))
                { 
                	// without any unlock, adding a source opens the shop
                	if (!AppConfig.isEmbeddedEdition && !AppConfig.isProEdition && !MainActivity.liveActive && !MainActivity.screenRecording && !MainActivity.usbCameraActive)
                    { 
                		Intent intent = new Intent(context, ShopActivity.class); 
                		context.startActivity(intent);  
                    }
                    else
                    { 

                    	// At most three watermarks: with three already added the toast appears
                    	// instead of the dialog.
                    	if (MainActivity.watermarkManager.getViewCount() < 3)
                    	{
                    		// The manager's listener is pointed at imageListener before the dialog
                    		// opens, so the chosen watermark becomes a new row once the manager
                    		// has added it.
                    		MainActivity.watermarkManager.setListener(imageListener); 
                        	WatermarkDialog dialog = new WatermarkDialog(context, android.R.style.Theme_Translucent_NoTitleBar, true, 0, false, false);  
                        	dialog.setListener(MainActivity.watermarkManager); 
                        	dialog.show();  
                    	} 
                    	else
                    	{
                    		Toast.makeText(context, context.getString(R.string.you_can_add_up_to_three), Toast.LENGTH_SHORT).show();
                    	}
                    }
                }
                else if (isTextButton(position))
                { 
                	// Same gate as the image button: with none of the unlock or active-session
                	// flags set, the shop opens instead of the text dialog.
                	if (!AppConfig.isEmbeddedEdition && !AppConfig.isProEdition && !MainActivity.liveActive && !MainActivity.screenRecording && !MainActivity.usbCameraActive)
                    {
                		Intent intent = new Intent(context, ShopActivity.class); 
                		context.startActivity(intent);   
                    }
                    else
                    {
                    	// Same three-item cap as watermarks, counted on the text-overlay manager.
                    	if (MainUiActivity.textOverlays.getViewCount() < 3)
                   	 	{
	                    	showTextDialog();
                   	 	} 
	                   	else
	                	{
	                		
	                		Toast.makeText(context, context.getString(R.string.you_can_add_up_to_three), Toast.LENGTH_SHORT).show();
	                	}
                    }
                }
                else if (isPositionOf(position, "FILTER_BTN"))
                {
                    // Highlights the tapped row, then asks the bottom drawer to show the filter
                    // panel and opens it.
                    setItemBgColorSelected(position);

                    drawerBottom.showLayout(AudioLabels.FILTER, true, null, null, null); 
                    drawerBottom.openDrawer();
                }
                else if (isPositionOf(position, "PLUGIN_BTN"))
                {
                    setItemBgColorSelected(position);
                    drawerBottom.showLayout(AudioLabels.PLUGIN, true, null, null, null); 
                    drawerBottom.openDrawer();
                }
                else if (isPositionOf(position, "THEME_BTN"))
                {
                    setItemBgColorSelected(position);
                    drawerBottom.showLayout(AudioLabels.THEME, true, null, null, null); 
                    drawerBottom.openDrawer();

                }
                else 
                {
                    // Source rows: the row is highlighted, its kind is chosen from its tags, and
                    // the bottom drawer shows that kind's panel for this source.
                    setItemBgColorSelected(position);

                    DrawerLeftItem item = itemAdapter.getItems().get(position);
                    // Stays empty when none of the four kind checks match, and showLayout then
                    // receives an empty name.
                    String type = "";
                    if (isImageItem(position))
                    {
                        type = AudioLabels.IMAGE;
                    }
                    else if (isTextItem(position))
                    {
                    	type = AudioLabels.TEXT;
                    }
                    else if (isFilterItem(position))
                    {
                    	type = AudioLabels.chatOverlay;
                    }
                    else if (isThemeItem(position))
                    {
                    	type = AudioLabels.subtitle;
                    }
                    // Only status 0 passes true; statuses 1 and 2 both pass false.
                    if (item.switchStatus == 0)
                    {
                    	drawerBottom.showLayout(type, true, item.tagValue, item.nameValue, null); 
                    }
                    else
                    {
                    	drawerBottom.showLayout(type, false, item.tagValue, item.nameValue, null);  
                    }
                    drawerBottom.openDrawer();
                }
            }
        });
    // Long press puts a row into delete mode, and for text, theme-item and theme-button rows also
    // edit mode; the adapter is expected to show the matching controls.
    drawerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            if (isImageItem(position))
            {
                itemAdapter.getItems().get(position).deletable = true;
                itemAdapter.notifyDataSetChanged();
            }
            else if (position == indexOfButton("FILTER_BTN"))
            {
                // The filter button becomes deletable only while a filter is applied (status 0);
                // in the add state it ignores long presses.
                if (itemAdapter.getItems().get(position).switchStatus == 0)
                {
                    itemAdapter.getItems().get(position).deletable = true;
                    itemAdapter.notifyDataSetChanged();
                }
            }
            else if (isTextItem(position))
            {
                itemAdapter.getItems().get(position).deletable = true;
                itemAdapter.getItems().get(position).editable = true;
                itemAdapter.notifyDataSetChanged();
            }
            else if (isFilterItem(position))
            {
                itemAdapter.getItems().get(position).deletable = true;
                itemAdapter.notifyDataSetChanged();
            }
            else if (isThemeItem(position))
            {
                itemAdapter.getItems().get(position).deletable = true;
                itemAdapter.getItems().get(position).editable = true;
                itemAdapter.notifyDataSetChanged();
            }
            else if (position == indexOfButton("PLUGIN_BTN"))
            {
                if (itemAdapter.getItems().get(position).switchStatus == 0)
                {
                    itemAdapter.getItems().get(position).deletable = true;
                    itemAdapter.notifyDataSetChanged();
                }
            }
            else if (position == indexOfButton("THEME_BTN"))
            {
                // The theme button can be removed or edited only while the theme poll runs and no
                // stream is active.
                if (MainActivity.themePoll.isRunning() && !Flags.streaming)
                {
                    itemAdapter.getItems().get(position).deletable = true;
                    itemAdapter.getItems().get(position).editable = true;
                    itemAdapter.notifyDataSetChanged();
                }
            }

            // Reports the press as consumed only when this row ended up in delete mode; rows left
            // untouched return false.
            return itemAdapter.getItems().get(position).deletable;
        }
    });

    // The list starts empty; the fixed buttons are added first and overlay rows are then inserted
    // in front of them by index.
    itemAdapter = new DrawerLeftAdapter(context);
    itemAdapter.setItems(new ArrayList<DrawerLeftItem>());
    itemAdapter.setOnItemActionListener(this);
    drawerListView.setAdapter(itemAdapter); 
    
    DrawerLeftItem mainListItem = new DrawerLeftItem();
    // Status 2 marks a button in its add state, with the add-source icon.
    mainListItem.switchStatus = 2;
    mainListItem.nameKey = AudioLabels.IMAGE;
    mainListItem.tagKey = "IMAGE_BTN";
    mainListItem.backgroundRes = R.drawable.add_source_bg;
    mainListItem.iconRes = R.drawable.add_source_btn;
    itemAdapter.getItems().add(mainListItem);

    mainListItem = new DrawerLeftItem();
    mainListItem.switchStatus = 2;
    mainListItem.nameKey = AudioLabels.TEXT;
    mainListItem.tagKey = "TEXT_BTN";
    mainListItem.backgroundRes = R.drawable.add_source_bg;
    mainListItem.iconRes = R.drawable.add_source_btn;
    itemAdapter.getItems().add(mainListItem);
    
    mainListItem = new DrawerLeftItem();
    mainListItem.switchStatus = 2;
    mainListItem.nameKey = AudioLabels.FILTER;
    mainListItem.tagKey = "FILTER_BTN";
    mainListItem.backgroundRes = R.drawable.add_source_bg;
    mainListItem.iconRes = R.drawable.add_source_btn;
    itemAdapter.getItems().add(mainListItem);
    
    // The embedded edition gets no plugin or theme buttons, so indexOfButton returns -1 for them
    // there.
    if (!AppConfig.isEmbeddedEdition)  
    {
    	mainListItem = new DrawerLeftItem();
        mainListItem.switchStatus = 2;
        mainListItem.nameKey = AudioLabels.PLUGIN;
        mainListItem.tagKey = "PLUGIN_BTN";
        mainListItem.backgroundRes = R.drawable.add_source_bg;
        mainListItem.iconRes = R.drawable.add_source_btn;
        itemAdapter.getItems().add(mainListItem);
    	
    	mainListItem = new DrawerLeftItem();
        mainListItem.switchStatus = 2;
        mainListItem.nameKey = AudioLabels.THEME;
        mainListItem.tagKey = "THEME_BTN";
        mainListItem.backgroundRes = R.drawable.add_source_bg;
        mainListItem.iconRes = R.drawable.add_source_btn;
        itemAdapter.getItems().add(mainListItem);
    } 

    //Image Tag
    if (MainActivity.watermarkManager != null)
    {
    	// Watermark rows go at list indexes 0..count-1, ahead of IMAGE_BTN, so list index equals
    	// manager index for them at load time.
    	int count = MainActivity.watermarkManager.getViewCount();

    	for(int k = 0; k < count; k++)
    	{
    		DrawerLeftItem target = new DrawerLeftItem();
    		// A started overlay loads as visible (0), any other as hidden (1).
    		if(MainActivity.watermarkManager.getOverlay(k).isStarted())
    		{
    			target.switchStatus = 0;
    		}
    		else
    		{
    			target.switchStatus = 1;
    		}
    		target.nameKey = ""; 
    		// Both name and tag come from the view's tag; the tag later links this row back to its
    		// watermark.
    		target.nameValue = MainActivity.watermarkManager.getView(k).getTag().toString();
    		target.tagValue = (String) MainActivity.watermarkManager.getView(k).getTag();
    		target.tagKey = AudioLabels.IMAGE;
    		target.backgroundRes = R.drawable.add_source_bg;
    		target.iconRes = 0; 
    		target.icon = MainActivity.watermarkManager.getDrawable(k);

            itemAdapter.getItems().add(k, target);
    	}
    }

    //Text Tag
    if (MainUiActivity.textOverlays != null)
    {
        int length = MainUiActivity.textOverlays.getViewCount();

        // Text rows are inserted ahead of TEXT_BTN; e.g. with two watermarks TEXT_BTN sits at 3,
        // the first text row goes to 3 and pushes the button to 4, the next to 4, and so on.
        int position = indexOfButton("TEXT_BTN");
        for (int k = position; k < position + length; k++)
        {
            DrawerLeftItem target = new DrawerLeftItem();
            // Converts the list index back to the overlay's own index, starting at 0.
            int i = k - position;
            BitmapSourceNode node = MainUiActivity.textOverlays.getOverlay(i);
            if (node != null)
            {
                if(node.isStarted())
                {
                    target.switchStatus = 0;
                }
                else
                {
                    target.switchStatus = 1;
                }
                target.nameKey = "";

                // Text rows are labelled with the style's title, not the view tag; the tag is kept
                // separately in tagValue for lookups.
                final String origin = MainUiActivity.textOverlays.getInfo(i).getTitle();

                target.nameValue = origin;
                target.tagKey = AudioLabels.TEXT;
                target.tagValue = (String) MainUiActivity.textOverlays.getView(i).getTag();
                target.backgroundRes = R.drawable.add_source_bg;
                target.iconRes = 0;
                target.icon = MainUiActivity.textOverlays.getDrawable(i);

                itemAdapter.getItems().add(k, target);
            }

        }
    }


        // Restores the filter button to show the previously selected filter's name and thumbnail;
        // a name matching none of the listed filters leaves the button in its add state.
        if (FilterLayout.selectedFilter != null)
        {
            if (FilterLayout.selectedFilter.equals(FilterLayout.originalFilterName))
            {
                updateFilterButton(FilterLayout.originalFilterName, ContextCompat.getDrawable(context, R.drawable.filter_original));
            }
            else if (FilterLayout.selectedFilter.equals(FilterLayout.fisheyeFilterName))
            {
                updateFilterButton(FilterLayout.fisheyeFilterName, ContextCompat.getDrawable(context, R.drawable.filter_fisheye_thumb));
            }
            else if (FilterLayout.selectedFilter.equals(FilterLayout.embossFilterName))
            {
                updateFilterButton(FilterLayout.embossFilterName, ContextCompat.getDrawable(context, R.drawable.filter_emboss));
            }
            else if (FilterLayout.selectedFilter.equals(FilterLayout.mosaicFilterName))
            {
                updateFilterButton(FilterLayout.mosaicFilterName, ContextCompat.getDrawable(context, R.drawable.filter_mosaic));
            }
            else if (FilterLayout.selectedFilter.equals(FilterLayout.blurFilterName))
            {
                updateFilterButton(FilterLayout.blurFilterName, ContextCompat.getDrawable(context, R.drawable.filter_blur));
            }
            else if (FilterLayout.selectedFilter.equals(FilterLayout.monoFilterName))
            {
                updateFilterButton(FilterLayout.monoFilterName, ContextCompat.getDrawable(context, R.drawable.filter_mono));
            }
            else if (FilterLayout.selectedFilter.equals(FilterLayout.sepiaFilterName))
            {
                updateFilterButton(FilterLayout.sepiaFilterName, ContextCompat.getDrawable(context, R.drawable.filter_sepia));
            }
        } 

        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the row whose tagValue equals the tag and returns its display name.
     */
    public String getLabelByTag(Object tag)
    {
        int i = indexOfTag(tag);
        return itemAdapter.getItems().get(i).nameValue;
    }

    /**
     * Sets status 0 for visible and 1 for hidden; the adapter is not notified here, so the list
     * only redraws after a later notify call.
     */
    public void setItemStateByTag(boolean isVisible, Object tag)
    {
        int i = indexOfTag(tag);
        if (isVisible) {
            itemAdapter.getItems().get(i).switchStatus = 0;
        } else {
            itemAdapter.getItems().get(i).switchStatus = 1;
        }
    }

    private boolean isImageButton(int position)
    {
        int index = indexOfButton("IMAGE_BTN");
        if (position == index) return true;
        return false;
    }

    /**
     * Image rows are identified by tagKey, which every watermark row and imageListener row sets to
     * the IMAGE label.
     */
    private boolean isImageItem(int position)
    {
        DrawerLeftItem item = itemAdapter.getItems().get(position);
        if (AudioLabels.IMAGE.equals(item.tagKey))
            return true;
        return false;
    }

    private boolean isTextButton(int position)
    {
        int index = indexOfButton("TEXT_BTN");
        if (position == index) return true;
        return false;
    }

    private boolean isTextItem(int position)
    {
        DrawerLeftItem item = itemAdapter.getItems().get(position);
        if (AudioLabels.TEXT.equals(item.tagKey))
            return true;
        return false;
    }

    private boolean isPositionOf(int position, String buttonName)
    {
        int index = indexOfButton(buttonName);
        if (position == index) return true;
        return false;
    }

    /**
     * Chat-overlay rows are recognised by tagValue rather than tagKey, and the row's fields are
     * logged on every check.
     */
    private boolean isFilterItem(int position)
    { 
        DrawerLeftItem item = itemAdapter.getItems().get(position);
        Log.d("DrawerRightDebug", String.format("%s:%s:%s:%s",item.tagKey, item.tagValue, item.nameKey, item.nameValue));
        if (AudioLabels.chatOverlay.equals(item.tagValue))
            return true;
        return false;
    }

    private boolean isThemeItem(int position)
    {
        DrawerLeftItem item = itemAdapter.getItems().get(position);
        Log.d("DrawerRightDebug", String.format("%s:%s:%s:%s",item.tagKey, item.tagValue, item.nameKey, item.nameValue));
        if (AudioLabels.subtitle.equals(item.tagValue))
            return true;
        return false;
    }

    /**
     * Linear scan over tagKey returning the first match, or -1 when the button is absent (plugin
     * and theme in the embedded edition).
     */
    private int indexOfButton(String buttonName)
    { 
        for (int i = 0; i < itemAdapter.getCount(); i++)
        {
            String btnName = itemAdapter.getItems().get(i).tagKey;
            if (btnName.equals(buttonName))
                return i;
        }
        return -1;
    }

    /**
     * Linear scan over tagValue returning the first matching row, or -1.
     */
    private int indexOfTag(Object tag) {
        for (int i = 0; i < itemAdapter.getCount(); i++) {
            Object itemTag = itemAdapter.getItems().get(i).tagValue;
            if (itemTag.equals(tag)) return i;
        }
        return -1;
    }
    /* Interfaces */

    public interface ItemChangeListener {
        /**
         * Called after a new text overlay exists, so the new row can take its tag from the last
         * overlay view.
         */
        public void onTextItemAdded(String text, Drawable bitmap);

        /**
         * Replaces the row at a list position with new state, title, tag and icon.
         */
        public void onItemChanged(int index, int state, String itemTitle, String tag, Drawable drawable);
    }

    /**
     * Must be called before any click that opens the bottom drawer or the text dialog, since those
     * paths dereference both layouts.
     */
    public void setLayouts(MainLayout mainLayout, DrawerBottom drawerBottom) {
        this.mainLayout = mainLayout;
        this.drawerBottom = drawerBottom;
    }

    /**
     * Only stores the listener; no method in this class reads it.
     */
    public void setMainInterface(PlaybackListener mainInterface) {
        this.mainInterface = mainInterface;
    }

    public void openDrawer() { 
        slidingDrawer.open();
    }

    public void closeDrawer() {
        slidingDrawer.close();
    }

    public boolean isDrawerOpened() { 
        return slidingDrawer.isOpened();
    }

    /**
     * Called by the adapter when a row's delete control is tapped; the branch is chosen by row
     * kind, and flags are cleared and the bottom drawer refreshed after any branch, even if none
     * matched.
     */
    @Override
    public void onDeleteClicked(int position) throws Exception
    {
        DrawerLeftItem item = itemAdapter.getItems().get(position);
        if (isImageItem(position))
        {
            // List position and manager index can differ, so the watermark is found by tag before
            // removal and the row is removed afterwards by its list position.
            int realIndex = indexOfImageTag(item.tagValue);
            MainActivity.watermarkManager.removeWatermark(realIndex);
            itemAdapter.getItems().remove(position);
            itemAdapter.notifyDataSetChanged();
        }
        else if (isTextItem(position))
        {
            // E.g. with two watermarks, list position 3 is the first text row; its tag maps it
            // back to overlay index 0.
            int realIndex = indexOfTextTag(item.tagValue);
            MainUiActivity.textOverlays.removeView2(realIndex);
            itemAdapter.getItems().remove(position);
            itemAdapter.notifyDataSetChanged();
        }
        else if (position == indexOfButton("FILTER_BTN"))
        {
            // The filter button itself stays; it goes back to its add state and the bottom drawer
            // resets its filter.
            resetFilterButton();
            drawerBottom.resetFilter();
        }
        else if (isFilterItem(position))
        {
            // Remove Filter
             MainActivity.pluginState.getChatOverlayPlugin().setEnabled(false);
               MainActivity.pluginState.getChatOverlayPlugin().setAdded(false);
            // Pushing null clears the chat node's bitmap along with disabling the plugin.
            MainActivity.chatNode.pushBitmap(null);
            itemAdapter.getItems().remove(position);
            itemAdapter.notifyDataSetChanged();
        }
        else if (isThemeItem(position))
        {
            MainActivity.pluginState.getSubtitlePlugin().setEnabled(false);
            MainActivity.pluginState.getSubtitlePlugin().setAdded(false);
            itemAdapter.getItems().remove(position);
            itemAdapter.notifyDataSetChanged();
        }
        else if (position == indexOfButton("THEME_BTN"))
        {
            ((MainActivity)context).connectThemeNode(false);
            // The theme node is disconnected and the poll stopped before the button and
            // bottom-drawer theme panel are reset.
            MainActivity.themePoll.setRunning(false);

            ((MainActivity)context).runActionOnUi(10,  false);
            resetThemeButton();
            drawerBottom.clearThemeLayout();
        }
        clearItemFlags();
        drawerBottom.refreshLayout();
    }

    /**
     * Shows an applied filter on its button: status 0, the given title and a drawable icon with
     * iconRes cleared. The index > 0 guard skips the update when the button is missing; FILTER_BTN
     * is never first because IMAGE_BTN and TEXT_BTN precede it.
     */
    public void updateFilterButton(String title, Drawable iconDrawable)
    {
        int index = indexOfButton("FILTER_BTN");

        if (index > 0)
        {
            itemAdapter.getItems().get(index).switchStatus = 0;
            itemAdapter.getItems().get(index).nameKey = title;
            itemAdapter.getItems().get(index).iconRes = 0;
            itemAdapter.getItems().get(index).icon = iconDrawable;

            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as updateFilterButton, applied to the plugin button.
     */
    public void updatePluginButton(String title, Drawable iconDrawable)
    {
        int index = indexOfButton("PLUGIN_BTN");

        if (index > 0)
        {
            itemAdapter.getItems().get(index).switchStatus = 0;
            itemAdapter.getItems().get(index).nameKey = title;
            itemAdapter.getItems().get(index).iconRes = 0;
            itemAdapter.getItems().get(index).icon = iconDrawable;

            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as updateFilterButton, applied to the theme button.
     */
    public void updateThemeButton(String title, Drawable iconDrawable)
    {
        int index = indexOfButton("THEME_BTN");

        if (index > 0)
        {
            itemAdapter.getItems().get(index).switchStatus = 0;
            itemAdapter.getItems().get(index).nameKey = title;
            itemAdapter.getItems().get(index).iconRes = 0;
            itemAdapter.getItems().get(index).icon = iconDrawable;

            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the button exactly as init built it (status 2, FILTER label, add icon) and drops
     * its delete flag.
     */
    public void resetFilterButton()
    {
        int index = indexOfButton("FILTER_BTN");

        if (index > 0)
        {
            itemAdapter.getItems().get(index).switchStatus = 2;
            itemAdapter.getItems().get(index).nameKey = AudioLabels.FILTER;
            itemAdapter.getItems().get(index).iconRes = R.drawable.add_source_btn;
            itemAdapter.getItems().get(index).icon = null;
            itemAdapter.getItems().get(index).deletable = false;
            itemAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Like resetFilterButton, and also clears the edit flag set by a long press on the theme
     * button.
     */
    public void resetThemeButton()
    {
        int index = indexOfButton("THEME_BTN");

        if (index > 0)
        {
            itemAdapter.getItems().get(index).switchStatus = 2;
            itemAdapter.getItems().get(index).nameKey = AudioLabels.THEME;
            itemAdapter.getItems().get(index).iconRes = R.drawable.add_source_btn;
            itemAdapter.getItems().get(index).icon = null;
            itemAdapter.getItems().get(index).deletable = false;
            itemAdapter.getItems().get(index).editable = false;
            itemAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Inserts a plugin row directly before PLUGIN_BTN, hidden (status 1), with a resource icon.
     * Its tagValue joins the PLUGIN label and the class name, so each class name gives a different
     * tag.
     */
    public void addPluginButton(int id, String classname)
    {
        int idx = indexOfButton("PLUGIN_BTN");
        DrawerLeftItem newItem = new DrawerLeftItem();
        newItem.switchStatus = 1;
        newItem.nameValue = classname;
        newItem.tagKey = AudioLabels.PLUGIN;
        newItem.tagValue = newItem.tagKey + classname;
        newItem.backgroundRes = R.drawable.add_source_bg;
        newItem.iconRes = id;
        itemAdapter.getItems().add(idx, newItem);
        itemAdapter.notifyDataSetChanged();
    }
    /**
     * Posts the notify to the UI thread so callers on other threads can refresh the list; the
     * context must be a MainActivity.
     */
    public void notifyAdapterOnUiThread()
    {
        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Makes every row fully transparent and then highlights only the given one, so exactly one row
     * looks selected.
     */
    public void setItemBgColorSelected(int position)
    { 
        for (int i = 0; i < itemAdapter.getCount(); i++)
        {
            itemAdapter.getItems().get(i).backgroundColor = 0x00000000;
        }

        itemAdapter.getItems().get(position).backgroundColor = Color.parseColor("#e51a1a1e");

        notifyAdapterOnUiThread();
    }

    private void showTextDialog() {
        // New text: the dialog is shown with no style loaded and is bound to the main layout's
        // custom text container.
        FontSelectionHost dialog = new FontSelectionHost(context, android.R.style.Theme_Translucent_NoTitleBar, mainLayout.customTextContainer);
        dialog.setListener(dialogListener);
        dialog.show();
    }

    /**
     * Edit path: the dialog is preloaded with the overlay's style, overlay index and visibility
     * state, which come back to dialogListener for a replace.
     */
    private void showDialogFor(TextStyle style, int position, int state) {
        FontSelectionHost dialog = new FontSelectionHost(context, android.R.style.Theme_Translucent_NoTitleBar, mainLayout.customTextContainer);
        dialog.setListener(dialogListener);
        dialog.loadStyle(style, position, state);
        dialog.show();
    }

    /**
     * Clears delete and edit mode on every row; runs after each delete or edit so no row keeps
     * showing its controls.
     */
    public void clearItemFlags()
    {
        int count = itemAdapter.getCount();
        for (int i = 0; i < count; i++) {
            itemAdapter.getItems().get(i).deletable = false;
            itemAdapter.getItems().get(i).editable = false;
        }
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Maps an overlay index to a list position by comparing tags; the last match wins, and 0 is
     * returned when nothing matches.
     */
    public int indexOfTextItemAt(int index)
    {
        int realIndex = 0;

        for (int i = 0; i < itemAdapter.getCount(); i++) {
            if (itemAdapter.getItems().get(i).tagValue.equals(MainUiActivity.textOverlays.getView(index).getTag())) realIndex = i;
        }

        return realIndex;
    }

    /**
     * Reverse of indexOfTextItemAt: scans overlay views for the tag and returns the last matching
     * overlay index, or 0 when none matches.
     */
    public int indexOfTextTag(Object tag)
    {
        int realIndex = 0;

        Object obj;
        for(int i=0; i<MainUiActivity.textOverlays.getViewCount(); i++)
        {
            obj = MainUiActivity.textOverlays.getView(i).getTag();
            if(obj.equals(tag))
            {
                realIndex = i;
            }
        }
        return realIndex;
    }

    /**
     * Watermark counterpart of indexOfTextItemAt, with the same last-match and default-0 rules.
     */
    public int indexOfImageItemAt(int index)
    {
        int realIndex = 0;

        for (int i = 0; i < itemAdapter.getCount(); i++)
        {
            if (itemAdapter.getItems().get(i).tagValue.equals(MainActivity.watermarkManager.getView(index).getTag())) realIndex = i;
        }

        return realIndex;
    }

    /**
     * Watermark counterpart of indexOfTextTag, returning a manager index usable for
     * removeWatermark.
     */
    public int indexOfImageTag(Object tag)
    {
        int realIndex = 0;

        Object obj;
        for(int i=0; i<MainActivity.watermarkManager.getViewCount(); i++)
        {
            obj = MainActivity.watermarkManager.getView(i).getTag();
            if (obj.equals(tag))
            {
                realIndex = i;
            }
        }
        return realIndex;
    }

    /**
     * Called by the adapter's edit control; image rows have no edit action, and flags are cleared
     * whatever the row.
     */
    @Override
    public void onEditClicked(int position)
    { 
        DrawerLeftItem item = itemAdapter.getItems().get(position);
        if (isImageItem(position))
        {

        }
        else if (isTextItem(position))
        {
            // The row's tag is turned into the overlay index, which is passed on so the dialog's
            // result replaces that overlay instead of adding one.
            int realIndex = indexOfTextTag(item.tagValue); 
            TextStyle style = MainUiActivity.textOverlays.getInfo(realIndex);
            showDialogFor(style, realIndex, item.switchStatus);
        }
        else if (position == (indexOfButton("THEME_BTN")))
        {
            drawerBottom.getThemeLayout().openPoll();
        }

        clearItemFlags(); 
    }

    /**
     * Runs after the manager has added the watermark, so the newest view is at count - 1. With two
     * existing watermarks the new one is index 2 and is inserted at list index 2, right before
     * IMAGE_BTN, keeping list and manager indexes aligned.
     */
    public WatermarkListener imageListener = new WatermarkListener() {

        @Override
        public void onWatermarkSelected(String watermark, String itemTitle, double size,
                                        int position, Drawable drawable)
        {
            int pos = MainActivity.watermarkManager.getViewCount();
            int realIndex = pos - 1;
            DrawerLeftItem item = new DrawerLeftItem();
            item.switchStatus = 1; // 0 - visible, 1 - invisible, 2 -none
            item.nameKey = "";
            item.nameValue = itemTitle;
            item.tagKey = AudioLabels.IMAGE;
            item.tagValue = (String) MainActivity.watermarkManager.getView(realIndex).getTag();
            item.backgroundRes = R.drawable.add_source_bg; // selection background
            item.iconRes = 0;
            item.icon = MainActivity.watermarkManager.getDrawable(realIndex);
            itemAdapter.getItems().add(realIndex, item);
            itemAdapter.notifyDataSetChanged();
        }

    };



    /**
     * Receives text overlay additions and changes and mirrors them in the list.
     */
    public ItemChangeListener textListener = new ItemChangeListener()
    {
        @Override
        public void onTextItemAdded(String text, Drawable bitmap)
        {
            // The new overlay is the last view, so its tag is read at count - 1; the row goes
            // directly before TEXT_BTN, after all earlier text rows.
            int realIndex = MainUiActivity.textOverlays.getViewCount();
            DrawerLeftItem newTextItem = new DrawerLeftItem();
            newTextItem.switchStatus = 1;  // hidden or visible
            newTextItem.nameKey = "";
            newTextItem.nameValue = text;
            newTextItem.tagKey = AudioLabels.TEXT;
            newTextItem.tagValue = (String) MainUiActivity.textOverlays.getView(realIndex-1).getTag();
            newTextItem.backgroundRes = R.drawable.add_source_bg;   // selection background
            newTextItem.iconRes = 0;
            newTextItem.icon = bitmap;

            int pos = indexOfButton("TEXT_BTN");
            itemAdapter.getItems().add(pos, newTextItem);
            itemAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemChanged(int position, int state, String itemTitle, String tag, Drawable drawable)
        {
            DrawerLeftItem item = itemAdapter.getItems().get(position);
            item.switchStatus = state; // hidden or visible
            item.nameKey = "";
            item.nameValue = itemTitle;
            item.tagKey = AudioLabels.TEXT;
            item.tagValue = tag;
            item.backgroundRes = R.drawable.add_source_bg;   // selection background
            item.iconRes = 0;
            item.icon = drawable;
            itemAdapter.getItems().set(position, item);
            itemAdapter.notifyDataSetChanged();

            String name = drawerBottom.getlayoutName();
            if (AudioLabels.TEXT.equals(name))
            {
                if (state == 0)
                    drawerBottom.showLayout(name, true, tag, getLabelByTag(tag), null);
                else
                    drawerBottom.showLayout(name, false, tag, getLabelByTag(tag), null);
            }
        }
    };

    /**
     * A pos below zero adds a new overlay; any other pos replaces the overlay at that index with
     * the given state.
     */
    public FontSelectionHost.Listener dialogListener = new FontSelectionHost.Listener()
    {
        @Override
        public void onSourceSelected(TextStyle style, int pos, int state, TransformCallback source) {
            if (pos < 0)
            {
                MainUiActivity.textOverlays.addSourceView(style, source);
            }
            else {
                MainUiActivity.textOverlays.replaceWithSource(style, pos, state, source);
            }
        }

        @Override
        public void onBitmapSelected(TextStyle style, int pos, int state, Bitmap bitmap, String text)
        {
            if (pos < 0)
            {
                MainUiActivity.textOverlays.addBitmapView(style, bitmap, text);
            }
            else {
                MainUiActivity.textOverlays.replaceWithBitmap(style, pos, state, bitmap, text);
            }
        }
    };

}
