/*
 * Shows image and video file lists as two tabs. Callers configure it through static fields that
 * setOptions fills before launch, and those values persist across later launches. setOptions also
 * writes the folder paths straight into the list fragments' static fields. onCreate builds the
 * tabs, selects initialTab and can append the save location to the title.
 */
package com.dradalia.camerafi2.file_list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.dradalia.camerafi2.R;

import unnamed.ImageListFragment;
import unnamed.VideoListFragment;

public class MediaFileListActivity extends FragmentActivity {

    public static int saveLocationType;
    public static boolean showLocationTitle;
    public static String folderName;
    public static int initialTab;

    /**
     * Must be called before the activity starts, since onCreate reads these statics and does not
     * read its intent.
     */
    public static void setOptions(final int saveLocation, String imagePath, String videoPath, boolean showTitle, String folderName, int initialTab) {
        saveLocationType = saveLocation;
        ImageListFragment.folderPath = imagePath;
        VideoListFragment.folderPath = videoPath;
        MediaFileListActivity.showLocationTitle = showTitle;
        MediaFileListActivity.folderName = folderName;
        MediaFileListActivity.initialTab = initialTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_file_list);

        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.real_tabcontent);

        tabHost.addTab(tabHost.newTabSpec("0").setIndicator(getString(R.string.image)), ImageListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator(getString(R.string.video)), VideoListFragment.class, null);


        // 0 selects the image tab and 1 the video tab, in the order they were added.
        tabHost.setCurrentTab(initialTab);

        if (showLocationTitle) {
            setTitleWithSaveLocation();
        }

    }

    private void setTitleWithSaveLocation() {
        // Appends the save-location label to the current title. saveLocationType 0 shows the
        // internal-storage label, and any other value shows the SD-card label, giving for example
        // "Title(label:value)".
        setTitle(String.format("%s(%s:%s)", getTitle().toString(), getResources().getString(R.string.save_location), saveLocationType == 0 ? getResources().getString(R.string.internal_storage) : getResources().getString(R.string.sd_card)));
    }
}
