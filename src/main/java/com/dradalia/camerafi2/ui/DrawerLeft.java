/*
 * Builds and maintains the left sliding drawer's list of video and audio inputs. The list holds
 * fixed header, camera, microphone and add-button rows, plus one row per file source the user
 * adds, all as DrawerLeftItem objects in a single adapter list. Most public methods scan that list
 * by nameKey, tagKey or tagValue to flip on/off and PiP flags, count active rows or build name
 * lists for selection menus. Adding or deleting a source updates the list and the matching
 * MainActivity manager together: videoSourceManager for video, playbackController for audio,
 * joined by a hash-code string kept in tagValue. Taps open the bottom drawer through drawerBottom,
 * so setDrawerBottom must run before any row is tapped. List changes requested from other threads
 * go through the Handler field or runOnUiThread.
 */
package com.dradalia.camerafi2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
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

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseEncoder;
import unnamed.AudioFormat2;
import unnamed.AudioLabels;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DrawerLeftAdapter;
import unnamed.DrawerLeftItem;
import unnamed.EventNames;
import unnamed.FileSourceNode;
import unnamed.KeyRecord;
import unnamed.LiveNodeManager;
import unnamed.Logger;
import unnamed.PlaybackListener;
import unnamed.MicSource;
import unnamed.VideoItem;
import unnamed.VideoSourceDialog;
import unnamed.WatermarkDialog;
import unnamed.WatermarkListener;

/**
 * Acts as the adapter's item-action listener, so delete taps on a row come back to
 * onDeleteClicked.
 */
public class DrawerLeft extends LinearLayout implements DrawerLeftAdapter.OnItemActionListener {

    /**
     * Kept because several methods cast it to MainActivity (for runOnUiThread and isCameraReady)
     * or use it for toasts and starting the shop activity, so the view must be created with a
     * MainActivity context.
     */
    private Context context;
    private ImageView slideHandle;
    private SlidingDrawer slidingDrawer;
    private ListView listView;
    /**
     * Owns the only list of rows. Positions passed around this class are indexes into
     * adapter.getItems(), so they shift whenever a row is inserted or removed.
     */
    private DrawerLeftAdapter adapter;
    private TextureView textureView;
    /**
     * Set through setDrawerBottom; the click handler, onDeleteClicked and the message handler
     * dereference it without a null check.
     */
    private DrawerBottom drawerBottom;
    /**
     * Optional listener; the message handler checks it for null before each call.
     */
    private PlaybackListener mainInterface;

    /**
     * All three constructors store the context and call initView, so the row list is filled as
     * soon as the view exists.
     */
    public DrawerLeft(Context context) {
        super(context);

        Logger.logDebug(Logger.getMethodName2());

        this.context = context;

        initView(context);

        Logger.logError(Logger.getMethodName2());
    }

    public DrawerLeft(Context context, AttributeSet attrs) {
        super(context, attrs);

        Logger.logDebug(Logger.getMethodName2());

        this.context = context;

        initView(context);

        Logger.logError(Logger.getMethodName2());
    }

    public DrawerLeft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Logger.logDebug(Logger.getMethodName2());

        this.context = context;

        initView(context);

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Inflates the layout into this view, wires the list listeners and fills the rows in display
     * order: "VIDEO" header, CAMERA1, the video add button if supportsAddSource, "AUDIO" header,
     * MICROPHONE, and the audio add button if both add flags are set. The add buttons must already
     * be in the list before addSourcesFromManagers runs, because it finds them by tagKey and
     * inserts saved sources in front of them.
     */
    public void initView(Context context) {

        Logger.logDebug(Logger.getMethodName2());

        LayoutInflater.from(context).inflate(R.layout.drawer_left, this, true);

        slideHandle = (ImageView) findViewById(R.id.slideHandleButtonLeft);

        slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawerLeft);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
            }
        });

        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
            }
        });

        listView = (ListView) findViewById(R.id.drawerLeftListview);
        // Dispatches on the tapped row. Fixed names are compared against nameKey first, so
        // add-button rows, whose nameKey is exactly the VIDEO_SOURCE or AUDIO_SOURCE label, are
        // caught before the tagKey tests. User-added rows have a number appended to that label and
        // fall through to the tagKey branches.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Logger.logDebug(Logger.getMethodName2());

                // isAddButton ends up true exactly when the row's switchStatus is 0, the value the
                // counting methods treat as on; it is passed to drawerBottom.showLayout unchanged.
                boolean isAddButton = true;

                if (adapter.getItems().get(position).switchStatus == 0)
                    isAddButton = true;
                else
                    isAddButton = false;

                DrawerLeftItem drawerLeftItem = adapter.getItems().get(position);
                if (((DrawerLeftItem)parent.getItemAtPosition(position)).nameKey.equals(AudioLabels.CAMERA1)) {

                    // Highlights this row before the bottom drawer shows its settings, so the
                    // selected source stays marked while the panel is open.
                    setItemBgColorSelected(position);

                    drawerBottom.showLayout(AudioLabels.CAMERA1, isAddButton, null, null, drawerLeftItem);

                    drawerBottom.openDrawer();
                } else if (((DrawerLeftItem)parent.getItemAtPosition(position)).nameKey.equals(AudioLabels.CAMERA2)) {

                    setItemBgColorSelected(position);

                    drawerBottom.showLayout(AudioLabels.CAMERA2, isAddButton, null, null, drawerLeftItem);

                    drawerBottom.openDrawer();
                } else if (((DrawerLeftItem)parent.getItemAtPosition(position)).nameKey.equals(AudioLabels.MICROPHONE)) {

                    setItemBgColorSelected(position);

                    drawerBottom.showLayout(AudioLabels.MICROPHONE, isAddButton, null, null, drawerLeftItem);

                    drawerBottom.openDrawer();
                } else if (((DrawerLeftItem)parent.getItemAtPosition(position)).nameKey.equals(AudioLabels.LINK_IN)) {

                    setItemBgColorSelected(position);

                    drawerBottom.showLayout(AudioLabels.LINK_IN, isAddButton, null, null, drawerLeftItem);

                    drawerBottom.openDrawer();
                } else if (((DrawerLeftItem)parent.getItemAtPosition(position)).nameKey.equals(AudioLabels.VIDEO_SOURCE)) {
                    // The shop opens only when neither the full version nor the video-source
                    // unlock is present and none of live streaming, screen recording or the USB
                    // camera is active. If any of those three is active, the picker dialog opens
                    // even without the unlock.
                    if ((!AppConfig.isFullVersion && !AppConfig.isVideoSourceUnlocked)
                            && !MainActivity.liveActive && !MainActivity.screenRecording && !MainActivity.usbCameraActive)
                        openShop();
                    else
                        showTranslucentDialog();
                } else if (((DrawerLeftItem)parent.getItemAtPosition(position)).nameKey.equals(AudioLabels.AUDIO_SOURCE)) {
                    // Same test as the video branch but without a separate unlock flag, so only
                    // the full version or an active live, recording or USB camera session reaches
                    // the audio picker.
                    if ((!AppConfig.isFullVersion)
                            && !MainActivity.liveActive && !MainActivity.screenRecording && !MainActivity.usbCameraActive)
                        openShop();
                    else
                        showSettingsDialog();
                } else if (((DrawerLeftItem)parent.getItemAtPosition(position)).tagKey.equals(AudioLabels.VIDEO_SOURCE)) {

                    setItemBgColorSelected(position);

                    // nameKey is the generated label and nameValue the picked file name; both go
                    // to the bottom drawer so it can show and address this particular source.
                    String name1 = ((DrawerLeftItem)parent.getItemAtPosition(position)).nameKey;
                    String name2 = ((DrawerLeftItem)parent.getItemAtPosition(position)).nameValue;

                    Logger.logDebugFormat(Logger.getMethodName2(), "name1:%s, name2:%s", new Object[]{name1, name2});

                    drawerBottom.showLayout(AudioLabels.VIDEO_SOURCE, isAddButton, name1, name2, drawerLeftItem);

                    drawerBottom.openDrawer();
                } else if (((DrawerLeftItem)parent.getItemAtPosition(position)).tagKey.equals(AudioLabels.AUDIO_SOURCE)) {

                    setItemBgColorSelected(position);

                    String name1 = ((DrawerLeftItem)parent.getItemAtPosition(position)).nameKey;
                    String name2 = ((DrawerLeftItem)parent.getItemAtPosition(position)).nameValue;

                    Logger.logDebugFormat(Logger.getMethodName2(), "%s name1:%s, name2:%s, isOn:%s", new Object[]{AudioLabels.AUDIO_SOURCE, name1, name2, isAddButton ? "true" : "false"});

                    drawerBottom.showLayout(AudioLabels.AUDIO_SOURCE, isAddButton, name1, name2, drawerLeftItem);

                    drawerBottom.openDrawer();
                }

                Logger.logError(Logger.getMethodName2());
            }
        });
        // A long press arms deletion only on user-added video or audio rows, by setting deletable
        // and redrawing. The return value is that flag, so the long click is consumed, and no
        // ordinary click follows, only when the row is deletable.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                Logger.logDebug(Logger.getMethodName2());
                Logger.logDebugFormat(Logger.getMethodName2(), "position:%d", new Object[]{position});

                if (isRemovableVideoItem(position) || isRemovableAudioItem(position)) {
                    adapter.getItems().get(position).deletable = true;
                    adapter.notifyDataSetChanged();
                }

                Logger.logError(Logger.getMethodName2());

                return adapter.getItems().get(position).deletable;
            }
        });

        // An empty list is set before any row is added; all later code mutates this list in place
        // through getItems().
        adapter = new DrawerLeftAdapter(context);
        adapter.setItems(new ArrayList<DrawerLeftItem>());
        adapter.setOnItemActionListener(this);
        listView.setAdapter(adapter);

        DrawerLeftItem drawerLeftItem = new DrawerLeftItem();
        // Header rows get switchStatus 3 and no background. The on/off checks elsewhere compare
        // switchStatus with 0 or 1, so a header never counts as on or off.
        drawerLeftItem.switchStatus = 3;
        drawerLeftItem.nameKey = "VIDEO";
        drawerLeftItem.backgroundRes = 0;
        drawerLeftItem.iconRes = R.drawable.video_icon;
        adapter.getItems().add(drawerLeftItem);

        DrawerLeftItem drawerLeftItemCamera = new DrawerLeftItem();
        // The camera row starts on (0) only when the camera flag is set and either the full
        // version is present or MainActivity reports the camera ready. The cast to MainActivity is
        // evaluated only when isCameraOn is true and isFullVersion is false.
        if (AudioLabels.isCameraOn && (AppConfig.isFullVersion || ((MainActivity)this.context).isCameraReady()))
            drawerLeftItemCamera.switchStatus = 0;
        else
            drawerLeftItemCamera.switchStatus = 1;
        drawerLeftItemCamera.nameKey = AudioLabels.CAMERA1;
        drawerLeftItemCamera.backgroundRes = R.drawable.add_source_bg;
        drawerLeftItemCamera.iconRes = R.drawable.video_icon;
        // The row holds the same object as MainActivity.camera1ExtraState, so settings written
        // through the row are visible through the static field, and the reverse.
        drawerLeftItemCamera.extraState = MainActivity.camera1ExtraState;
        adapter.getItems().add(drawerLeftItemCamera);

        if (AppConfig.supportsAddSource) {
            DrawerLeftItem drawerLeftItemAddSource = new DrawerLeftItem();
            // Add-button rows use switchStatus 2 and the marker tagKey "VIDEO_BTN";
            // findButtonIndex looks for that tag to know where saved and newly picked video
            // sources are inserted.
            drawerLeftItemAddSource.switchStatus = 2;
            drawerLeftItemAddSource.nameKey = AudioLabels.VIDEO_SOURCE;
            drawerLeftItemAddSource.tagKey = "VIDEO_BTN";
            drawerLeftItemAddSource.backgroundRes = R.drawable.add_source_bg;
            drawerLeftItemAddSource.iconRes = R.drawable.add_source_btn;
            adapter.getItems().add(drawerLeftItemAddSource);
        }

        DrawerLeftItem drawerLeftItem1 = new DrawerLeftItem();
        drawerLeftItem1.switchStatus = 3;
        drawerLeftItem1.nameKey = "AUDIO";
        drawerLeftItem1.backgroundRes = 0;
        drawerLeftItem1.iconRes = R.drawable.audio_icon;
        adapter.getItems().add(drawerLeftItem1);

        DrawerLeftItem drawerLeftItemMicrophone = new DrawerLeftItem();
        // The microphone row mirrors AudioLabels.isMicrophoneOn the same way the camera row
        // mirrors isCameraOn: 0 when on, 1 otherwise.
        if (AudioLabels.isMicrophoneOn) {
            drawerLeftItemMicrophone.switchStatus = 0;

            MicSource sourceMode = LiveNodeManager.mic;
        }
        else
            drawerLeftItemMicrophone.switchStatus = 1;
        drawerLeftItemMicrophone.nameKey = AudioLabels.MICROPHONE;
        drawerLeftItemMicrophone.backgroundRes = R.drawable.add_source_bg;
        drawerLeftItemMicrophone.iconRes = R.drawable.audio_icon;
        adapter.getItems().add(drawerLeftItemMicrophone);

        if (AppConfig.supportsAddSource && AppConfig.supportsAudioSource) {

            DrawerLeftItem drawerLeftItemAddSource1 = new DrawerLeftItem();
            drawerLeftItemAddSource1.switchStatus = 2;
            drawerLeftItemAddSource1.nameKey = AudioLabels.AUDIO_SOURCE;
            // "AUDIO_BTN" marks the insertion point for audio sources, used by
            // addSourcesFromManagers and addAudioSource.
            drawerLeftItemAddSource1.tagKey = "AUDIO_BTN";
            drawerLeftItemAddSource1.backgroundRes = R.drawable.add_source_bg;
            drawerLeftItemAddSource1.iconRes = R.drawable.add_source_btn;
            adapter.getItems().add(drawerLeftItemAddSource1);
        }

        // Restores rows for sources the managers already hold, so recreating the drawer keeps
        // previously added files visible with their on/off state.
        addSourcesFromManagers();

        adapter.notifyDataSetChanged();

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Rebuilds one row per entry in each MainActivity manager, skipping a manager that is null.
     * Each row is inserted at buttonIndex + i, which keeps manager order and pushes the add button
     * down. With the button at index 3 and two sources, they land at 3 and 4 and the button moves
     * to 5.
     */
    private void addSourcesFromManagers() {

        Logger.logDebug(Logger.getMethodName2());

        if (MainActivity.videoSourceManager != null) {

            int countArrayListVideoSource = MainActivity.videoSourceManager.size();

            // Looked up once before the loop. Every insert happens in front of the button, so the
            // offset i1 keeps later rows in order without searching again.
            int btnIndex = findButtonIndex("VIDEO_BTN");

            Logger.logDebugFormat(Logger.getMethodName2(), "countArrayListVideoSource:%d, btnIndex:%d", new Object[]{countArrayListVideoSource, btnIndex});

            for(int i1 = 0; i1 < countArrayListVideoSource; i1 ++) {

                VideoItem videoItem = MainActivity.videoSourceManager.getSource(i1);

                DrawerLeftItem drawerLeftItem = new DrawerLeftItem();
                // A manager entry reporting active maps to switchStatus 0, otherwise 1, the
                // encoding every on/off check in this class relies on.
                drawerLeftItem.switchStatus = (videoItem.isActive()) ? 0 : 1;
                drawerLeftItem.nameKey = videoItem.getLabel();
                drawerLeftItem.nameValue = videoItem.getName();
                drawerLeftItem.tagKey = AudioLabels.VIDEO_SOURCE;
                // The source's hash-code string goes into tagValue. It is the key later passed to
                // indexOfId, findNodeById and findSourceIndex to reach the same source in the
                // manager and its paired audio row.
                drawerLeftItem.tagValue = videoItem.getHashCode();
                drawerLeftItem.backgroundRes = R.drawable.add_source_bg;
                drawerLeftItem.icon = videoItem.getIcon();
                // repeat and extraInfo are written onto the EventNames object the VideoItem
                // returned. extraInfo is the per-row PiP flag read by isAnyVideoPipOn, the PiP
                // counters and the name-list builders.
                drawerLeftItem.extraState = videoItem.getEventNames();
                drawerLeftItem.extraState.repeat = videoItem.isVideo();
                drawerLeftItem.extraState.extraInfo = videoItem.isScaled();

                Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:" + drawerLeftItem, new Object[0]);

                adapter.getItems().add(btnIndex + i1, drawerLeftItem);
            }
        }

        if (MainActivity.playbackController != null) {

            int countArrayListAudioSource = MainActivity.playbackController.getSize();

            int btnIndex = findButtonIndex("AUDIO_BTN");

            Logger.logDebugFormat(Logger.getMethodName2(), "countArrayListAudioSource:%d, btnIndex:%d", new Object[]{countArrayListAudioSource, btnIndex});

            for(int i1 = 0; i1 < countArrayListAudioSource; i1 ++) {

                // The row's label, file name and linking hash are read from the KeyRecord through
                // getNote, getEmail and getExpiryDate. On/off comes from the node's isStarted, and
                // hasVideo and repeat are copied from the node.
                KeyRecord keyRecord = MainActivity.playbackController.getEntry(i1);

                FileSourceNode fileSource = keyRecord.getStatusInfo();

                DrawerLeftItem drawerLeftItem = new DrawerLeftItem();
                drawerLeftItem.switchStatus = (fileSource.isStarted()) ? 0 : 1;
                drawerLeftItem.nameKey = keyRecord.getNote();
                drawerLeftItem.nameValue = keyRecord.getEmail();
                drawerLeftItem.tagKey = AudioLabels.AUDIO_SOURCE;
                drawerLeftItem.tagValue = keyRecord.getExpiryDate();
                drawerLeftItem.backgroundRes = R.drawable.add_source_bg;
                drawerLeftItem.iconRes = R.drawable.audio_icon;
                drawerLeftItem.hasVideo = fileSource.hasVideo();
                drawerLeftItem.repeat = fileSource.isRepeat();

                Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:" + drawerLeftItem, new Object[0]);

                adapter.getItems().add(btnIndex + i1, drawerLeftItem);
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Stores the new on/off state on every row whose nameKey equals nameKey exactly, writing 0 for
     * on and 1 for off. For CAMERA1 and MICROPHONE it also updates the shared AudioLabels flags
     * that initView reads, so a rebuilt drawer starts in the same state.
     */
    public void updateSourceState(boolean isOn, String nameKey) {

        int i1;

        Logger.logDebug(Logger.getMethodName2());

        if (nameKey.equals(AudioLabels.CAMERA1))
            AudioLabels.isCameraOn = isOn;

        if (nameKey.equals(AudioLabels.MICROPHONE))
            AudioLabels.isMicrophoneOn = isOn;

        for(i1 = 0; i1 < adapter.getCount(); i1 ++) {

            if (adapter.getItems().get(i1).nameKey.equals(nameKey)) {

                if (isOn)
                    adapter.getItems().get(i1).switchStatus = 0;
                else
                    adapter.getItems().get(i1).switchStatus = 1;

                // The row is changed on the calling thread, then a short-lived thread asks
                // MainActivity to run notifyDataSetChanged on the UI thread, so this method can be
                // called from any thread. One thread is started per matching row.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ((MainActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                thread.start();
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Sets the row-level repeat flag on every row whose nameKey matches exactly, then schedules a
     * UI refresh the same way updateSourceState does.
     */
    public void updateSourceFlag(boolean isOn, String nameKey) {
        int i1;

        Logger.logDebug(Logger.getMethodName2());

        for(i1 = 0; i1 < adapter.getCount(); i1 ++) {

            if (adapter.getItems().get(i1).nameKey.equals(nameKey)) {

                adapter.getItems().get(i1).repeat = isOn;

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ((MainActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                thread.start();
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Writes the PiP flag (extraState.extraInfo) on every row whose nameKey matches exactly, then
     * refreshes through runOnUiThread; the PiP counters and the name lists read this flag for
     * user-added video rows.
     */
    public void updateSourcePipState(boolean isOn, String nameKey) {
        int i1;

        Logger.logDebug(Logger.getMethodName2());

        for(i1 = 0; i1 < adapter.getCount(); i1 ++) {

            if (adapter.getItems().get(i1).nameKey.equals(nameKey)) {

                adapter.getItems().get(i1).extraState.extraInfo = isOn;

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ((MainActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                thread.start();
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Replaces the row's EventNames object rather than copying fields into it. The refresh is
     * posted with a Handler created here, which binds to the calling thread's Looper, so this must
     * be called from a thread that has one, such as the UI thread.
     */
    public void updateSourceSettings(EventNames extraState, String nameKey) {

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            if (adapter.getItems().get(i1).nameKey.equals(nameKey)) {

                adapter.getItems().get(i1).extraState = extraState;

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Switches off the user-added video rows whose PiP flag equals isPipItem. With false it turns
     * off every non-PiP source; with true it turns off every PiP source and also clears its PiP
     * flag. Camera rows are not touched, because only rows tagged VIDEO_SOURCE are checked.
     */
    public void setVideoSwitchOffAll(boolean isPipItem) {

        Logger.logDebug(Logger.getMethodName2());

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem item = adapter.getItems().get(i1);
            if (item.tagKey.equals(AudioLabels.VIDEO_SOURCE)) {

                // Taken together, the two clauses mean extraInfo == isPipItem. For example, with
                // isPipItem false, a row with extraInfo false is switched off and one with
                // extraInfo true is skipped.
                if ((!isPipItem && !item.extraState.extraInfo) || (isPipItem && item.extraState.extraInfo)) {

                    item.switchStatus = 1;

                    item.extraState.extraInfo = false;

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            ((MainActivity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                    thread.start();
                }
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Marks every user-added audio row as off in the list; only the displayed state changes, and
     * no playbackController method is called here.
     */
    public void resetAudioSources() {

        Logger.logDebug(Logger.getMethodName2());

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem item = adapter.getItems().get(i1);
            if (item.tagKey.equals(AudioLabels.AUDIO_SOURCE)) {

                item.switchStatus = 1;

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ((MainActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                thread.start();
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Returns true as soon as one user-added video row is on. Camera rows are not given the
     * VIDEO_SOURCE tag in this class and so are not considered.
     */
    public boolean isAnyVideoActive() {

        Logger.logDebug(Logger.getMethodName2());

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem drawerLeftItem = adapter.getItems().get(i1);

            if (drawerLeftItem.tagKey.equals(AudioLabels.VIDEO_SOURCE) && drawerLeftItem.switchStatus == 0) {
                return true;
            }
        }

        Logger.logError(Logger.getMethodName2());

        return false;
    }

    /**
     * True when any user-added video row has its PiP flag set, whether or not it is switched on;
     * countActivePipVideo is the variant that also requires the row to be on.
     */
    public boolean isAnyVideoPipOn() {

        Logger.logDebug(Logger.getMethodName2());

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem drawerLeftItem = adapter.getItems().get(i1);

            if (drawerLeftItem.tagKey.equals(AudioLabels.VIDEO_SOURCE) && drawerLeftItem.extraState.extraInfo) {
                return true;
            }
        }

        Logger.logError(Logger.getMethodName2());

        return false;
    }

    /**
     * Exact nameKey lookup for a row that is on. Logging is skipped for any name containing the
     * MICROPHONE label, so microphone queries produce no log lines.
     */
    public boolean isSourceActive(String str) {

        if (!str.contains(AudioLabels.MICROPHONE)) {
            Logger.logDebug(Logger.getMethodName2());

            Logger.logDebugFormat(Logger.getMethodName2(), "str:%s", new Object[]{str});
        }

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            if (adapter.getItems().get(i1).nameKey.equals(str) && adapter.getItems().get(i1).switchStatus == 0) {

                if (!str.contains(AudioLabels.MICROPHONE))
                    Logger.logError(Logger.getMethodName2());

                return true;
            }
        }

        if (!str.contains(AudioLabels.MICROPHONE))
            Logger.logError(Logger.getMethodName2());

        return false;
    }

    /**
     * Finds a row that is on and whose name contains str while being strictly longer than it, so
     * the bare label never matches itself. With str equal to the AUDIO_SOURCE label, the
     * add-button row is skipped, while a row named label plus "3" that is on returns true.
     */
    public boolean isActiveSourceMatching(String str) {

        Logger.logDebug(Logger.getMethodName2());

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            String tempstr = adapter.getItems().get(i1).nameKey;
            if (tempstr.contains(str) && tempstr.length() > str.length() && adapter.getItems().get(i1).switchStatus == 0) {
                Logger.logError(Logger.getMethodName2());

                return true;
            }
        }

        Logger.logError(Logger.getMethodName2());

        return false;
    }

    /**
     * For each user-added video row that is on, finds the manager index from the row's hash and
     * asks the manager to save that source's state. Row on/off states are left unchanged. The
     * try/catch keeps one failing source from stopping the loop over the rest.
     */
    public void stopActiveVideoSources() {

        Logger.logDebug(Logger.getMethodName2());

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem drawerLeftItem = adapter.getItems().get(i1);

            if (drawerLeftItem.tagKey.equals(AudioLabels.VIDEO_SOURCE) && drawerLeftItem.switchStatus == 0) {

                String hashCode = drawerLeftItem.tagValue;

                int indexVideoSource = MainActivity.videoSourceManager.indexOfId(hashCode);

                Log.d("debug4521", String.format("test() indexVideoSource:%d, hashCode:%s", indexVideoSource, hashCode));

                try {
                    MainActivity.videoSourceManager.saveSourceState(indexVideoSource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Logger.logError(Logger.getMethodName2());
    }


    /**
     * Opens or closes only the SlidingDrawer inside this view; the bottom drawer is driven
     * separately through drawerBottom.
     */
    public void openDrawer() {
        Logger.logDebug(Logger.getMethodName2());

        slidingDrawer.open();

        Logger.logError(Logger.getMethodName2());
    }
    public void closeDrawer() {
        Logger.logDebug(Logger.getMethodName2());

        slidingDrawer.close();

        Logger.logError(Logger.getMethodName2());
    }

    public boolean isDrawerOpened() {
        Logger.logDebug(Logger.getMethodName2());

        Logger.logError(Logger.getMethodName2());

        return slidingDrawer.isOpened();
    }

    /**
     * Called by the adapter when a row's delete control is tapped; the video test is tried first.
     * After removal, every row's deletable and editable flags are cleared, so any other row still
     * armed by a long press loses its delete control. The bottom drawer is then refreshed, since
     * the source it shows may be gone.
     */
    @Override
    public void onDeleteClicked(int position) {

        Logger.logDebug(Logger.getMethodName2());

        if (isRemovableVideoItem(position)) {

            removeVideoSourceAt(position);
        } else if (isRemovableAudioItem(position)) {

            removeAudioSourceAt(position);
        }

        clearItemFlags();
        drawerBottom.refreshLayout();

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Removes a user-added video row and its manager entry. If the row has PiP on, the manager's
     * setVisibility is called first; then the source state is saved and the source removed, while
     * indexVideoSource still points to it. When the manager node is a FileSourceNode, the audio
     * row with the same hash is removed too and a toast names it.
     */
    private void removeVideoSourceAt(int position) {
        Logger.logDebug(Logger.getMethodName2());

        DrawerLeftItem drawerLeftItem = adapter.getItems().get(position);

        int indexVideoSource = MainActivity.videoSourceManager.indexOfId(drawerLeftItem.tagValue);
        String hashCode = drawerLeftItem.tagValue;
        BaseEncoder test = MainActivity.videoSourceManager.findNodeById(hashCode);
        // hasVideo is true when the node for this hash is a FileSourceNode; only then is a linked
        // audio row looked up below.
        boolean hasVideo = (test instanceof FileSourceNode) ? true : false;
        if (drawerLeftItem.extraState.extraInfo)
            MainActivity.videoSourceManager.setVisibility(4, null);
        MainActivity.videoSourceManager.saveSourceState(indexVideoSource);
        MainActivity.videoSourceManager.removeSource(indexVideoSource);

        Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:" + drawerLeftItem, new Object[0]);
        Logger.logDebugFormat(Logger.getMethodName2(), "hasVideo:%s", new Object[]{hasVideo ? "true" : "false"});

        // The row leaves the list before findSourceIndex runs, so the search returns a position in
        // the shortened list. It also means removeAudioSourceAt's own lookup no longer sees this
        // video row, which stops the two removal methods from calling each other again.
        adapter.getItems().remove(position);
        adapter.notifyDataSetChanged();

        int positionAudio = findSourceIndex(hashCode, false);

        Logger.logDebugFormat(Logger.getMethodName2(), "positionAudio:%d", new Object[]{positionAudio});

        if (hasVideo == true && positionAudio > -1) {

            DrawerLeftItem drawerLeftItemAudio = adapter.getItems().get(positionAudio);

            Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItemAudio:" + drawerLeftItemAudio, new Object[0]);

            removeAudioSourceAt(positionAudio);

            // Picks one of two deletion messages by the last character of the removed row's name.
            // A name ending in 4, 5 or 9 gets status_deleted2; any other ending gets
            // status_deleted1. For example, label plus "3" gets status_deleted1 appended.
            String s = drawerLeftItemAudio.nameKey;
            String sub = s.substring(s.length() - 1, s.length());

            Logger.logDebugFormat(Logger.getMethodName2(), "sub:%s", new Object[]{sub});

            boolean b = sub.equals("4") || sub.equals("5") || sub.equals("9");

            int id = (b == true) ? R.string.status_deleted2 : R.string.status_deleted1;

            s = String.format("%s%s", s, getResources().getString(id));
            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Mirrors removeVideoSourceAt for audio rows. It releases and then removes the controller
     * entry located by the row's hash and drops the row. When the controller source reports
     * hasVideo, it also removes the video row sharing that hash and shows a toast by the same
     * last-character rule.
     */
    private void removeAudioSourceAt(int position) {

        Logger.logDebug(Logger.getMethodName2());

        DrawerLeftItem drawerLeftItem = adapter.getItems().get(position);

        String hashCode = drawerLeftItem.tagValue;
        // Both lookups by hash happen before releaseSource and removeSource, while the controller
        // still holds the entry.
        int indexAudioSource = MainActivity.playbackController.indexOfTag(hashCode);
        boolean hasVideo = MainActivity.playbackController.findSource(hashCode).hasVideo();
        MainActivity.playbackController.releaseSource(indexAudioSource);
        MainActivity.playbackController.removeSource(indexAudioSource);

        Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:" + drawerLeftItem, new Object[0]);
        Logger.logDebugFormat(Logger.getMethodName2(), "hasVideo:%s", new Object[]{hasVideo ? "true" : "false"});

        adapter.getItems().remove(position);
        adapter.notifyDataSetChanged();

        int positionVideo = findSourceIndex(hashCode, true);

        Logger.logDebugFormat(Logger.getMethodName2(), "positionVideo:%d", new Object[]{positionVideo});

        // The video row's removal searches for an audio row with this hash, but this row is
        // already out of the list, so the chain ends there.
        if (hasVideo == true && positionVideo > -1) {

            DrawerLeftItem drawerLeftItemVideo = adapter.getItems().get(positionVideo);

            Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItemVideo:" + drawerLeftItemVideo, new Object[0]);

            removeVideoSourceAt(positionVideo);

            String s = drawerLeftItemVideo.nameKey;
            String sub = s.substring(s.length() - 1, s.length());

            Logger.logDebugFormat(Logger.getMethodName2(), "sub:%s", new Object[]{sub});

            boolean b = sub.equals("4") || sub.equals("5") || sub.equals("9");

            int id = (b == true) ? R.string.status_deleted2 : R.string.status_deleted1;

            s = String.format("%s%s", s, getResources().getString(id));
            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }

        Logger.logError(Logger.getMethodName2());
    }

    public void setDrawerBottom(DrawerBottom drawerBottom) {

        Logger.logDebug(Logger.getMethodName2());

        this.drawerBottom = drawerBottom;

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * The post* methods only enqueue a message on the handler below, so any thread can call them
     * while the list edits run on the handler's thread. Message codes: 0 adds CAMERA2, 1 adds
     * LINK_IN, 2 replaces LINK_IN with MICROPHONE, 3 removes CAMERA2, 4 replaces MICROPHONE with
     * LINK_IN, 5 removes LINK_IN.
     */
    public void postAddVideo(){
        Logger.logDebug(Logger.getMethodName2());

        Message msg = Message.obtain();
        msg.what = 0;
        handler.sendMessage(msg);

        Logger.logError(Logger.getMethodName2());
    }

    public void postRemoveVideo(){
        Logger.logDebug(Logger.getMethodName2());

        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Sends code 2, which the handler uses to replace the LINK_IN row with a MICROPHONE row that
     * keeps its on/off state.
     */
    public void postMoveAudioToVideo(){
        Logger.logDebug(Logger.getMethodName2());

        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Sends code 4, which the handler uses to replace the MICROPHONE row with a LINK_IN row that
     * keeps its on/off state.
     */
    public void postMoveVideoToAudio(){
        Logger.logDebug(Logger.getMethodName2());

        Message msg = Message.obtain();
        msg.what = 4;
        handler.sendMessage(msg);

        Logger.logError(Logger.getMethodName2());
    }

    public void postAddAudio(){
        Logger.logDebug(Logger.getMethodName2());

        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);

        Logger.logError(Logger.getMethodName2());
    }

    public void postRemoveAudio(){
        Logger.logDebug(Logger.getMethodName2());

        Message msg = Message.obtain();
        msg.what = 5;
        handler.sendMessage(msg);

        Logger.logError(Logger.getMethodName2());
    }

    @Override
    public void onEditClicked(int position) {
    }

    /**
     * Created during construction with the no-argument Handler constructor, so it processes
     * messages on the Looper of the thread that built this view. Each branch edits the list,
     * redraws, and refreshes drawerBottom if it is showing the affected layout.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {

                DrawerLeftItem drawerLeftItem = new DrawerLeftItem();
                drawerLeftItem.switchStatus = 1;
                drawerLeftItem.nameKey = AudioLabels.CAMERA2;
                drawerLeftItem.backgroundRes = R.drawable.add_source_bg;
                drawerLeftItem.iconRes = R.drawable.video_icon;
                drawerLeftItem.extraState = MainActivity.camera2ExtraState;
                // Index 2 is the slot right after the "VIDEO" header at 0 and CAMERA1 at 1, so the
                // second camera is listed beneath the first. It starts off and shares
                // MainActivity.camera2ExtraState.
                adapter.getItems().add(2, drawerLeftItem);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 1) {

                DrawerLeftItem drawerLeftItem = new DrawerLeftItem();
                drawerLeftItem.switchStatus = 1;
                drawerLeftItem.nameKey = AudioLabels.LINK_IN;
                drawerLeftItem.backgroundRes = R.drawable.add_source_bg;
                drawerLeftItem.iconRes = R.drawable.audio_icon;
                // Inserted one below the first row whose name contains the MICROPHONE label, since
                // findIndexByName matches by substring.
                int posBtnCamera = findIndexByName(AudioLabels.MICROPHONE);
                adapter.getItems().add(posBtnCamera + 1, drawerLeftItem);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 2) {

                int posMicrophone = findIndexByName(AudioLabels.LINK_IN);

                // findIndexByName returns -1 when nothing matches. This test also skips index 0,
                // which holds the "VIDEO" header in the list initView builds.
                if (posMicrophone > 0) {

                    // The old row's switchStatus is carried over so the replacement keeps its
                    // on/off state. If it was on, the listener's onOpen is called;
                    // onStateChanged(true) is sent whenever a row was replaced.
                    int switchStatus = adapter.getItems().get(posMicrophone).switchStatus;

                    adapter.getItems().remove(posMicrophone);

                    DrawerLeftItem drawerLeftItem = new DrawerLeftItem();
                    drawerLeftItem.switchStatus = switchStatus;
                    drawerLeftItem.nameKey = AudioLabels.MICROPHONE;
                    drawerLeftItem.backgroundRes = R.drawable.add_source_bg;
                    drawerLeftItem.iconRes = R.drawable.audio_icon;
                    // The replacement goes after the first row whose name contains the
                    // AUDIO_SOURCE label, or back at the removed row's index when that lookup
                    // returns 0 or -1.
                    int posBtnMicrophone = findIndexByName(AudioLabels.AUDIO_SOURCE);
                    if (posBtnMicrophone > 0)
                        adapter.getItems().add(posBtnMicrophone + 1, drawerLeftItem);
                    else
                        adapter.getItems().add(posMicrophone, drawerLeftItem);

                    adapter.notifyDataSetChanged();

                    if (switchStatus == 0) {
                        if (mainInterface != null) {

                            Logger.logDebugFormat(Logger.getMethodName2(), "mainInterface.LinkIntMic();", new Object[0]);

                            mainInterface.onOpen();
                        }
                    }

                    if (mainInterface != null)
                        mainInterface.onStateChanged(true);
                }

                if (drawerBottom.getlayoutName().equals(AudioLabels.LINK_IN))
                    drawerBottom.refreshLayout();
            } else if (msg.what == 3) { // remove Video from DrawerLeft

                // Removes at most one row: the first whose name contains the CAMERA2 label.
                int index = findIndexByName(AudioLabels.CAMERA2);
                if (index > 0) {
                    adapter.getItems().remove(index);
                    adapter.notifyDataSetChanged();
                }

                if (drawerBottom.getlayoutName().equals(AudioLabels.CAMERA2))
                    drawerBottom.refreshLayout();
            } else if (msg.what == 4) { // Microphone to LinkIn

                int posMicrophone = findIndexByName(AudioLabels.MICROPHONE);

                if (posMicrophone > 0) {

                    // Same carry-over as code 2 in the other direction. If the microphone row was
                    // on, onClose is called, then onFinish2 whenever a row was replaced.
                    int switchStatus = adapter.getItems().get(posMicrophone).switchStatus;

                    adapter.getItems().remove(posMicrophone);

                    DrawerLeftItem drawerLeftItem = new DrawerLeftItem();
                    drawerLeftItem.switchStatus = switchStatus;
                    drawerLeftItem.nameKey = AudioLabels.LINK_IN;
                    drawerLeftItem.backgroundRes = R.drawable.add_source_bg;
                    drawerLeftItem.iconRes = R.drawable.audio_icon;
                    int posBtnMicrophone = findIndexByName(AudioLabels.AUDIO_SOURCE);
                    if (posBtnMicrophone > 0)
                        adapter.getItems().add(posBtnMicrophone + 1, drawerLeftItem);
                    else
                        adapter.getItems().add(posMicrophone, drawerLeftItem);

                    adapter.notifyDataSetChanged();

                    if (switchStatus == 0) {
                        if (mainInterface != null)
                            mainInterface.onClose();
                    }

                    if (mainInterface != null)
                        mainInterface.onFinish2();
                }

                if (drawerBottom.getlayoutName().equals(AudioLabels.MICROPHONE))
                    drawerBottom.refreshLayout();
            } else if (msg.what == 5) {

                // Drops the LINK_IN row and its state without notifying the listener.
                int posLinkIn = findIndexByName(AudioLabels.LINK_IN);

                if (posLinkIn > 0) {

                    adapter.getItems().remove(posLinkIn);
                    adapter.notifyDataSetChanged();
                }

                if (drawerBottom.getlayoutName().equals(AudioLabels.LINK_IN))
                    drawerBottom.refreshLayout();
            }
        }
    };

    /**
     * Returns the index of the first row whose tagKey equals the marker ("VIDEO_BTN" or
     * "AUDIO_BTN"), or -1 when that add button was not created because its config flags are off.
     */
    private int findButtonIndex(String name2) {

        Logger.logDebug(Logger.getMethodName2());

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            if (adapter.getItems().get(i1).tagKey.equals(name2)) {

                Logger.logError(Logger.getMethodName2());

                return i1;
            }
        }

        Logger.logError(Logger.getMethodName2());

        return -1;
    }

    /**
     * Resets every row's background to transparent, then colours the given row, so exactly one row
     * is highlighted at a time. The redraw is posted through a Handler created on the calling
     * thread, which must have a Looper.
     */
    public void setItemBgColorSelected(final int position) {

        Logger.logDebug(Logger.getMethodName2());

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            adapter.getItems().get(i1).backgroundColor = Color.TRANSPARENT;
        }

        adapter.getItems().get(position).backgroundColor = Color.parseColor("#e51a1a1e");

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                adapter.notifyDataSetChanged();
            }
        });

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Matches by substring, not equality: the first row whose nameKey contains name wins, so a
     * base label also matches longer names built from it. Returns -1 when nothing matches.
     */
    public int findIndexByName(String name) {

        Logger.logDebug(Logger.getMethodName2());

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            String itemName = adapter.getItems().get(i1).nameKey;
            if (itemName.contains(name))
                return i1;
        }

        Logger.logError(Logger.getMethodName2());

        return -1;
    }

    public void setMainInterface(PlaybackListener mainInterface) {

        Logger.logDebug(Logger.getMethodName2());

        this.mainInterface = mainInterface;

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Finds the partner row of a file that has both video and audio. tagValue must equal hashCode,
     * and the name must contain the VIDEO_SOURCE label when isVideo is true, or the AUDIO_SOURCE
     * label when false. Returns -1 when no row qualifies.
     */
    private int findSourceIndex(String hashCode, boolean isVideo) {

        int i1;

        Logger.logDebug(Logger.getMethodName2());

        for(i1 = 0; i1 < adapter.getCount(); i1 ++) {

            if (adapter.getItems().get(i1).tagValue.equals(hashCode) &&
                    ((isVideo && adapter.getItems().get(i1).nameKey.contains(AudioLabels.VIDEO_SOURCE)) || (!isVideo && adapter.getItems().get(i1).nameKey.contains(AudioLabels.AUDIO_SOURCE)))) {
                Logger.logError(Logger.getMethodName2());
                return i1;
            }
        }

        Logger.logError(Logger.getMethodName2());

        return -1;
    }

    /**
     * Opens the picker for a video source; the choice comes back through
     * callback.onWatermarkSelected.
     */
    private void showTranslucentDialog() {

        Logger.logDebug(Logger.getMethodName2());

        VideoSourceDialog dlg = new VideoSourceDialog(context, android.R.style.Theme_Translucent_NoTitleBar, callback);
        dlg.show();

        Logger.logError(Logger.getMethodName2());
    }

    private void showSettingsDialog() {

        Logger.logDebug(Logger.getMethodName2());

        // Passes 102 as the call position, so the pick is handled by the audio branch of the
        // shared callback.
        WatermarkDialog dlg = new WatermarkDialog(context, android.R.style.Theme_Translucent_NoTitleBar, false, 102, false, true);
        dlg.setListener(callback);
        dlg.show();

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Shared result handler for both pickers. The thumbnail's hash code, as a decimal string,
     * becomes the id linking the list row, the manager entry and any paired audio row, so
     * thumbnail must be non-null.
     */
    public WatermarkListener callback = new WatermarkListener() {

        @Override
        public void onWatermarkSelected(String imgAbsolutePath, String fileName, double watermarkImgRatio, int callPosition, Drawable thumbnail) {

            Logger.logDebug(Logger.getMethodName2());
            Logger.logDebugFormat(Logger.getMethodName2(), "imgAbsolutePath:%s", new Object[]{imgAbsolutePath});
            Logger.logDebugFormat(Logger.getMethodName2(), "fileName:%s", new Object[]{fileName});
            Logger.logDebugFormat(Logger.getMethodName2(), "watermarkImgRatio:%f", new Object[]{watermarkImgRatio});
            Logger.logDebugFormat(Logger.getMethodName2(), "callPosition:%d", new Object[]{callPosition});
            Logger.logDebugFormat(Logger.getMethodName2(), "thumbnail:" + thumbnail, new Object[0]);

            // 101: picked as a video source, 102: picked as an audio source
            boolean isVideoSource = (callPosition == 101) ? true : false;
            // isVideoSource is true only for 101. Any call position other than 102 goes to the
            // video branch, and a value other than 101 there is added with isVideoSource false.
            boolean isAudioSource = (callPosition == 102) ? true : false;

            String hashCode = String.format("%d", thumbnail.hashCode());

            if (isAudioSource) {

                addAudioSource(imgAbsolutePath, fileName, hashCode, null);
            } else {

                // New video rows start off and are inserted at the button's index, which places
                // them just above the video add button.
                int btnIndex = findButtonIndex("VIDEO_BTN");

                DrawerLeftItem drawerLeftItem = new DrawerLeftItem();
                drawerLeftItem.switchStatus = 1;
                drawerLeftItem.nameKey = generateSourceName(true);
                drawerLeftItem.nameValue = fileName;
                drawerLeftItem.tagKey = AudioLabels.VIDEO_SOURCE;
                drawerLeftItem.tagValue = hashCode;
                drawerLeftItem.backgroundRes = R.drawable.add_source_bg;
                drawerLeftItem.icon = thumbnail;
                drawerLeftItem.extraState.repeat = isVideoSource;

                // The row is added to the list before the manager call; if addVideoSource throws,
                // the exception is only printed and the row stays in the list.
                try {
                    adapter.getItems().add(btnIndex, drawerLeftItem);

                    adapter.notifyDataSetChanged();

                    MainActivity.videoSourceManager.addVideoSource(isVideoSource, imgAbsolutePath, fileName, hashCode, thumbnail, drawerLeftItem.nameKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a source picked as video gets its audio track checked. The node is looked
                // up by the same hash, and the cast requires it to be a FileSourceNode or null.
                if (isVideoSource) {
                    BaseEncoder vSource = MainActivity.videoSourceManager.findNodeById(hashCode);

                    Logger.logDebugFormat(Logger.getMethodName2(), "vNode:" + vSource, new Object[0]);

                    checkAudioAndAdd(imgAbsolutePath, fileName, hashCode, (FileSourceNode)vSource);
                }
            }

            Logger.logError(Logger.getMethodName2());
        }

        // Appends a counter starting at 3 to the VIDEO_SOURCE or AUDIO_SOURCE label and increments
        // it until isNameTaken reports no clash. If label plus "3" and label plus "4" exist, it
        // returns label plus "5". Because each call restarts at 3, numbers freed by deleted rows
        // are reused.
        private String generateSourceName(boolean isVideoSource) {

            String name1 = "";
            boolean isAddedName1 = true;
            int i2 = 3;

            Logger.logDebug(Logger.getMethodName2());
            Logger.logDebugFormat(Logger.getMethodName2(), "isVideo:%s", new Object[]{isVideoSource ? "true" : "false"});

            while (isAddedName1) {

                name1 = String.format("%s%d", (isVideoSource) ? AudioLabels.VIDEO_SOURCE : AudioLabels.AUDIO_SOURCE, i2 ++);

                isAddedName1 = isNameTaken(name1, isVideoSource);
            }

            Logger.logError(Logger.getMethodName2());

            return name1;
        }

        // A name counts as taken only among rows of the same kind: rows tagged VIDEO_SOURCE when
        // isVideoSource is true, rows tagged AUDIO_SOURCE otherwise.
        private boolean isNameTaken(final String name1, boolean isVideoSource) {

            boolean isAddedName1 = false;

            Logger.logDebug(Logger.getMethodName2());
            Logger.logDebugFormat(Logger.getMethodName2(), "name1:%s, isVideo:%s", new Object[]{name1, isVideoSource ? "true" : "false"});

            for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

                DrawerLeftItem item = adapter.getItems().get(i1);

                if (((item.tagKey.equals(AudioLabels.VIDEO_SOURCE) && isVideoSource) || (item.tagKey.equals(AudioLabels.AUDIO_SOURCE) && !isVideoSource))
                        && item.nameKey.equals(name1)) {
                    isAddedName1 = true;
                    break;
                }
            }

            Logger.logDebugFormat(Logger.getMethodName2(), "isAddedName1:%s", new Object[]{isAddedName1 ? "true" : "false"});
            Logger.logError(Logger.getMethodName2());

            return isAddedName1;
        }

        private void checkAudioAndAdd(String imgAbsolutePath, String fileName, String hashCode, FileSourceNode vSourceAVMediaFile) {

            Logger.logDebug(Logger.getMethodName2());

            // Reads the file's audio track info first. An audio row is added only when both add
            // flags are on and the format reports valid; otherwise a toast explains which
            // condition failed. With supportsAddSource off, nothing is added and no toast appears.
            AudioFormat2 audioFormat = AppUtils.readAudioTrackInfo(imgAbsolutePath);

            if (AppConfig.supportsAddSource) {
                if (AppConfig.supportsAudioSource) {
                    if (audioFormat.isValid()) {
                        addAudioSource(imgAbsolutePath, fileName, hashCode, vSourceAVMediaFile);
                    } else {
                        Logger.logDebugFormat(Logger.getMethodName2(), "audioFormat:" + audioFormat, new Object[0]);
                        Toast.makeText(context, context.getString(R.string.not_support_audio_format), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.not_supported_audio), Toast.LENGTH_LONG).show();
                }
            }

            Logger.logError(Logger.getMethodName2());
        }

        // Inserts an off audio row above the audio add button and registers it with the playback
        // controller under the same hash and generated name. When the audio comes from a video
        // file, it also links the pair.
        private void addAudioSource(String imgAbsolutePath, String fileName, String hashCode, FileSourceNode vSourceAVMediaFile) {

            Logger.logDebug(Logger.getMethodName2());
            Logger.logDebugFormat(Logger.getMethodName2(), "vSourceAVMediaFile:" + vSourceAVMediaFile, new Object[0]);

            int btnIndex = findButtonIndex("AUDIO_BTN");

            DrawerLeftItem drawerLeftItem = new DrawerLeftItem();
            drawerLeftItem.switchStatus = 1;
            drawerLeftItem.nameKey = generateSourceName(false);
            drawerLeftItem.nameValue = fileName;
            drawerLeftItem.tagKey = AudioLabels.AUDIO_SOURCE;
            drawerLeftItem.tagValue = hashCode;
            drawerLeftItem.backgroundRes = R.drawable.add_source_bg;
            drawerLeftItem.iconRes = R.drawable.audio_icon;
            // hasVideo comes from the video node when one is passed and is false otherwise, so
            // audio picked on its own is never treated as paired.
            drawerLeftItem.hasVideo = (vSourceAVMediaFile == null) ? false : vSourceAVMediaFile.hasVideo();
            adapter.getItems().add(btnIndex, drawerLeftItem);

            adapter.notifyDataSetChanged();

            try {
                MainActivity.playbackController.addSource(imgAbsolutePath, fileName, hashCode, vSourceAVMediaFile, drawerLeftItem.nameKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (drawerLeftItem.hasVideo == true) {

                String s = drawerLeftItem.nameKey;
                String sub = s.substring(s.length() - 1, s.length());

                Logger.logDebugFormat(Logger.getMethodName2(), "sub:%s", new Object[]{sub});

                // Same last-character rule as the deletion toasts: names ending in 4, 5 or 9 get
                // audio_added2, all others audio_added1.
                boolean b = sub.equals("4") || sub.equals("5") || sub.equals("9");

                int id = (b == true) ? R.string.audio_added2 : R.string.audio_added1;

                s = String.format("%s%s", s, getResources().getString(id));
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();

                // The linked video item is found by the shared hash. Its settings get this audio
                // row's name as audioName1 and MICROPHONE as audioName2, and updateSourceSettings
                // stores them on the video row matched by the video's label.
                VideoItem videoItem = MainActivity.videoSourceManager.findSourceById(hashCode);
                EventNames extraState = videoItem.getEventNames();
                extraState.audioName1 = drawerLeftItem.nameKey;
                extraState.audioName2 = AudioLabels.MICROPHONE;
                String videoName = videoItem.getLabel();
                updateSourceSettings(extraState, videoName);
            }

            Logger.logError(Logger.getMethodName2());
        }
    };

    /**
     * Starts the shop screen from the stored context; the drawer's list is left as it is.
     */
    private void openShop() {

        Logger.logDebug(Logger.getMethodName2());

        Intent intent = new Intent(context, ShopActivity.class);
        context.startActivity(intent);

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Counts user-added video rows that are on; camera rows are not given the VIDEO_SOURCE tag in
     * this class and are not counted.
     */
    public int countActiveVideoSources() {

        Logger.logDebug(Logger.getMethodName2());

        int count1 = 0;
        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            if (adapter.getItems().get(i1).tagKey.equals(AudioLabels.VIDEO_SOURCE) && adapter.getItems().get(i1).switchStatus == 0)
                count1 ++;
        }

        return count1;
    }

    /**
     * Counts user-added video rows with the PiP flag set, whether or not they are on.
     */
    public int countVideoPipOn() {

        int count1 = 0;
        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            if (adapter.getItems().get(i1).tagKey.equals(AudioLabels.VIDEO_SOURCE) && adapter.getItems().get(i1).extraState.extraInfo)
                count1 ++;
        }

        return count1;
    }

    /**
     * Counts user-added video rows that are both on and in PiP.
     */
    public int countActivePipVideo() {
        int count1 = 0;
        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem drawerLeftItem = adapter.getItems().get(i1);

            if (drawerLeftItem.tagKey.equals(AudioLabels.VIDEO_SOURCE) && drawerLeftItem.extraState.extraInfo && drawerLeftItem.switchStatus == 0)
                count1++;
        }

        return count1;
    }

    /**
     * Disarms the delete and edit controls on every row and redraws once; onDeleteClicked calls it
     * after each deletion so no row stays in delete mode.
     */
    public void clearItemFlags() {

        Logger.logDebug(Logger.getMethodName2());

        int count = adapter.getCount();
        for(int i1 = 0; i1 < count; i1 ++) {

            adapter.getItems().get(i1).deletable = false;
            adapter.getItems().get(i1).editable = false;
        }

        adapter.notifyDataSetChanged();

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * A row is removable as video when its tagKey is the VIDEO_SOURCE label, which in this class
     * only restored and newly picked video rows receive; the add button carries "VIDEO_BTN"
     * instead. The comparison starts from the constant, so a row with a null tagKey simply yields
     * false.
     */
    private boolean isRemovableVideoItem(int position) {

        Logger.logDebug(Logger.getMethodName2());

        DrawerLeftItem drawerLeftItem = adapter.getItems().get(position);

        Logger.logDebugFormat(Logger.getMethodName2(), "tag1:%s, tag2:%s, name1:%s, name2:%s",
                new Object[]{drawerLeftItem.tagKey, drawerLeftItem.tagValue, drawerLeftItem.nameKey, drawerLeftItem.nameValue});

        if (AudioLabels.VIDEO_SOURCE.equals(drawerLeftItem.tagKey) || AudioLabels.VIDEO_SOURCE.equals(drawerLeftItem.tagKey)) {

            Logger.logError(Logger.getMethodName2());

            return true;
        }

        Logger.logError(Logger.getMethodName2());

        return false;
    }

    /**
     * Same rule for audio: only rows tagged AUDIO_SOURCE qualify, and the add button tagged
     * "AUDIO_BTN" returns false.
     */
    private boolean isRemovableAudioItem(int position) {

        Logger.logDebug(Logger.getMethodName2());

        DrawerLeftItem drawerLeftItem = adapter.getItems().get(position);

        Logger.logDebugFormat(Logger.getMethodName2(), "tag1:%s, tag2:%s, name1:%s, name2:%s",
                new Object[]{drawerLeftItem.tagKey, drawerLeftItem.tagValue, drawerLeftItem.nameKey, drawerLeftItem.nameValue});

        if (AudioLabels.AUDIO_SOURCE.equals(drawerLeftItem.tagKey)) {

            Logger.logError(Logger.getMethodName2());

            return true;
        }

        Logger.logError(Logger.getMethodName2());

        return false;
    }

    /**
     * Maps an exact row name to its hash id (tagValue); returns null when no row has that name.
     */
    public String findSourceIdByName(String name1) {

        int i1;

        Logger.logDebug(Logger.getMethodName2());

        String hashCode = null;

        for(i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem drawerLeftItem = adapter.getItems().get(i1);
            if (drawerLeftItem.nameKey.equals(name1)) {
                hashCode = drawerLeftItem.tagValue;
                break;
            }
        }

        Logger.logError(Logger.getMethodName2());

        return hashCode;
    }

    /**
     * Returns the first row whose tagValue equals tag, or null. Video and audio rows from the same
     * file share a tagValue; video rows are inserted above the "AUDIO" header, so the video row is
     * the one found.
     */
    public DrawerLeftItem findItemByTag(String tag) {

        int i1;

        Logger.logDebug(Logger.getMethodName2());

        DrawerLeftItem item = null;

        for(i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem candidate = adapter.getItems().get(i1);
            if (candidate.tagValue.equals(tag)) {
                item = candidate;
                break;
            }
        }

        Logger.logError(Logger.getMethodName2());

        return item;
    }

    /**
     * Same lookup as findItemByTag, but returns the matching row's nameKey, or name's initial
     * value when nothing matches.
     */
    public String findNameByTag(String tag) {

        int i1;

        Logger.logDebug(Logger.getMethodName2());

        String name = "";

        for(i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem item = adapter.getItems().get(i1);
            if (item.tagValue.equals(tag)) {
                name = item.nameKey;
                break;
            }
        }

        Logger.logError(Logger.getMethodName2());

        return name;
    }

    /**
     * Exact-name existence check over every row, including header, camera and add-button rows.
     */
    public boolean hasSourceNamed(String nameKey) {

        boolean hasSourceNamed = false;

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem item = adapter.getItems().get(i1);

            if (item.nameKey.equals(nameKey)) {
                hasSourceNamed = true;
                break;
            }
        }

        return hasSourceNamed;
    }

    /**
     * Builds a choice list starting with "None", followed by the names of user-added audio rows
     * that are off (switchStatus 1). The length test drops the add-button row, whose name is the
     * bare label. With rows label, label plus "3" (off) and label plus "4" (on), the result is
     * "None" and label plus "3".
     */
    public String[] getName1List_Audio() {

        Logger.logDebug(Logger.getMethodName2());

        List<String> list = new ArrayList<String>();
        list.add("None");

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem drawerLeftItem = adapter.getItems().get(i1);

            Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:" + drawerLeftItem, new Object[0]);

            if (drawerLeftItem.switchStatus == 1) {

                if (drawerLeftItem.nameKey.contains(AudioLabels.AUDIO_SOURCE) && drawerLeftItem.nameKey.length() > AudioLabels.AUDIO_SOURCE.length()) {
                    list.add(drawerLeftItem.nameKey);
                }
            }
        }

        String[] nameList = list.toArray(new String[list.size()]);

        Logger.logError(Logger.getMethodName2());

        return nameList;
    }

    /**
     * Like getNameList but leaves out selfName1. When isPIP is false, sources already in PiP are
     * left out as well. The camera rows' PiP state comes from MainActivity.pip1Active and
     * pip2Active instead of the row; other rows use extraState.extraInfo.
     */
    public String[] getNameListExcluding(String selfName1, boolean isPIP) {

        Logger.logDebug(Logger.getMethodName2());

        Logger.logDebugFormat(Logger.getMethodName2(), "selfName1:%s, isPIP:%s", new Object[]{selfName1, isPIP});

        List<String> list = new ArrayList<String>();
        list.add("None");

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem drawerLeftItem = adapter.getItems().get(i1);

            Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:" + drawerLeftItem, new Object[0]);

            // Only names that contain the VIDEO_SOURCE label and are longer than it pass, which
            // drops the video add-button row. The CAMERA1 and CAMERA2 branches below apply only if
            // those names pass this same test.
            if (drawerLeftItem.nameKey.contains(AudioLabels.VIDEO_SOURCE) && drawerLeftItem.nameKey.length() > AudioLabels.VIDEO_SOURCE.length()) {

                Logger.logDebugFormat(Logger.getMethodName2(), "Name1:%s, isPIPOn:%s", new Object[]{drawerLeftItem.nameKey, drawerLeftItem.extraState.extraInfo});

                boolean isPipOn = false;

                if (drawerLeftItem.nameKey.equals(AudioLabels.CAMERA1)) {

                    isPipOn = MainActivity.pip1Active;
                } else if (drawerLeftItem.nameKey.equals(AudioLabels.CAMERA2)) {

                    isPipOn = MainActivity.pip2Active;
                } else
                    isPipOn = drawerLeftItem.extraState.extraInfo;

                if (!drawerLeftItem.nameKey.equals(selfName1)) {

                    if (isPIP) {
                        list.add(drawerLeftItem.nameKey);
                    } else {
                        if (!isPipOn) {
                            list.add(drawerLeftItem.nameKey);
                        }
                    }
                }
            }
        }

        String[] nameList = list.toArray(new String[list.size()]);

        Logger.logError(Logger.getMethodName2());

        return nameList;
    }

    /**
     * Returns "None" followed by video source names: all that pass the name test when isPIP is
     * true, or only those not currently in PiP when false. It uses the same PiP lookup as
     * getNameListExcluding.
     */
    public String[] getNameList(boolean isPIP) {

        Logger.logDebug(Logger.getMethodName2());

        List<String> list = new ArrayList<String>();
        list.add("None");

        for(int i1 = 0; i1 < adapter.getCount(); i1 ++) {

            DrawerLeftItem drawerLeftItem = adapter.getItems().get(i1);

            Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:" + drawerLeftItem, new Object[0]);

            if (drawerLeftItem.nameKey.contains(AudioLabels.VIDEO_SOURCE) && drawerLeftItem.nameKey.length() > AudioLabels.VIDEO_SOURCE.length()) {

                Logger.logDebugFormat(Logger.getMethodName2(), "Name1:%s, isPIPOn:%s", new Object[]{drawerLeftItem.nameKey, drawerLeftItem.extraState.extraInfo});

                boolean isPipOn = false;

                if (drawerLeftItem.nameKey.equals(AudioLabels.CAMERA1)) {

                    isPipOn = MainActivity.pip1Active;
                } else if (drawerLeftItem.nameKey.equals(AudioLabels.CAMERA2)) {

                    isPipOn = MainActivity.pip2Active;
                } else
                    isPipOn = drawerLeftItem.extraState.extraInfo;

                if (isPIP) {
                    list.add(drawerLeftItem.nameKey);
                } else {
                    if (!isPipOn) {
                        list.add(drawerLeftItem.nameKey);
                    }
                }
            }
        }

        String[] nameList = list.toArray(new String[list.size()]);

        Logger.logError(Logger.getMethodName2());

        return nameList;
    }
}
