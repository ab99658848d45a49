/*
 * Shows a one-tab screen whose only tab hosts FileListFragment, under a custom action bar with a
 * text title and a back button that closes the activity. The folder to list is held in static
 * state set through setFolder, which also passes it to FolderStore.
 */
package com.dradalia.camerafi.file_list;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.FileListFragment;
import unnamed.FolderStore;

public class FileListActivity extends FragmentActivity {

	/**
	 * Static, so one value is shared by every instance for as long as the process lives.
	 */
	static  String currentFolder = "";

	/**
	 * Stores the path and passes the same value to FolderStore.applyFolder; null or empty paths
	 * are not checked.
	 */
	public static void setFolder(String folderPath){
		 currentFolder = folderPath;
		FolderStore.applyFolder(currentFolder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_file_list);
		
		setupActionBar();

		final FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
	     // setup must run before addTab, because the tab host needs the fragment manager and the
	     // container id to place each tab's fragment.
	     tabHost.setup(this, getSupportFragmentManager(), R.id.real_tabcontent);

	     // Adds one tab with tag "0", labelled with the csv string; FileListFragment is created
	     // with a null argument bundle.
	     tabHost.addTab(tabHost.newTabSpec("0")
             .setIndicator(getString(R.string.csv)),
               FileListFragment.class, null);

	     tabHost.setCurrentTab(0);

	}
	
	protected void setupActionBar() {
		// Without an action bar, neither the custom title nor the back button is set up.
		if(getActionBar() != null)
		{
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.actionbar_custom_layout);
			
			// These views come from the custom action bar layout just set, so the lookups must
			// come after setCustomView.
			ImageView titleImg = (ImageView)findViewById(R.id.actionBarTitleImg);
			titleImg.setVisibility(View.GONE);
			
			TextView titleText = (TextView)findViewById(R.id.actionBarTitleText);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(getString(R.string.csv_list_title));
			
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.actionBarBackBtn);
			layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					FileListActivity.this.finish();
				}
			});        
		}
	}
}
