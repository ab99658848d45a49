/*
 * Runs the main camera screen of a streaming and recording app. It wires camera, drawing, chat,
 * poll and display nodes into the shared graphs held by LiveNodeManager, starts and stops
 * broadcasts and local recordings, and places the built-in camera and the second camera either
 * full-frame or as picture-in-picture layers. onCreate builds and links the graph. A one-second
 * tick feeds the audio meter from onResume until onStop, and onStop also ends streaming. Many
 * static fields (nodes, flags, the poll holder, the progress dialog) outlive one activity
 * instance, so a recreated activity reuses and relinks them instead of building new ones.
 * updateBannerVisibility keeps the banner hidden while the camera is busy or a recording runs.
 */
package com.dradalia.camerafi2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradalia.camerafi.DebugLog;
import com.dradalia.camerafi2.file_list.MediaFileListActivity;
import com.dradalia.camerafi2.screen.ScreenCaptureService;
import com.dradalia.camerafi2.ui.DrawerBottom;
import com.dradalia.camerafi2.ui.DrawerLeft;
import com.dradalia.camerafi2.ui.layout.ThemeLayout;
import com.dradalia.camerafi2.ui.layout.VideoOneLayout;
import com.dradalia.camerafi2.ui.layout.VideoTwoLayout;

import java.io.File;
import java.util.Random;

import unnamed.ActivityLauncher;
import unnamed.VaultAdViewManager;
import unnamed.AnalyticsTracker;
import unnamed.AudioLabels;
import unnamed.MainUiActivity;
import unnamed.AppUtils;
import unnamed.AppConfig;
import unnamed.CameraConfigLoader;
import unnamed.LiveNodeManager;
import unnamed.CanvasSource;
import unnamed.CloseDialog;
import unnamed.DataModel;
import unnamed.FacebookBroadcaster;
import unnamed.FacebookGraphTask;
import unnamed.FacebookTaskManager;
import unnamed.Flags;
import unnamed.DeviceSourceBase;
import unnamed.UsbDeviceManager;
import unnamed.DisplayViewNode;
import unnamed.FaceCounter;
import unnamed.FaceRect;
import unnamed.FacebookGuideDialog;
import unnamed.GuideDialog;
import unnamed.IndexedProgressDialog;
import unnamed.ItemExtra;
import unnamed.LiveCameraActivity;
import unnamed.LiveSession;
import unnamed.Logger;
import unnamed.BaseEncoder;
import unnamed.NodeGraph;
import unnamed.PollingManager;
import unnamed.DisplayConstants;
import unnamed.LiveReportClient;
import unnamed.StateListener;
import unnamed.BulkTransfer;
import unnamed.RecordingManager;
import unnamed.BarBoard;
import unnamed.UsbEventListener;
import unnamed.VaultMoPubView;
import unnamed.VideoFormat;
import unnamed.PipSettings;
import unnamed.BitmapSourceNode;

/**
 * Fields such as accountHelper, mainLayout, sideLayout, youtubeHelper, facebookHelper, exitPending
 * and the timer values hours, minutes and seconds are used here but declared higher in the class
 * hierarchy, so their state is shared with the superclass.
 */
public class MainActivity extends LiveCameraActivity implements StateListener {

    /**
     * Delay between stats ticks. timeRunnable reposts itself with this delay, so the audio meter
     * refreshes about once a second while the tick runs.
     */
    private static final int TICK_MS = 1000;

    /**
     * Action ids that go through runActionOnUi and come back in onActionFinished. Only
     * MSG_TIMER_TICK, MSG_HIDE_RECORD, MSG_SHOW_RECORD and the three switch-mode ids do work
     * there. MSG_IDLE and MSG_RECONNECT break at once, and the reserved ids reach the default
     * branch.
     */
    public static final int MSG_RESERVED_12 = 12;
    public static final int MSG_RESERVED_8 = 8;
    public static final int MSG_RESERVED_7 = 7;
    public static final int MSG_RESERVED_6 = 6;
    public static final int MSG_TIMER_TICK = 2;
    public static final int MSG_RESERVED_5 = 5;
    public static final int MSG_SHOW_RECORD = 4;
    public static final int MSG_HIDE_RECORD = 3;

    /**
     * Static holder for the poll overlay. Its listener is the poll's bitmap node and its stats are
     * the BarBoard that draws it. It survives activity recreation, which is why onCreate fills it
     * only while the listener is still null.
     */
    public static FaceCounter themePoll = new FaceCounter();

    public static final int MSG_IDLE = 0;
    public static final int MSG_RECONNECT = 1;

    public static final int MSG_SWITCH_MODE = 9;
    public static final int MSG_SWITCH_MODE_2 = 10;
    public static final int MSG_SWITCH_MODE_3 = 11;

    /**
     * Both nodes are static, so a recreated activity reuses them. onCreate only rebinds
     * mainDisplay to the new texture view and creates the chat node just once.
     */
    public static BitmapSourceNode chatNode;
    public static DisplayViewNode mainDisplay;

    /**
     * pip1Active is set at the end of applyVideo1Pip and decides whether the layout methods keep
     * the built-in camera's current placement or reset it to full frame. pip2Active only feeds the
     * counts in applyPipOneLayout.
     */
    public static boolean pip1Active = false;
    public static boolean pip2Active = false;

    public static int savedIndex;
    public static int savedCount;
    public static ItemExtra leftItem = new ItemExtra();
    public static ItemExtra rightItem = new ItemExtra();

    public static boolean launchFlag = true;

    /**
     * Created in onCreate only when LiveSession.enabled is set. Otherwise it stays null, which
     * stopLiveIfNeeded checks before using it.
     */
    public LiveSession liveSession;

    /**
     * Full-frame canvas node, created once and then linked into nodeGraph on each onCreate.
     * onResolutionChanged resizes it and restarts it while the pen is on.
     */
    public static CanvasSource drawingSource;

    /**
     * When false, showExitDialog finishes the activity at once and the close dialog is never
     * shown.
     */
    public static boolean exitDialogEnabled = true;

    // Purchase and licence state, unpaid until a purchase or a serial key proves otherwise:
    // personal serial key, subscription, supported USB camera; previewing is the business key (the business
    // package: the live's statistics are exported and charted).
    public static boolean liveActive;
    /**
     * When any of the first three flags is set, back presses go straight to the default handling,
     * MSG_SWITCH_MODE_2 removes the camera watermark and hides the banner, and reloadCamera
     * removes the watermark instead of adding it.
     */
    public static boolean screenRecording;
    public static boolean usbCameraActive;
    public static boolean previewing;
    public static boolean isChatOverlayShown, isChatWindowShown;

    VaultAdViewManager adManager;

    /**
     * Created with the no-argument constructor while the activity is built, so it posts to that
     * thread's looper and the tick runs there.
     */
    private Handler uiHandler = new Handler();
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Updates the meters, then schedules the next run. The chain stops only when
            // stopTimerTick removes the pending callback.
            updateStats();

            uiHandler.postDelayed(timeRunnable, TICK_MS);
        }

    };

    /**
     * Reads render stats from nodeGraph and the audio level from node 0 of sourceGraph, then
     * passes the level to the meters. Returns at once until LiveNodeManager has built nodeGraph.
     * The rate divides the frame count by the second stat scaled down by 1e6: a count of 30 and a
     * stat of 1,000,000 give 30.0.
     */
    private void updateStats() {
        if (LiveNodeManager.nodeGraph == null) {
            return;
        }

        int fps, vol;

        Pair pair;
        pair = LiveNodeManager.nodeGraph.getStats(0);
        fps = ((Integer) pair.first).intValue();
        float it2 = ((Long) pair.second).floatValue();

        pair = null;
        vol = 0;

        // Failures in this block, such as node 0 not being a DeviceSourceBase, are caught and
        // leave vol at 0, so the meters drop to zero instead of the tick dying.
        try {
            DeviceSourceBase cameraSource = (DeviceSourceBase) LiveNodeManager.sourceGraph.getNodeAt(0);
            if (cameraSource != null) {
                pair = cameraSource.getStats(0);
                vol = ((Integer) pair.first).intValue();
                ((Long) pair.second).floatValue();
            } else {
                vol = 0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        it2 /= 1e6f;
        float fFps = ((float) fps) / (it2);

        String.format("%.2f fps / %d vol.", fFps, vol);

        // Only the source-graph level is shown. Both meters receive the same value.
        showVolume(vol);
    }

    private void showVolume(final int vol){
        // runOnUiThread runs the update at once when it is already on the UI thread and posts it
        // otherwise, so the meters can be set from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DrawerBottom dwb = mainLayout.getDrawerBottom();
                dwb.setProgressAudio1InputVolumeBar(vol);

                mainLayout.audioInputProgressBar.setProgress(vol);
            }
        });
    }

    public void startTimerTick() {
        // Removing the pending tick first means repeated calls, one per onResume, never leave two
        // self-posting chains running.
        uiHandler.removeCallbacks(timeRunnable);
        uiHandler.postDelayed(timeRunnable, TICK_MS);
    }

    public void stopTimerTick() {
        uiHandler.removeCallbacks(timeRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super so other classes can reach the live activity through
        // MainActivity.instance. Each new instance replaces the previous one.
        instance = this;


        // Loads the USB camera list, pixel scales and zoom names from raw resources before the
        // configured camera id is read.
        CameraConfigLoader.loadUsbCameras(this, R.raw.usb_cameras);
        CameraConfigLoader.loadPixelScales(this, R.raw.pixel_scales);
        CameraConfigLoader.loadZoomNames(this, R.raw.zoom_names);


        int i = 0;

        i = CameraConfigLoader.getInstance().getCameraId();

        // Reset first, so the flag ends true only when an attached device has both video-control
        // and video-streaming interfaces and the configured camera id is above 0. Example: a
        // camera is plugged in but the id is 0, so the flag stays false.
        usbCameraActive = false;

        Logger.logDebugFormat(Logger.getMethodName2(), "cameraId:%d", new Object[]{i});

        AnalyticsTracker.getInstance(this).sendScreenView("Camera Mode");

        usbListener=new UsbEventListener(this);

        if(hasUsbCameraDevice())
            usbCameraActive=(i>0)?true:false;

        // Created before the try block, so the Facebook helper exists even when graph setup below
        // fails.
        facebookHelper = new FacebookBroadcaster(this, accountHelper);

        // All graph setup shares one try. An exception at any step skips every later step, so a
        // failed camera start leaves the drawing, poll, display and chat nodes unlinked for this
        // instance.
        try {
            // The USB device node is static and created only once. Each new activity attaches its
            // own listener and calls start on it again.
            if(LiveNodeManager.displayNode==null){
                LiveNodeManager.displayNode=UsbDeviceManager.create(LiveNodeManager.nodeContext);
            }
            LiveNodeManager.displayNode.setListener(usbListener);
            LiveNodeManager.displayNode.start();

            if (LiveNodeManager.cameraSource != null) {
                Logger.logDebugFormat(Logger.getMethodName2(),  "VLiveComp.mIntCam.start();, isFacebook():%s", new Object[]{isAccountAuthorized() ? "true" : "false"});
                // The built-in camera is started here only when no account is authorized. Camera 0
                // is selected in both cases, and the stored facing is reset to 0 to match.
                if (isAccountAuthorized() == false) {
                    LiveNodeManager.cameraSource.start();
                }
                LiveNodeManager.cameraSource.selectCamera(0);
            }
            accountHelper.setCameraFacing(0);

        if (drawingSource == null) {
            drawingSource = new CanvasSource(LiveNodeManager.nodeContext, "drawing");
        }

        // Linked, added and then placed at the origin with scale 1 on MAIN, so the drawing layer
        // covers the whole output.
        BaseEncoder.link(drawingSource, LiveNodeManager.nodeGraph);
        LiveNodeManager.nodeGraph.addNode(drawingSource);

        LiveNodeManager.nodeGraph.setPosX(drawingSource, 0.0, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setPosY(drawingSource, 0.0, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleX(drawingSource, 1.0, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleY(drawingSource, 1.0, NodeGraph.MAIN);

        Logger.logDebugFormat(Logger.getMethodName2(),  "OnCreate themePollManager.getVSourceVideoImage():" + themePoll.getListener(), new Object[0]);
        if (themePoll.getListener() == null) {

            // The poll node and its bitmaps are built once per process, because themePoll is
            // static and this branch runs only while its listener is null.
            themePoll.setListener(new BitmapSourceNode(LiveNodeManager.nodeContext, "image_poll"));

            Bitmap bmpVoteBackground = BarBoard.loadDrawable(this, R.drawable.vote_background);

            int bmpBgIDsAr[] = {
                    R.drawable.like_background,
                    R.drawable.love_background,
                    R.drawable.etc_background,
                    R.drawable.etc_background,
                    R.drawable.etc_background,
                    R.drawable.etc_background};

            int bmpImageIDsAr[] = {
                    R.drawable.vote_chicken,
                    R.drawable.vote_pizza,
                    0,
                    0,
                    0,
                    0};

            int bmpThumbnailIDsAr[] = {
                    R.drawable.like,
                    R.drawable.love,
                    R.drawable.haha,
                    R.drawable.wow,
                    R.drawable.sad,
                    R.drawable.angry};

            int bmpNumberIDsAr[] = {
                    R.drawable.number1,
                    R.drawable.number2,
                    R.drawable.number3,
                    R.drawable.number4,
                    R.drawable.number4,
                    R.drawable.number4};

            // The six-entry id arrays above are indexed up to BarBoard.slotCount, so slotCount
            // must not exceed six or the loop throws and setup stops.
            Bitmap bmpBgArray[] = new Bitmap[BarBoard.slotCount];
            Bitmap bmpImageArray[] = new Bitmap[BarBoard.slotCount];
            Bitmap bmpImageArray2[] = new Bitmap[BarBoard.slotCount];
            Bitmap bmpThumbnailArray[] = new Bitmap[BarBoard.slotCount];
            Bitmap bmpNumberArray[] = new Bitmap[BarBoard.slotCount];
            for (int i2 = 0; i2 < BarBoard.slotCount; i2++) {
                bmpBgArray[i2] = BarBoard.loadDrawable(this, bmpBgIDsAr[i2]);

                // Slots whose image id is 0 keep null center and right images. For the others, the
                // right image is a mutable ARGB_8888 copy taken before the circle crop, so it
                // keeps the full square picture while the center gets the cropped one.
                if (bmpImageIDsAr[i2] > 0) {
                    bmpImageArray[i2] = BarBoard.loadDrawable(this, bmpImageIDsAr[i2]);
                    bmpImageArray2[i2] = bmpImageArray[i2].copy(Bitmap.Config.ARGB_8888, true);

                    bmpImageArray[i2] = BarBoard.cropCircle(bmpImageArray[i2]);
                }
                bmpThumbnailArray[i2] = BarBoard.loadDrawable(this, bmpThumbnailIDsAr[i2]);
                bmpNumberArray[i2] = BarBoard.loadDrawable(this, bmpNumberIDsAr[i2]);
            }

            // The label set is 0 for YouTube or Facebook accounts and 1 for any other server. The
            // background mode is 1 when live, screen recording or USB camera is active, but is
            // forced to 0 without dual screen: liveActive true with dualScreen false gives 0.
            int flagFacebook = accountHelper.isYouTubeOrFacebook() ? 0 : 1;
            int flagScreenRecorded = (!liveActive) && (!screenRecording) && (!usbCameraActive) ? 0 : 1;
            flagScreenRecorded = AppConfig.dualScreen ? flagScreenRecorded : 0;

            BarBoard themeStats = new BarBoard()
                .setBackground(bmpVoteBackground)
                .setLeftIcons(bmpBgArray)
                .setCenterIcons(bmpImageArray)
                .setRightIcons(bmpImageArray2)
                .setTopIcons(bmpThumbnailArray)
                .setBottomIcons(bmpNumberArray)
                .setLabelSet(flagFacebook)
                .setBackgroundMode(flagScreenRecorded);

            themePoll.setStats(themeStats);
        }

        // Linked on every onCreate, whether the poll was built just now or survived from an
        // earlier instance.
        BaseEncoder.link(themePoll.getListener(), LiveNodeManager.nodeGraph);

        BarBoard themeStats = themePoll.getStats();

        // Refreshed from the current account every time, because the static BarBoard may have been
        // built while another account type was selected.
        int flagFacebook2 = accountHelper.isYouTubeOrFacebook() ? 0 : 1;
        themePoll.setStats(themeStats.setLabelSet(flagFacebook2));

        // When a poll is already running from an earlier instance, the right drawer's theme button
        // is restored to the vote icon.
        if (themePoll.isRunning()) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.vote);
            mainLayout.getDrawerRight().updateThemeButton(ThemeLayout.pollLabel, drawable);
        }

        // The first instance creates and links the display node. Later instances only point it at
        // their new texture view, so the graph keeps a single link to it.
        if (mainDisplay == null) {
            mainDisplay = new DisplayViewNode(LiveNodeManager.nodeContext, "mainDisplay", (mainLayout.getMainTextureView()));
            mainDisplay.setView(mainLayout.getMainTextureView());

            BaseEncoder.link(LiveNodeManager.nodeGraph, mainDisplay);
        } else {
            mainDisplay.setView(mainLayout.getMainTextureView());
        }
        LiveNodeManager.setDisplayView(mainLayout.getMainTextureView());

        // The chat node is added to nodeGraph but marked inactive for mainDisplay. It is started
        // so it can take bitmaps from refreshWatermarkBitmap.
        if (chatNode == null)
            chatNode = new BitmapSourceNode(LiveNodeManager.nodeContext, "chat");

        BaseEncoder.link(chatNode, LiveNodeManager.nodeGraph);
        LiveNodeManager.nodeGraph.addNode(chatNode);
        LiveNodeManager.nodeGraph.setActive(chatNode, false, mainDisplay);

        chatNode.start();
        LiveNodeManager.attachMic();
        }
        catch (Exception e) {
            e.printStackTrace();

            // Only a camera-service connection failure gets a user message. Every other exception
            // is just logged.
            if(e.getMessage()!=null) {
                if (e.getMessage().contains("Fail to connect to camera service")) {
                    showDeviceMessage(getString(R.string.unable_to_launch_the_camera));
                }
            }
            com.dradalia.camerafi.DebugLog.log(com.dradalia.camerafi.DebugLog.getMethodName(), Log.getStackTraceString(e));
            com.dradalia.camerafi.DebugLog.log(com.dradalia.camerafi.DebugLog.getMethodName(), "**** ERROR: " + e.getMessage());
        }

        // A saved 360p setting streams at 480p, and every other value is used as is. The encoding
        // level is read and written back unchanged.
        if (accountHelper.getResolution().equals("360p"))
            accountHelper.setStreamResolution("480p");
        else
            accountHelper.setStreamResolution(accountHelper.getResolution());
        accountHelper.setEncodingLevel(accountHelper.getEncodingLevel());

        // An authorized account sees the Facebook guide the first time, then the general guide on
        // later starts. The general guide itself shows only once, tracked by its own preference.
        if (isAccountAuthorized()) {
            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_guide_facebook_dialog", true)){
                showFacebookGuide();
            } else {
                showGuide();
            }
        } else {
            showGuide();
        }

		if (LiveSession.enabled)
            liveSession = new LiveSession(this, LiveSession.DEFAULT_TYPE);

        // Both views must be found before setupBannerAd, which adds the banner to bannerLayout and
        // sets a click listener on nativeAdView.
        bannerLayout = (RelativeLayout) findViewById(R.id.rLayout_BannerMain);
        nativeAdView = (ImageView) findViewById(R.id.iView_native_ad);

        setupBannerAd();
        updateBannerVisibility(true);
        signInIfSignedOut();

        Logger.exit(Logger.getMethodName2());
    }

    /** On YouTube with no Google account signed in: the device's account chooser, then the account's profile. */
    private void signInIfSignedOut() {
        if (accountHelper.isGoogle() && accountHelper.getGmail().equals("")) {
            pickGoogleAccount();
        }
    }

    /**
     * Assigned in onCreate. Stays on the last created instance, including after it is destroyed.
     */
    public static MainActivity instance;

    @Override
    public void onBackPressed() {
        // While live, screen recording or the USB camera is active, back uses the default
        // handling. Otherwise an account with an unbroadcast event goes through checkCloseLive,
        // and any other state opens the close dialog.
        if (liveActive || screenRecording || usbCameraActive) {
            super.onBackPressed();
        } else {
            if (accountHelper.isGoogleWithoutBroadcast() || accountHelper.isFacebookWithoutBroadcast()) {
                checkCloseLive();
            } else {
                // showCloseDialog must run first: showExitDialog finishes the activity when
                // closeDialog is still null.
                showCloseDialog();
                showExitDialog();
            }
        }

    }

    private void showFacebookGuide() {
        // The flag is cleared with commit, which writes synchronously, before the dialog shows.
        // The guide therefore appears at most once, even if the app exits during the 500 ms delay.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("is_guide_facebook_dialog", false);
        editor.commit();

        final FacebookGuideDialog dialog = new FacebookGuideDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 500);
    }

    private void showGuide() {
        // Shown only while the preference is unset or true. The flag is cleared before the delayed
        // show, the same way as the Facebook guide.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_guide_dialog", true)){
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("is_guide_dialog", false);
            editor.commit();

            final GuideDialog dialog = new GuideDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            }, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.enter(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "resultCode:%d, requestCode:%d", new Object[]{resultCode, requestCode});
        // Returning from the Facebook or settings screen re-evaluates the banner whatever the
        // result code was.
        if (requestCode == AppConfig.REQUEST_FACEBOOK) {
            updateBannerVisibility(true);

        }

        if (requestCode == AppConfig.REQUEST_SETTINGS) {
            updateBannerVisibility(true);
        }

        // -1 is Activity.RESULT_OK. Canceled results get only the banner refresh above.
        if (resultCode == -1) {
            if (requestCode == AppConfig.REQUEST_FACEBOOK){

            }else if (requestCode == AppConfig.REQUEST_SERVER_SELECT) {
                Logger.logDebugFormat(Logger.getMethodName2(), "changedServer:"+data.getBooleanExtra("changedServer", true), new Object[0]);
                // A missing extra counts as true. The poll labels are recomputed for the current
                // account, the poll node is deactivated, streaming is re-enabled and the
                // switch-mode handling runs again.
                if (data.getBooleanExtra("changedServer", true)) {
                    try {
                        BarBoard themeStats = themePoll.getStats();

                        int flagFacebook = accountHelper.isYouTubeOrFacebook() ? 0 : 1;
                        themePoll.setStats(themeStats.setLabelSet(flagFacebook));

                        connectThemeNode(false);
                        setStreamEnabled(true);
                        runActionOnUi(MSG_SWITCH_MODE_2, false);
                        mainLayout.getDrawerRight().notifyAdapterOnUiThread();
                        mainLayout.getDrawerBottom().refreshLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (data != null) {
                    // A missing isCameraMode extra counts as true and takes the else branch. false
                    // means leaving camera mode: UI state, video and playback sources and the
                    // watermark are cleared, every node is torn down, and screen capture starts.
                    if (!data.getBooleanExtra("isCameraMode", true)) {
                        mainLayout.getDrawerRight().notifyAdapterOnUiThread();
                        mainLayout.getDrawerBottom().refreshLayout();

                        mainLayout.getDrawerRight().clearItemFlags();
                        mainLayout.getDrawerBottom().releaseDrawers();

                        videoSourceManager.clearAll();
                        playbackController.clearAll();

                        LiveNodeManager.removeCameraWatermark();

                        if(LiveNodeManager.nodeGraph!=null) {
                            // Each pass stops node 0 and unlinks it. The loop ends only because
                            // the unlink removes that node, so the next one moves to index 0.
                            while (LiveNodeManager.nodeGraph.getNodeAt(0) != null) {

                                ((BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(0)).stop();
                                BaseEncoder.unlink(LiveNodeManager.nodeGraph.getNodeAt(0), LiveNodeManager.nodeGraph);
                            }
                        }

                        while (LiveNodeManager.sourceGraph.getNodeAt(0) != null) {

                            ((BaseEncoder) LiveNodeManager.sourceGraph.getNodeAt(0)).stop();
                            BaseEncoder.unlink(LiveNodeManager.sourceGraph.getNodeAt(0), LiveNodeManager.sourceGraph);
                        }

                        // The result code and the returned intent go to ScreenCaptureService,
                        // after every node in both graphs has been stopped and unlinked. Then this
                        // activity finishes.
                        startService(new Intent(this, ScreenCaptureService.class)
                                .putExtra("resultCode", resultCode)
                                .putExtra("resultIntent", data));

                        finish();
                    } else {
                        updateBannerVisibility(true);
                        signInIfSignedOut();

                        // Back in camera mode with no authorized account and no second camera in
                        // nodeGraph, the built-in camera layout is rebuilt from the drawer
                        // switches.
                        if (!isAccountAuthorized() && !isVideo2Connected())
                            applyDefaultCameraLayout();
                    }
                }
            }
        }

        Logger.exit(Logger.getMethodName2());
    }

    @Override
    public void connectAccount() {
        // A ready YouTube account is connected first. Facebook is tried only when YouTube is not
        // ready. super.connectAccount runs in every case.
        if (isAccountReady()) {
            youtubeHelper.startWithManager(this, this, this);
        } else if (isAccountAuthorized()) {
            facebookHelper.connect(this, this, this);
        }

        super.connectAccount();
    }

    /** Facebook login, then the account dialog; the account picked is kept as the user button's dialog keeps it. */
    public void showLoginDialog() {
        FacebookTaskManager.getInstance().logIn(this, new FacebookGraphTask.TaskCallback() {
            @Override
            public void onResult2(int requestType, DataModel result) {
                mainLayout.onAccountSelected(result);
                refreshControls();
            }

            @Override
            public void onError(int requestType, int errorCode, String errorMessage) {
                showDialogMessage(errorMessage);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    public void onDialogDismissed(String errMsg) {

        // The messages are matched crosswise: the VIDEO02 PIP notice unlinks the built-in camera
        // and clears the VIDEO1 switch, and the VIDEO01 notice unlinks the second camera and
        // clears the VIDEO2 switch.
        if (errMsg.contains(getString(R.string.PIP_function_has_been_activated_in_VIDEO02))) {
            unlinkIntCam();

            DrawerBottom dwb = mainLayout.getDrawerBottom();
            dwb.setSwitchVideo1(false);
        }
        else if(errMsg.contains(getString(R.string.PIP_function_has_been_activated_in_VIDEO01))){
            unlinkExtCam();

            DrawerBottom dwb = mainLayout.getDrawerBottom();
            dwb.setSwitchVideo2(false);
        }

        super.onDialogDismissed(errMsg);
    }

    @Override
    public void handleServerError(String errMsg) {
        // The Facebook dialog is dismissed before any matching. A null message skips straight to
        // the superclass handler.
        dismissFacebookDialog();

        if (errMsg != null) {
            DrawerBottom dwb = mainLayout.getDrawerBottom();

            // Branches test contains() against localized strings in order, and only the first hit
            // acts. A message that also contains a later string is handled by the earlier branch.
            if (errMsg.contains(getString(R.string.PIP_function_has_been_activated_in_VIDEO02))) {
                dwb.resetVideo1();
            }
            else if (errMsg.contains(getString(R.string.PIP_function_has_been_activated_in_VIDEO01))) {
                dwb.resetVideo2();
            }
            else if(errMsg.contains(getString(R.string.Would_you_like_to_switch_USB_camera_as_main_screen))) {

                // With dual screen, an active VIDEO2 PIP is cleared and stopVideo2Node relinks the
                // second camera at z 0. Without a PIP, only the bottom drawer's VIDEO2 item is
                // reset. Without dual screen, stopVideo2Node always runs.
                if (AppConfig.dualScreen) {
                    if (VideoTwoLayout.isPipActive) {
                        VideoTwoLayout.isPipActive = false;
                        stopVideo2Node();
                    } else {
                        dwb.resetVideo2();
                    }
                } else {
                    stopVideo2Node();
                }
            }
            else if(errMsg.contains(getString(R.string.Would_you_like_to_switch_VIDEO01_as_main_screen))) {
                dwb.resetVideo1();
            }
            else if(errMsg.contains(getString(R.string.Would_you_like_to_switch_USB_audio_as_basic_audio))) {
                dwb.setCheckedAudio2Switch(true);
                linkExtMic();
            }
            else if(errMsg.contains(getString(R.string.w_u_like_to_sign_in_different_account))) {
                showErrorDialog(accountHelper.getGmail());
            }
            else if(errMsg.contains(getString(R.string.Would_you_like_to_switch_VIDEO_as_main_screen))) {
                dwb.setVideoReplaceInfo(false, null);
            }
            else if(errMsg.contains(getString(R.string.PIP_function_has_been_activated_in_VIDEO))) {
                dwb.setVideoReplaceInfo(false, null);
            }
        }
        super.handleServerError(errMsg);
    }

    @Override
    public void onStop() {
        Log.d("bmw", "onStop() S->");

        // Streaming and the stats tick stop before super.onStop, so no tick is left posted against
        // a stopped activity.
        stopStreaming();
        stopTimerTick();

        super.onStop();

        Log.d("bmw", "onStop() E<-");
    }

    @Override
    public void onResume() {
        Log.d("bmw", "onResume() S->");
        super.onResume();

        // Restarts the tick stopped in onStop and reruns the switch-mode layout, so the camera
        // layers and banner match state that changed while paused.
        startTimerTick();

        runActionOnUi(MSG_SWITCH_MODE_2, false);
        updateBannerVisibility(true);

        Log.d("bmw", "onResume() E<-");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("bmw", "onDestroy() S->");
        dismissFacebookDialog();
        youtubeHelper.hideDialog();
        dismissProgressDialog();

        // Unless an exit is pending, the static camera and microphone flags go back to on, so the
        // next instance starts with both enabled.
        if(!exitPending) {
            AudioLabels.isCameraOn = true;
            AudioLabels.isMicrophoneOn = true;
        }

        releaseAds();

        // The banner view is destroyed only without the ad manager. With it, the view belongs to
        // the shared ServerSelectActivity instance and is kept.
        if(!AppConfig.useAdManager)
        if(vaultMoPubView!=null)
        {
            vaultMoPubView.destroy();
        }

        super.onDestroy();

        youtubeHelper.attachCallback(this);

        sideLayout.cancelDownload();

        Log.d("bmw", "onDestroy() E<-");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume up toggles streaming. When idle it starts at once unless a Google or Facebook
            // account is set, which gets the Facebook dialog first. When streaming, it stops
            // directly if no account is ready or authorized, and otherwise goes through
            // checkCloseLive.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!Flags.streaming) {
                    if (!accountHelper.isGoogle() && !accountHelper.isFacebook2()) {
                        startStreaming();
                        break;
                    }
                    showFacebookDialog();
                    break;
                }
                if (!isAccountReady() && !isAccountAuthorized()) {
                    stopStreaming();
                    break;
                }
                checkCloseLive();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;
            default:
                // Other keys return here. Both volume keys also end in super.onKeyDown below, so
                // the default key handling still runs for them.
                return super.onKeyDown(keyCode, event);
        }

        switch (0) {
            case 1:
                return true;
            case 2:
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks run in order before anything starts: the RTMP URL is prepared, a server must be
     * selected, the network must be up, and the built-in camera must not be idle. The first check
     * to fail returns.
     */
    private void startBroadcast() {
        Logger.enter(Logger.getMethodName2());

        if (!prepareRtmpUrl()) {
            // Request code 1 opens server selection. The toast explains why the broadcast did not
            // start.
            ActivityLauncher.startServerSelect(this, 1);

            showToast(this, getString(R.string.rtmp_url_is_null));
            return;
        }

        String rtmpUrl = accountHelper.getSelectedServer();
        if (rtmpUrl.equals("")) {
            // Only this branch and the network branch clean up the timer, callback and progress
            // dialog before returning.
            cleanupStreaming();
            ActivityLauncher.startServerSelect(this, 1);

            showToast(this, getString(R.string.rtmp_url_is_null));
            return;
        }

        if (!checkNetwork()) {
            cleanupStreaming();
            return;
        }

        if(isBuiltInCameraIdle()) {
            showDialogMessage(getString(R.string.not_a_condition_to_live_on_Facebook));
            return;
        }

        // The recording manager is handed this activity twice, as context and as listener.
        // onBroadcastStarting and onBroadcastResult follow from it.
        RecordingManager.getInstance().start3(this, this);

        Logger.exit(Logger.getMethodName2());

    }

    private void stopStreamingService() {
        // Streaming stops by restarting the recording manager. stopStreaming calls it only while
        // Flags.streaming is set.
        RecordingManager.getInstance().restart(this);
    }

    @Override
    public void startStreaming() {
        Logger.enter(Logger.getMethodName2());

        Logger.logDebugFormat(Logger.getMethodName2(), String.format("startStreaming:" + Flags.streaming), new Object[0]);

        // A second call while streaming does nothing. For accounts with an unbroadcast event, poll
        // or chat data fetching starts before the broadcast itself.
        if (!Flags.streaming) {
            Logger.logDebugFormat(Logger.getMethodName2(), "isFacebookCreated:"+accountHelper.isFacebookWithoutBroadcast()+", isYoutubeCreated:"+accountHelper.isGoogleWithoutBroadcast(), new Object[0]);

            int nKindItem = themePoll.getCount();
            Logger.logDebugFormat(Logger.getMethodName2(), "getKindItem:%d", new Object[]{nKindItem});
            Logger.logDebugFormat(Logger.getMethodName2(), "isPolling():" + themePoll.isRunning(), new Object[0]);
            if (accountHelper.isFacebookWithoutBroadcast() || accountHelper.isGoogleWithoutBroadcast()) {
                // A running poll on Facebook with no item kinds yet fetches poll data. Any other
                // running poll starts the side layout download. Without a poll, a live session
                // with previewing on fetches Facebook data.
                if (themePoll.isRunning()) {
                    if (accountHelper.isFacebookWithoutBroadcast() && nKindItem == 0) {
                        PollingManager.getInstance(this).fetchData();
                    } else {
                        sideLayout.startDownload();
                    }
                } else if (LiveSession.enabled) {
                    if (previewing) {
                        if (accountHelper.isFacebookWithoutBroadcast()) {
                            PollingManager.getInstance(this).fetchData();
                        }
                    }
                }

                // An enabled chat overlay starts the side layout download too, even when the poll
                // branch above already started it.
                if(pluginState.getChatOverlayPlugin().isEnabled()) {
                    sideLayout.startDownload();
                }
            }

            // Reached for every account type, not only those handled above.
            startBroadcast();
        }

        Logger.exit(Logger.getMethodName2());
    }

    public void startRecording(String videoPath) {
        Logger.enter(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "Flags.recording:%s", new Object[]{Flags.recording});

        // The recording flag is set before any codec starts, so a second call returns at once. The
        // static ad flag mirrors it, so banner autorefresh stays off for the length of the
        // recording.
        if (!Flags.recording) {
            Flags.recording = true;

            VaultMoPubView.autorefreshDisabled=Flags.recording;

                try {
                    Flags.fourthFlag = false;

                    accountHelper.setStreamingTime(0L);
                    mainLayout.recordingTimeText.setVisibility(View.VISIBLE);
                    mainLayout.recordingTimeText.setText("Preparing ...");

                    // The video codec is sized to the screen, then started before the audio codec,
                    // and the muxer starts last with its output path. stopRecording stops them in
                    // the same order.
                    LiveNodeManager.videoCodec.setWidth(DisplayConstants.screenWidth);
                    LiveNodeManager.videoCodec.setHeight(DisplayConstants.screenHeight);
                    LiveNodeManager.videoCodec.start();

                    LiveNodeManager.audioCodec.start();

                    LiveNodeManager.muxer.setOutputPath(videoPath);
                    LiveNodeManager.muxer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));

                    cleanupStreaming();
                    stopRecording();
                }

        // The banner is hidden and its autorefresh turned off, through the shared ad manager when
        // it is used and through this activity's two views otherwise.
        updateBannerVisibility(false);

        if(AppConfig.useAdManager)
            ServerSelectActivity.getInstance(this).setBannerAutorefresh(false);
        else
            setAutorefresh(false);

        }

        Logger.exit(Logger.getMethodName2());
    }

    private void setAutorefresh(boolean enabled){
        // Either view may be null when ads are off or the close dialog was never built, so each
        // one is checked separately.
        if(vaultMoPubView!=null)
            vaultMoPubView.setAutorefreshEnabled(enabled);
        if(closeBannerAd!=null)
            closeBannerAd.setAutorefreshEnabled(enabled);
    }

    @Override
    public void requestStop() {
        stopStreaming();
    }

    @Override
    public void stopStreaming() {
        // Does nothing unless a stream is running, so onStop and requestStop can call it at any
        // time.
        if (Flags.streaming) {
            stopStreamingService();
        }
    }

    public void stopRecording() {
        Logger.enter(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "Flags.recording:%s", new Object[]{Flags.recording});

        // Only a running recording is stopped. The flag is cleared first, so a failure while
        // stopping the codecs cannot leave it set.
        if (Flags.recording) {
            Flags.recording = false;
            VaultMoPubView.autorefreshDisabled=Flags.recording;

            showToast(this, getString(R.string.recording_stopped));

            try {
                LiveNodeManager.videoCodec.stop();
                LiveNodeManager.audioCodec.stop();

                LiveNodeManager.muxer.stop();

            } catch (Exception e) {
                e.printStackTrace();
                Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
            }

            // The banner and its autorefresh come back only when neither live nor screen recording
            // is active.
            if (!liveActive && !screenRecording) {
                updateBannerVisibility(true);

                if(AppConfig.useAdManager)
                    ServerSelectActivity.getInstance(this).setBannerAutorefresh(true);
                else
                    setAutorefresh(true);

            }

        }

        Logger.exit(Logger.getMethodName2());
    }

    public void stopLiveIfNeeded() {
        // Runs when no account is ready, or when a Google event with a scheduled start exists but
        // is not broadcast yet. A live session with previewing on is reset and reloaded from its
        // preferences before onAlmostEnd, and the download restarts after it.
        if (!isAccountReady() || (accountHelper.getScheduledStartTime() != 0 && accountHelper.isGoogleWithoutBroadcast())) {
            if (LiveSession.enabled)
            if (previewing && liveSession != null) {
                liveSession.reset();
                liveSession.loadPrefs("facebook_data", "facebook_chat");
            }

            onAlmostEnd();

            if(LiveSession.enabled)
            if (previewing)
                sideLayout.startDownload();
        }
    }

    public void cleanupStreaming() {

        // Stops the elapsed timer, reattaches this activity as the YouTube helper callback and
        // closes any progress dialog. It does not change Flags.streaming.
        stopTimer();
        youtubeHelper.attachCallback(this);
        dismissProgressDialog();
    }

    private boolean prepareRtmpUrl() {
        String rtmpUrl;

        // A ready YouTube account builds the URL from the fixed ingest prefix plus the stream key.
        // An authorized account uses the stream key as the whole URL, and any other account uses
        // the stored live status value.
        if (isAccountReady()) {
            rtmpUrl = "rtmp://a.rtmp.youtube.com/live2/" + accountHelper.getStreamKey();

        } else if(isAccountAuthorized())
            rtmpUrl = accountHelper.getStreamKey();

        else
            rtmpUrl = accountHelper.getLiveStatus();

        if (rtmpUrl != "" && rtmpUrl != null && (rtmpUrl == null || !rtmpUrl.equals(""))) {
            accountHelper.getStreamKey().equals("");
        }

        // The URL fills output slot 2 when the selected server is "rtsp" and slot 1 otherwise. A
        // failure in replaceUrl is logged and does not change the result.
        try {
            if(accountHelper.getSelectedServer().equals("rtsp"))
                LiveNodeManager.liveOutput.replaceUrl(2, rtmpUrl);
            else
                LiveNodeManager.liveOutput.replaceUrl(1, rtmpUrl);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Returns true on every path that completes, whatever the URL holds.
        return true;
    }


	/**
	 * One static dialog is shared by all instances. showProgressDialog replaces it, and
	 * dismissProgressDialog closes it while leaving the reference in place.
	 */
	public static IndexedProgressDialog progressDialog;

    public void showProgressDialog(String message, int index) {
        // The previous dialog is dismissed first, so only the newest is ever on screen. The index
        // is stored on the dialog as given.
        dismissProgressDialog();

        progressDialog = new IndexedProgressDialog(this);
        progressDialog.setIndex(index);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(0);
        progressDialog.setMessage(message);

        // The dialog is not shown while the activity is finishing, but it is still stored. The
        // shot button is re-enabled in both cases.
        if(!AppUtils.isActivityFinishing(this)) {
            progressDialog.show();
        }
        mainLayout.shotButton.setEnabled(true);

    }

    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Moves the built-in camera selection to the next camera.
     */
    public void switchCameraMode() {
        // The stored facing cycles 0 to 2 to 1 to 0 on devices with three cameras. Facing 0
        // rotates source 0 to 1 and stores 2, then 2 selects camera 1, then 1 rotates back to 0.
        // Other devices toggle between 0 and 1. With no camera source, nothing changes.
        int totalNumberOfCameras = Camera.getNumberOfCameras();

        if (accountHelper.getCameraFacing() == 0) {
            if (totalNumberOfCameras == 3) {
                if (LiveNodeManager.cameraSource != null) {
                    LiveNodeManager.cameraSource.rotateCamera(0, 1);
                    accountHelper.setCameraFacing(2);
                }
            } else {
                if (LiveNodeManager.cameraSource != null) {
                    LiveNodeManager.cameraSource.selectCamera(1);
                    accountHelper.setCameraFacing(1);
                }
            }
        } else if (accountHelper.getCameraFacing() == 1) {
            if (LiveNodeManager.cameraSource != null) {
                LiveNodeManager.cameraSource.rotateCamera(0, 0);
                accountHelper.setCameraFacing(0);
            }
        } else if (accountHelper.getCameraFacing() == 2) {
            if (LiveNodeManager.cameraSource != null) {
                LiveNodeManager.cameraSource.selectCamera(1);
                accountHelper.setCameraFacing(1);
            }
        }


    }

    @Override
    public void onActionFinished(int id) {
        Logger.enter(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "value:%d", new Object[]{id});

        // Handles the action ids posted through runActionOnUi. Each case touches views, so it is
        // expected on the UI thread.
        switch (id) {
            case MSG_IDLE:
                break;
            case MSG_RECONNECT:
                break;
            case MSG_TIMER_TICK:
                // Shows the elapsed time kept by the superclass timer as HH:MM:SS, zero-padded: 1
                // h 5 min 9 s shows "01:05:09".
                mainLayout.recordingTimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                long fileSize=0;

                // The recording id is used as the output file path. A missing file gives length 0
                // and passes both checks below.
                String filePath = RecordingManager.getInstance().getRecordingId();

                try {
                    File file = new File(filePath);
                    fileSize = file.length();

                    double dFileSize = (double) fileSize;

                    // The size is converted to KiB. Above 3.5 × 1024 × 1024 KiB, which is 3.5 GiB,
                    // recording stops. Above 2 GiB, a warning shows once, guarded by the pending
                    // flag: a 2.5 GiB file is 2,621,440 KiB, which exceeds 2,097,152 and warns.
                    dFileSize = dFileSize / 1024.0;
                    if (dFileSize > (1024.0f * 3.5f * 1024.0f))
                        stopRecording();
                    else if(dFileSize > (1024.0f * 2.0f * 1024.0f))
                        if (!RecordingManager.getInstance().isRecordingPending()) {
                            RecordingManager.getInstance().setRecordingPending(true);
                            AppUtils.showFileSize(this, fileSize);
                        }

                    Logger.logDebugFormat(Logger.getMethodName2(), "filePath:%s, fileSize:%fMB", new Object[]{filePath, dFileSize/1024.0});

                    // Every tick is also forwarded to the shared ServerSelectActivity instance. An
                    // exception there is caught with the rest of this case.
                    ServerSelectActivity.getInstance(this).onTimerTick();

                }catch(Exception e){
                    e.printStackTrace();
                }

                break;
            case MSG_HIDE_RECORD:
                mainLayout.recordingTimeText.setVisibility(View.INVISIBLE);
                mainLayout.updateLayout();
                break;
            case MSG_SHOW_RECORD:
                mainLayout.recordingTimeText.setVisibility(View.VISIBLE);
                mainLayout.updateLayout();
                break;
            case MSG_SWITCH_MODE: {
                refreshControls();

                mainLayout.updateLayout();

                refreshShareText();
            }
            break;

            case MSG_SWITCH_MODE_2: {
                Logger.logDebugFormat(Logger.getMethodName2(), "isFacebookBuiltinCamMain():%s", new Object[]{isBuiltInCameraSelected()});
                Logger.logDebugFormat(Logger.getMethodName2(), "mSharedPref.getBroadcastMode():%d", new Object[]{accountHelper.getBroadcastMode()});
                // Chooses how the built-in camera is layered. When it is the selected source it is
                // unlinked. Otherwise, in broadcast mode 0 or -1, with VIDEO1 on, VIDEO2 off and
                // the camera flag on, the PIP-aware layout is applied.
                if (isBuiltInCameraSelected()) {
                    unlinkIntCam();
                } else if (accountHelper.getBroadcastMode() == 0 || accountHelper.getBroadcastMode() == -1){
                    Logger.logDebugFormat(Logger.getMethodName2(), "isSwitchOn(Constants.sVIDEO1):%s, isSwitchOn(Constants.sVIDEO2):%s",
                            new Object[]{mainLayout.getDrawerLeft().isSourceActive(AudioLabels.CAMERA1), mainLayout.getDrawerLeft().isSourceActive(AudioLabels.CAMERA2)});
                    Logger.logDebugFormat(Logger.getMethodName2(), "Constants.isIntCamOn:%s", new Object[]{AudioLabels.isCameraOn});
                    if (mainLayout.getDrawerLeft().isSourceActive(AudioLabels.CAMERA1) && !mainLayout.getDrawerLeft().isSourceActive(AudioLabels.CAMERA2) && AudioLabels.isCameraOn) {
                        applyPipOneLayout();
                    }
                }

                refreshControls();

                mainLayout.updateIcons();

                mainLayout.updateLayout();

                // While live, screen recording or the USB camera is active, the camera watermark
                // and the banner are removed.
                if (liveActive || screenRecording || usbCameraActive) {
                    LiveNodeManager.removeCameraWatermark();
                    updateBannerVisibility(false);
                }

                onResolutionChanged();

                // With stopOnResolutionChange configured, a recording in progress is sent to
                // onAlmostEnd after the resolution update.
                if(AppConfig.stopOnResolutionChange)
                if (Flags.recording) {
                    onAlmostEnd();
                }
            }
            break;
            case MSG_SWITCH_MODE_3:
                // Refreshes the share text and layout and hides the banner. It does not relink any
                // node.
                refreshShareText();

                mainLayout.updateLayout();

                updateBannerVisibility(false);

                break;

            default:
                break;
        }
        Logger.exit(Logger.getMethodName2());
    }

    private void rebuildReactionBitmaps() {
        try {

            // At 480p, the underscore variants of the backgrounds, reaction icons and numbers are
            // used, and every other resolution takes the plain ones. The six-entry arrays limit
            // slotCount to six, as in onCreate.
            boolean is480 = accountHelper.getResolution().equals("480p");

            int bmpBgIDsAr[] = {
                    R.drawable.like_background,
                    R.drawable.love_background,
                    R.drawable.etc_background,
                    R.drawable.etc_background,
                    R.drawable.etc_background,
                    R.drawable.etc_background};

            int bmpBgIDsAr2[] = {
                    R.drawable.like_background_,
                    R.drawable.love_background_,
                    R.drawable.etc_background_,
                    R.drawable.etc_background_,
                    R.drawable.etc_background_,
                    R.drawable.etc_background_};

            Bitmap bmpBgArray[] = new Bitmap[BarBoard.slotCount];
            for (int i = 0; i < BarBoard.slotCount; i++) {
                bmpBgArray[i] = BarBoard.loadDrawable(this, is480 ? bmpBgIDsAr2[i] : bmpBgIDsAr[i]);
            }

            int bmpThumbnailIDsAr[] = {
                    R.drawable.like,
                    R.drawable.love,
                    R.drawable.haha,
                    R.drawable.wow,
                    R.drawable.sad,
                    R.drawable.angry};

            int bmpThumbnailIDsAr2[] = {
                    R.drawable.like_,
                    R.drawable.love_,
                    R.drawable.haha_,
                    R.drawable.wow_,
                    R.drawable.sad_,
                    R.drawable.angry_};

            int bmpNumberIDsAr[] = {
                    R.drawable.number1,
                    R.drawable.number2,
                    R.drawable.number3,
                    R.drawable.number4,
                    R.drawable.number4,
                    R.drawable.number4};

            int bmpNumberIDsAr2[] = {
                    R.drawable.number1_,
                    R.drawable.number2_,
                    R.drawable.number3_,
                    R.drawable.number4_,
                    R.drawable.number4_,
                    R.drawable.number4_};

            Bitmap bmpThumbnailArray[] = new Bitmap[BarBoard.slotCount];
            Bitmap bmpNumberArray[] = new Bitmap[BarBoard.slotCount];

            for (int i = 0; i < BarBoard.slotCount; i++) {
                bmpThumbnailArray[i] = BarBoard.loadDrawable(this, is480 ? bmpThumbnailIDsAr2[i] : bmpThumbnailIDsAr[i]);
                bmpNumberArray[i] = BarBoard.loadDrawable(this, is480 ? bmpNumberIDsAr2[i] : bmpNumberIDsAr[i]);
            }

            // Works on a clone, so center, right and background images carry over from the current
            // stats and the holder swaps to the new object in one step. Any failure leaves the old
            // stats in place.
            BarBoard themeStats = (BarBoard) themePoll.getStats().clone();
            themeStats
                .setLeftIcons(bmpBgArray)
                .setTopIcons(bmpThumbnailArray)
                .setBottomIcons(bmpNumberArray);

            themePoll.setStats(themeStats);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scales a bitmap so its short edge becomes 618/1920 of the poll region width. A 1920-wide
     * region gives 618, so a 1000×500 bitmap is scaled by 1.236 to about 1236×618. Returns null
     * when the stats, region or bitmap are missing or scaling fails.
     */
    public Bitmap scaleForDisplay(Bitmap bitmap) {

        Bitmap bp = null;

        try {


            FaceRect rect = themePoll.getStats().getRegion();

            float it = (rect.width * 618.0f) / 1920.0f;

            float shortEdge = (float) (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth());
            float scale = it / shortEdge;

            // The last argument turns bitmap filtering off during the resize.
            bp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), false);
        }catch (Exception e){
            e.printStackTrace();
            bp = null;
        }

        return bp;
    }

    /**
     * Relinks the built-in camera and sets its z order from the number of active switches and PIP
     * items. It also resets the camera to full frame unless it is currently a PIP.
     */
    public void applyPipOneLayout() {
        Logger.enter(Logger.getMethodName2());

        DrawerLeft leftMenu = mainLayout.getDrawerLeft();
        DrawerBottom bottomMenu = mainLayout.getDrawerBottom();

        int sw = 0, pip = 0, pip_sw = 0;

        // sw counts active video sources plus VIDEO2, pip counts PIP items plus the VIDEO2 PIP
        // flag, and pip_sw counts PIP items whose source is active, plus VIDEO2 when its PIP is
        // set and it is ready.
        sw += (leftMenu.countActiveVideoSources()) + (leftMenu.isSourceActive(AudioLabels.CAMERA2) ? 1 : 0);
        pip += (leftMenu.countVideoPipOn()) + (pip2Active ? 1 : 0);
        pip_sw += (leftMenu.countActivePipVideo()) + (pip2Active && bottomMenu.isVideo2Ready() ? 1 : 0);

        Logger.logDebugFormat(Logger.getMethodName2(), "pip:%d, sw:%d, pip_sw:%d", new Object[]{pip, sw, pip_sw});

        int z = -1;

        // z stays -1 unless a case matches. No switches and no PIP give 0. One PIP and no switch
        // give 0 only while the camera is not a PIP. One switch and no PIP give 1 only while it is
        // a PIP. One of each, with that PIP switched, gives 0.
        if (pip == 0 && sw == 0)
            z = 0;
        else if (pip == 1 && sw == 0) {
            if (!pip1Active)
                z = 0;
        } else if (pip == 0 && sw == 1) {
            if (pip1Active)
                z = 1;
        } else if (pip == 1 && sw == 1 && pip_sw == 1)
            z = 0;

        Logger.logDebugFormat(Logger.getMethodName2(), "z:%d", new Object[]{z});

        int sw1 = leftMenu.isSourceActive(AudioLabels.CAMERA1) ? 1 : 0;
        int pip1 = mainLayout.getDrawerBottom().isVideo1PipChecked() ? 1 : 0;
        int pip2 = pip1Active ? 1 : 0;

        Logger.logDebugFormat(Logger.getMethodName2(), "pip1:(%d,%d), sw1:%d", new Object[]{pip1, pip2, sw1});

        // The bottom drawer's PIP state follows pip1Active before the graph is changed.
        mainLayout.getDrawerBottom().setPip1(pip1Active);

        try {
            LiveNodeManager.cameraSource.start();

            LiveNodeManager.nodeGraph.setZOrder(LiveNodeManager.cameraSource, z);

            if (!pip1Active) {
                // Outside PIP, the camera keeps its saved rotation only when the whole-degree
                // value is a multiple of 90, so 270 stays and 45 becomes 0. Position and scale go
                // back to full frame, and the saved flips are applied again.
                if ((int) VideoOneLayout.pipSettings.rotation % 90 == 0) {
                    LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.rotation, NodeGraph.MAIN);
                } else {
                    LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                }
                LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraSource, 1.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraSource, 1.0, NodeGraph.MAIN);

                LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.flipHorizontal, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.flipVertical, NodeGraph.MAIN);
            }

            // Linked after start and placement. An exception from start skips the link, so the
            // camera stays out of the graph.
            BaseEncoder.link(LiveNodeManager.cameraSource, LiveNodeManager.nodeGraph);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.exit(Logger.getMethodName2());
    }

    /**
     * Starts and links the built-in camera only when the drawer state leaves room for it, then
     * marks VIDEO1 checked. In every other case it unlinks the camera. Unlike applyPipOneLayout,
     * it sets no z order and always resets rotation to 0 outside PIP.
     */
    public void applyDefaultCameraLayout() {

        Logger.enter(Logger.getMethodName2());

        DrawerLeft leftMenu = mainLayout.getDrawerLeft();

        int sw = 0, pip = 0, pip_sw = 0;
        sw += (leftMenu.countActiveVideoSources());
        pip += (leftMenu.countVideoPipOn());
        pip_sw += (leftMenu.countActivePipVideo());

        Logger.logDebugFormat(Logger.getMethodName2(), "pip:%d, sw:%d, pip_sw:%d", new Object[]{pip, sw, pip_sw});

        int sw1 = leftMenu.isSourceActive(AudioLabels.CAMERA1) ? 1 : 0;
        int pip1 = mainLayout.getDrawerBottom().isVideo1PipChecked() ? 1 : 0;
        int pip2 = pip1Active ? 1 : 0;

        Logger.logDebugFormat(Logger.getMethodName2(), "pip1:(%d,%d), sw1:%d", new Object[]{pip1, pip2, sw1});

        boolean enableCI = false;

        // enableCI is true with no switch and no PIP, with one PIP and no switch, or with one
        // switched PIP. With exactly one switch and no PIP it follows pip1Active, and every other
        // combination unlinks the camera.
        if (pip == 0 && sw == 0) {
            enableCI = true;
        } else if (pip == 1 && sw == 0) {
            enableCI = true;
        } else if (pip == 0 && sw == 1) {
            enableCI = pip1Active;
        } else if (pip == 1 && sw == 1 && pip_sw == 1)
            enableCI = true;


        if (enableCI) {
            try {
                Logger.logDebugFormat(Logger.getMethodName2(),  "VLiveComp.mIntCam.start();, isFacebook():%s", new Object[]{isAccountAuthorized() ? "true" : "false"});

                LiveNodeManager.cameraSource.start();

                BaseEncoder.link(LiveNodeManager.cameraSource, LiveNodeManager.nodeGraph);

                // A PIP camera keeps its position, scale and rotation. Otherwise it is reset to
                // full frame with no rotation.
                if (!pip1Active) {
                    LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraSource, 1.0, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraSource, 1.0, NodeGraph.MAIN);
                }

                mainLayout.getDrawerBottom().setVideo1Checked(true, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            unlinkIntCam();
        }

        Logger.exit(Logger.getMethodName2());

    }

    // When bOldVideoItemState is set, the camera takes over the node at idx together with its placement.
    public void applyVideo1Pip(int idx, boolean bPipItemState, boolean bOldVideoItemState) {
        // Places the built-in camera in nodeGraph, either at z index idx or by replacing the node
        // at idx, then applies PIP or full-frame placement. pip1Active is updated only when no
        // step threw.
        Logger.enter(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "isPIP:%s, replace:%s", new Object[]{
                bPipItemState ? "true" : "false",
                bOldVideoItemState ? "true" : "false"});
        Logger.logDebugFormat(Logger.getMethodName2(), "VideoOneLayout.vsp:" + VideoOneLayout.pipSettings, new Object[0]);

        PipSettings vsp = new PipSettings();
        try {
            if (bOldVideoItemState) {
                // vsp_ is the same object as vsp, so values read into it are the ones applied in
                // the PIP branch below.
                PipSettings vsp_ = vsp;

                // The replaced node's name is used as the source id, so its entry leaves the video
                // source list and its left-drawer switch turns off before the node is read.
                setSourceByHash(((BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(idx)).getName());

                vsp_.rotation = LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.x = LiveNodeManager.nodeGraph.getX(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.y = LiveNodeManager.nodeGraph.getY(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.width = LiveNodeManager.nodeGraph.getScaleX(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.height = LiveNodeManager.nodeGraph.getScaleY(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.flipHorizontal = LiveNodeManager.nodeGraph.getFlipX(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.flipVertical = LiveNodeManager.nodeGraph.getFlipY(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);

                Logger.logDebugFormat(Logger.getMethodName2(), "vsp_:" + vsp, new Object[0]);

                ((BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(idx)).stop();
                // The old node is stopped before being replaced, so it is no longer running once
                // it is out of the graph.
                LiveNodeManager.nodeGraph.replaceNode(idx, LiveNodeManager.cameraSource);

            } else {
                BaseEncoder.link(LiveNodeManager.cameraSource, LiveNodeManager.nodeGraph);

                LiveNodeManager.nodeGraph.setZOrder(LiveNodeManager.cameraSource, idx);
            }

            // PIP with replacement copies the replaced node's placement. PIP without replacement
            // uses VideoOneLayout.pipSettings. Non-PIP placement is full frame with rotation kept
            // only at multiples of 90: 90 stays, 30 becomes 0.
            if (bPipItemState) {
                if (bOldVideoItemState) {

                    LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, vsp.rotation, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraSource, vsp.x, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraSource, vsp.y, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraSource, vsp.width, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraSource, vsp.height, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraSource, vsp.flipHorizontal, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraSource, vsp.flipVertical, NodeGraph.MAIN);
                } else {
                    LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.rotation, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.x, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.y, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.width, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.height, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.flipHorizontal, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraSource, VideoOneLayout.pipSettings.flipVertical, NodeGraph.MAIN);
                }
            } else {
                int r = (int) VideoOneLayout.pipSettings.rotation;
                r = (r % 90) != 0 ? 0 : r;

                boolean flipX = VideoOneLayout.pipSettings.flipHorizontal;
                boolean flipY = VideoOneLayout.pipSettings.flipVertical;

                LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, (double) r, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraSource, 1.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraSource, 1.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraSource, flipX, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraSource, flipY, NodeGraph.MAIN);
            }

            // A PIP camera is also marked inactive for the video codec node.
            if (bPipItemState) {
                LiveNodeManager.nodeGraph.setActive(LiveNodeManager.cameraSource, false, LiveNodeManager.videoCodec);
            }

            pip1Active = bPipItemState;

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.exit(Logger.getMethodName2());
    }

    /**
     * Looks the id up in the video source list. On a hit it turns that source's left-drawer switch
     * off and removes it, and -1 changes nothing. Errors are caught, so callers continue.
     */
    public void setSourceByHash(String hash) {
        Logger.enter(Logger.getMethodName2());

        try {
            Logger.logDebugFormat(Logger.getMethodName2(), "hashCode:%s", new Object[]{hash});
            int idx = videoSourceManager.indexOfId(hash);
            Logger.logDebugFormat(Logger.getMethodName2(), "index:%s", new Object[]{idx});

            if (idx > -1) {
                String name1 = videoSourceManager.getSource(idx).getLabel();
                Logger.logDebugFormat(Logger.getMethodName2(), "name1:%s", new Object[]{name1});
                DrawerLeft leftMenu = mainLayout.getDrawerLeft();
                leftMenu.updateSourceState(false, name1);
                videoSourceManager.removeSource(idx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.exit(Logger.getMethodName2());
    }

    /**
     * Changes drawer state only: VIDEO1 is checked with the replacement flag, its switch is turned
     * on and it is enabled per bSwitchVideoItemState. The graph is left untouched.
     */
    public void applyVideo1Switch(int idx, boolean bSwitchVideoItemState, boolean bOldVideoItemState) {
        Logger.enter(Logger.getMethodName2());

        mainLayout.getDrawerBottom().setVideo1Checked(true, bOldVideoItemState);
        mainLayout.getDrawerBottom().setSwitchVideo1(true);
        mainLayout.getDrawerBottom().setVideo1Enabled(bSwitchVideoItemState);

        Logger.exit(Logger.getMethodName2());
    }

    /**
     * Despite stopping nothing, it starts the second camera node, links it into nodeGraph at z 0
     * and marks VIDEO2 checked. It does nothing when that node was never created.
     */
    public void stopVideo2Node(){
        if (LiveNodeManager.cameraNode != null) {
            try {
                LiveNodeManager.cameraNode.start();
                BaseEncoder.link(LiveNodeManager.cameraNode, LiveNodeManager.nodeGraph);
                LiveNodeManager.nodeGraph.setZOrder(LiveNodeManager.cameraNode, 0);
                mainLayout.getDrawerBottom().setVideo2Checked(true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // When bOldVideoItemState is set, the second camera takes over the node at idx together with its placement.
    public void applyVideo2Pip(int idx, boolean bPipItemState, boolean bOldVideoItemState) {
        // Same placement steps as applyVideo1Pip for the second camera node, using
        // VideoTwoLayout.pipParams. Unlike the VIDEO1 version, it neither marks the node inactive
        // for the codec nor updates a PIP flag.
        Logger.enter(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "isPIP:%s, replace:%s", new Object[]{
                bPipItemState ? "true" : "false",
                bOldVideoItemState ? "true" : "false"});

        PipSettings vsp = new PipSettings();
        try {
            if (bOldVideoItemState) {
                PipSettings vsp_ = vsp;

                setSourceByHash(((BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(idx)).getName());

                vsp_.rotation = LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.x = LiveNodeManager.nodeGraph.getX(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.y = LiveNodeManager.nodeGraph.getY(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.width = LiveNodeManager.nodeGraph.getScaleX(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.height = LiveNodeManager.nodeGraph.getScaleY(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.flipHorizontal = LiveNodeManager.nodeGraph.getFlipX(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);
                vsp_.flipVertical = LiveNodeManager.nodeGraph.getFlipY(LiveNodeManager.nodeGraph.getNodeAt(idx), idx, NodeGraph.MAIN);

                ((BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(idx)).stop();
                LiveNodeManager.nodeGraph.replaceNode(idx, LiveNodeManager.cameraNode);

            } else {
                // Without replacement, the node is linked and given z order idx, so idx doubles as
                // a graph index and a z order.
                BaseEncoder.link(LiveNodeManager.cameraNode, LiveNodeManager.nodeGraph);
                LiveNodeManager.nodeGraph.setZOrder(LiveNodeManager.cameraNode, idx);
            }

            if (bPipItemState) {

                if (bOldVideoItemState) {
                    LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraNode, vsp.rotation, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraNode, vsp.x, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraNode, vsp.y, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraNode, vsp.width, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraNode, vsp.height, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraNode, vsp.flipHorizontal, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraNode, vsp.flipVertical, NodeGraph.MAIN);

                } else {
                    LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraNode, VideoTwoLayout.pipParams.rotation, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraNode, VideoTwoLayout.pipParams.x, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraNode, VideoTwoLayout.pipParams.y, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraNode, VideoTwoLayout.pipParams.width, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraNode, VideoTwoLayout.pipParams.height, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraNode, VideoTwoLayout.pipParams.flipHorizontal, NodeGraph.MAIN);
                    LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraNode, VideoTwoLayout.pipParams.flipVertical, NodeGraph.MAIN);
                }
            } else {
                // Rotation is truncated to whole degrees and kept only at multiples of 90, as for
                // VIDEO1: 180 stays, 100 becomes 0.
                int r = (int) VideoTwoLayout.pipParams.rotation;
                r = (r % 90) != 0 ? 0 : r;

                boolean flipX = VideoTwoLayout.pipParams.flipHorizontal;
                boolean flipY = VideoTwoLayout.pipParams.flipVertical;

                LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraNode, (double) r, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraNode, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraNode, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraNode, 1.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraNode, 1.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraNode, flipX, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraNode, flipY, NodeGraph.MAIN);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.exit(Logger.getMethodName2());
    }

    public void applyVideo2Switch(int idx, boolean bSwitchVideoItemState, boolean bOldVideoItemState) {
        Logger.enter(Logger.getMethodName2());

        mainLayout.getDrawerBottom().setVideo2Checked(true, bOldVideoItemState);
        mainLayout.getDrawerBottom().setSwitchVideo2(true);
        mainLayout.getDrawerBottom().setVideo2Enabled(bSwitchVideoItemState);

        Logger.exit(Logger.getMethodName2());
    }

    @Override
    public void linkIntMic() {
        // Attaches the built-in microphone and turns its drawer switch on. A failure leaves the
        // switch unchanged and is logged.
        Logger.enter(Logger.getMethodName2());

        try {
            LiveNodeManager.attachMic();

            mainLayout.getDrawerBottom().setCheckedAudio1Switch(true);

        } catch (Exception e) {
            Log.d("bmw", "LinkIntMic: " + e);
            e.printStackTrace();
        }

        Logger.exit(Logger.getMethodName2());
    }

    @Override
    public void linkExtMic() {
        Logger.enter(Logger.getMethodName2());
        // The external audio comes from the screen source node, linked into sourceGraph at z 0.
        // Nothing happens once unlinkExtMic has cleared that node.
        if (LiveNodeManager.screenSourceNode != null) {
            try {
                LiveNodeManager.screenSourceNode.start();
                BaseEncoder.link(LiveNodeManager.screenSourceNode, LiveNodeManager.sourceGraph);
                LiveNodeManager.sourceGraph.setZOrder(LiveNodeManager.screenSourceNode, 0);
                mainLayout.getDrawerBottom().setCheckedAudio2Switch(true);
            } catch (Exception e) {
                Log.d("bmw", "LinkExtMic: " + e);
                e.printStackTrace();
            }
        }

        Logger.exit(Logger.getMethodName2());
    }

    @Override
    public void unlinkIntCam() {
        // Saves rotation and flips into VideoOneLayout.pipSettings before stopping, so a later
        // relink restores them. Position and scale are not saved. The camera is then stopped and
        // unlinked, and every VIDEO1 drawer control is cleared.
        Logger.enter(Logger.getMethodName2());

        if (LiveNodeManager.cameraSource != null) {
            Log.d("bmwCamera", "unLinkIntCam S->");

            VideoOneLayout.pipSettings.rotation = LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
            VideoOneLayout.pipSettings.flipHorizontal = LiveNodeManager.nodeGraph.getFlipX(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
            VideoOneLayout.pipSettings.flipVertical = LiveNodeManager.nodeGraph.getFlipY(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);

            Logger.logDebugFormat(Logger.getMethodName2(), "VideoOneLayout.vsp:" + VideoOneLayout.pipSettings, new Object[0]);

            LiveNodeManager.cameraSource.stop();

            BaseEncoder.unlink(LiveNodeManager.cameraSource, LiveNodeManager.nodeGraph);

            mainLayout.getDrawerBottom().setVideo1Checked(false, false);
            mainLayout.getDrawerBottom().setSwitchVideo1(false);
            mainLayout.getDrawerBottom().resetVideo1();

            Log.d("bmwCamera", "unLinkIntCam <-E");
        }

        Logger.enter(Logger.getMethodName2());
    }

    @Override
    public void unlinkIntMic() {
        // Detaches the microphone and turns the audio 1 switch off, with no null check.
        LiveNodeManager.detachMic();
        mainLayout.getDrawerBottom().setCheckedAudio1Switch(false);
    }

    @Override
    public void unlinkExtCam() {
        // Mirror of unlinkIntCam for the second camera. Rotation and flips go to
        // VideoTwoLayout.pipParams before it is stopped and unlinked.
        if (LiveNodeManager.cameraNode != null) {

            VideoTwoLayout.pipParams.rotation = LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.cameraNode, -1, NodeGraph.MAIN);
            VideoTwoLayout.pipParams.flipHorizontal = LiveNodeManager.nodeGraph.getFlipX(LiveNodeManager.cameraNode, -1, NodeGraph.MAIN);
            VideoTwoLayout.pipParams.flipVertical = LiveNodeManager.nodeGraph.getFlipY(LiveNodeManager.cameraNode, -1, NodeGraph.MAIN);

            LiveNodeManager.cameraNode.stop();

            BaseEncoder.unlink(LiveNodeManager.cameraNode, LiveNodeManager.nodeGraph);

            mainLayout.getDrawerBottom().setVideo2Checked(false, false);
            mainLayout.getDrawerBottom().setSwitchVideo2(false);
            mainLayout.getDrawerBottom().resetVideo2();

        }
    }

    @Override
    public void unlinkExtMic(boolean refresh) {

        // With refresh set, the node reference is also dropped, so linkExtMic does nothing until a
        // new node is assigned.
        if (LiveNodeManager.screenSourceNode != null) {
            LiveNodeManager.screenSourceNode.stop();
            BaseEncoder.unlink(LiveNodeManager.screenSourceNode, LiveNodeManager.sourceGraph);
            mainLayout.getDrawerBottom().setCheckedAudio2Switch(false);
            if (refresh)
                LiveNodeManager.screenSourceNode = null;
        }


    }


    @Override
    public void applyShader(String filter) {
        try {
            // The filter is applied to shader slot 0 of nodeGraph before the watermark check,
            // including a null filter.
            LiveNodeManager.nodeGraph.setShader(0, filter);

            // Any shader other than the built-in fisheye one brings the camera watermark back.
            if (filter == null || filter != "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    vec2 pfish;\n    float theta,phi,r;\n    vec3 psph;\n    \n    float PI = 3.141592654; // FOV of the fisheye, eg: 180 degrees\n    float width = 0.5;\n    float height = 0.888888889;\n    \n    float f = vTextureCoord.x < 0.5*width || vTextureCoord.x > 1.5*width ? 0.5 : 1.5;\n    float f2 = f == 0.5 ? 1.0 : -1.0;\n    float zoom = 1.12;\n    \n    \n    theta = PI * (vTextureCoord.x / width - 0.5 + f);    phi = PI * (vTextureCoord.y / height - 0.5);    \n    psph.x = cos(phi) * sin(theta);\n    psph.y = cos(phi) * cos(theta);\n    psph.z = sin(phi);\n    \n    theta = atan(psph.z,psph.x);\n    phi = atan(sqrt(psph.x*psph.x+psph.z*psph.z),psph.y);\n    r = width * phi / PI;\n    \n    pfish.x = f * width + f2 * 1.0 * r * sin(theta) / zoom;\n    pfish.y = 0.5 * height - f2 * 1.0 * r * cos(theta) * height / width / zoom;\n    \n    if(vTextureCoord.y < height){\n    \tgl_FragColor = texture2D(sTexture, pfish);\n    }else{\n    \tgl_FragColor.r=0.0;\n    \tgl_FragColor.g=0.0;\n    \tgl_FragColor.b=0.0;\n    \tgl_FragColor.a=1.0;\n    }\n    \n}\n") {
                startCameraSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCameraSession() {
        // Does nothing while a poll runs. Otherwise, outside live and screen recording, the 360
        // watermark is removed and the camera watermark added, and a failure in adding it is
        // logged.
        if (themePoll.isRunning()) {
            return;
        }

        if (!liveActive && !screenRecording) {

            LiveNodeManager.removeWatermark360();

            try {
                LiveNodeManager.addCameraWatermark(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshPreviewAsync(){
        Logger.enter(Logger.getMethodName2());

        // The worker thread only posts back to the UI thread, so the refresh runs on a later pass
        // of the UI loop rather than inside the caller.
        Thread tSaveLater = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshWatermarkBitmap();
                    }
                });
            }
        });
        tSaveLater.start();

        Logger.exit(Logger.getMethodName2());
    }

    /**
     * Renders the side layout to a bitmap and pushes it into the chat node. When the bitmap size
     * differs from the node's active format, the node is repositioned and restarted: active
     * 1280×720 against a 1920×1080 bitmap triggers this.
     */
    public void refreshWatermarkBitmap() {

        com.dradalia.camerafi.DebugLog.enter(com.dradalia.camerafi.DebugLog.getMethodName());

        try {
            Bitmap watermarkBitmap = sideLayout.getBitmapFromView2();

            VideoFormat video = chatNode.getActiveFormat();

            // With no active format, both sizes read as 0, so the first push always repositions
            // and restarts the node.
            int widthSource = video==null?0:video.width;
            int heightSource = video==null?0:video.height;

            com.dradalia.camerafi.DebugLog.log(com.dradalia.camerafi.DebugLog.getMethodName(), "widthSource:%d, heightSource:%d", widthSource, heightSource);

            chatNode.pushBitmap(watermarkBitmap);

            if (watermarkBitmap.getWidth() != widthSource || watermarkBitmap.getHeight() != heightSource) {
                // The rectangle's right and bottom are passed as scale values, not edges, so the
                // layout's computeTextureRect must return scales there.
                RectF rc = mainLayout.computeTextureRect(watermarkBitmap);
                LiveNodeManager.nodeGraph.setPosX(chatNode, rc.left, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosY(chatNode, rc.top, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleX(chatNode, rc.right, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleY(chatNode, rc.bottom, NodeGraph.MAIN);

                chatNode.stop();
                chatNode.start();

                com.dradalia.camerafi.DebugLog.log(com.dradalia.camerafi.DebugLog.getMethodName(), "stop and start");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            com.dradalia.camerafi.DebugLog.log(com.dradalia.camerafi.DebugLog.getMethodName(), e.getMessage());
        }

        com.dradalia.camerafi.DebugLog.exit(com.dradalia.camerafi.DebugLog.getMethodName());
    }

    public void refreshThemeOverlay() {
        Logger.enter(Logger.getMethodName2());

        // Marks the poll running, places its node in the z order from the drawer state, sends a
        // snapshot, starts the node at full frame, refreshes the theme view, removes the camera
        // watermark and activates the node on MAIN.
        themePoll.setRunning(true);
        BitmapSourceNode vLivePollTheme = themePoll.getListener();

        DrawerLeft leftMenu = mainLayout.getDrawerLeft();
        DrawerBottom bottomMenu = mainLayout.getDrawerBottom();

        int sw = 0, pip = 0, pip_sw = 0;

        int V1_On = leftMenu.isSourceActive(AudioLabels.CAMERA1) ? 1 : 0;
        int V2_On = leftMenu.isSourceActive(AudioLabels.CAMERA2) ? 1 : 0;

        // Here VIDEO1 and VIDEO2 both add to sw, and both PIP boxes add to pip. A checked PIP
        // counts toward pip_sw only when its video is ready.
        sw += (leftMenu.countActiveVideoSources()) + V1_On + V2_On;

        int PIP1_On = bottomMenu.isVideo1PipChecked() ? 1 : 0;
        int PIP2_On = bottomMenu.isVideo2PipChecked() ? 1 : 0;

        pip += (leftMenu.countVideoPipOn()) + PIP1_On + PIP2_On;

        int SWITCH2_And_PIP2_On = ((bottomMenu.isVideo2PipChecked() && bottomMenu.isVideo2Ready()) ? 1 : 0);

        pip_sw += (leftMenu.countActivePipVideo()) + (PIP1_On == 1 && bottomMenu.isVideo1Ready() ? 1 : 0) + SWITCH2_And_PIP2_On;

        Logger.logDebugFormat(Logger.getMethodName2(), "pip:%d, sw:%d, pip_sw:%d", new Object[]{pip, sw, pip_sw});

        int z = 0;

        // Nothing on gives z 0. One PIP or one switch alone gives 1. One of each gives 1 when the
        // PIP is switched and 2 otherwise. One PIP with two switches gives 2, and any other mix
        // falls back to 0.
        if ((pip == 0 && sw == 0)) {
            z = 0;
        } else if ((pip == 1 && sw == 0) || (pip == 0 && sw == 1)) {
            z = 1;
        } else if (pip == 1 && sw == 1) {
            if (pip_sw == 1)
                z = 1;
            else
                z = 2;
        } else if (pip == 1 && sw == 2) {
            z = 2;
        }

        LiveNodeManager.nodeGraph.setZOrder(vLivePollTheme, z);

        try {
            // The snapshot is sent before the node starts. A failure in either step is caught, and
            // placement and activation continue.
            themePoll.sendSnapshot();
            vLivePollTheme.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LiveNodeManager.nodeGraph.setPosX(vLivePollTheme, 0.0, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setPosY(vLivePollTheme, 0.0, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleX(vLivePollTheme, 1.0, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleY(vLivePollTheme, 1.0, NodeGraph.MAIN);

        mainLayout.getDrawerBottom().getThemeLayout().initView(this);
        LiveNodeManager.removeCameraWatermark();

        connectThemeNode(true);

        Logger.exit(Logger.getMethodName2());

    }

    public void connectThemeNode(boolean isConnecting) {

        // Sets the poll node's active state on MAIN. It does nothing before onCreate has created
        // that node.
        BitmapSourceNode themeNode = themePoll.getListener();

        if (themeNode != null) {
	        LiveNodeManager.nodeGraph.setActive(themeNode, isConnecting, NodeGraph.MAIN);
        }

    }

    @Override
    public void onBroadcastResult(int err, String errMsg) {
        dismissProgressDialog();

        // 0 means the broadcast started: the share text is hidden, the streaming flag set, live
        // cleanup checked and the YouTube helper started. -1024 shows the given message, and any
        // other code shows as an error code.
        if (err == 0) {
            sideLayout.setVisible_share_text(View.GONE);

            Flags.streaming = true; // Update current state : Live Streaming Started

            stopLiveIfNeeded();

            youtubeHelper.startWithCallback(this, this, this);

          {
	        // For servers other than YouTube and Facebook, outside record mode, an id made of the
	        // server name plus a random int is stored and reported as a new live. "rtsp" with
	        // -12345 gives "rtsp-12345", and onBroadcastStopped reuses that id.
	        if (!AppConfig.recordMode && !accountHelper.isYouTubeOrFacebook()) {
		        Random random = new Random();
		        int randInt = random.nextInt();

		        String shareText = accountHelper.getSelectedServer() + randInt;
		        accountHelper.setOtherServerBroadcastId(shareText);

		        LiveReportClient shareHelper = new LiveReportClient(this);
		        String resolution = accountHelper.getResolution();

		        shareHelper.sendLiveInsert(shareText, accountHelper.getSelectedServer(), resolution, null, null, accountHelper.getTitle(), null, null, 0);
	        }
          }

        } else if (err == -1024) {
            showDialogMessage(errMsg);
        } else {
            showErrorCode(err);
        }
    }

    public boolean isVideo1Connected(){
        // Connected means the built-in camera node is found in nodeGraph.
        return LiveNodeManager.nodeGraph.indexOf(LiveNodeManager.cameraSource)!=-1;
    }

    public boolean isVideo2Connected(){
        // A missing second camera node counts as not connected instead of being looked up.
        return LiveNodeManager.cameraNode == null ? false : LiveNodeManager.nodeGraph.indexOf(LiveNodeManager.cameraNode)!=-1;
    }

    @Override
    public void onBroadcastStarting() {
        showProgressDialog("Broadcast Starting...", 0);
    }

    @Override
    public void onBroadcastStopped() {
        // The streaming flag is cleared before cleanup. For other servers outside record mode, the
        // stored id is reported with the "End" state.
        Flags.streaming = false;
        cleanupStreaming();

        if (!AppConfig.recordMode && !accountHelper.isYouTubeOrFacebook()) {
	       new LiveReportClient(this).sendLiveUpdate(accountHelper.getOtherServerBroadcastId(), null, null, 0L, null, "End");
        }

    }

    @Override
    public void onResolutionChanged() {
        Logger.enter(Logger.getMethodName2());
	    // Relayouts, then lets the superclass handle the change before resizing nodes to the new
	    // preview size.
	    mainLayout.updateLayout();

        super.onResolutionChanged();

	    Logger.logDebugFormat(Logger.getMethodName2(), "getWindowInfo().getStatusBarHeight():%d", new Object[]{getWindowInfo2().getStatusBarHeight()});
	    Logger.logDebugFormat(Logger.getMethodName2(), "mSharedPref.getResolution():%s", new Object[]{accountHelper.getResolution()});
        // A status bar height of 0 skips all node resizing and only logs. The nodes keep their old
        // format until a later call sees a nonzero height.
        if (getWindowInfo2().getStatusBarHeight() != 0) {
            if (drawingSource != null) {
                drawingSource.setFormat(getWindowInfo2().getPreviewWidth(), getWindowInfo2().getPreviewHeight(), 30, 256);

	            // The drawing node is restarted only while the pen is on. Otherwise it keeps the
	            // new format until it is next started.
	            if (mainLayout.isPenOn()) {
	                drawingSource.stop();
	                try {
	                    drawingSource.start();
	                } catch (Exception e) {
	                    Log.d("bmw", "setFormat VSourceVideoCanvas.start() " + e);
	                    e.printStackTrace();
	                }
	            }
            }

            BitmapSourceNode themeNode = themePoll.getListener();
            // The poll is rebuilt only for an authorized or ready account with the poll running.
            // Its format, bitmaps and full-preview region are updated, streaming is disabled and
            // the overlay refreshed.
            if (themeNode != null && (isAccountAuthorized() || isAccountReady()) && themePoll.isRunning()) {

                themeNode.setFormat(getWindowInfo2().getPreviewWidth(), getWindowInfo2().getPreviewHeight(), 30, 256);

                rebuildReactionBitmaps();

                themePoll.getStats().setRegion(new FaceRect(0, 0, getWindowInfo2().getPreviewWidth(), getWindowInfo2().getPreviewHeight()));

                setStreamEnabled(false);
                refreshThemeOverlay();
            }

            if (chatNode != null) {
                chatNode.setFormat(getWindowInfo2().getPreviewWidth(), getWindowInfo2().getPreviewHeight(), 30, 256);

                // The chat node is restarted only when chat is included (setting 1). Otherwise
                // only its format changes.
                if(accountHelper.getIncludeChat()==1) {
                    chatNode.stop();

                    try {
                        chatNode.start();
                    } catch (Exception e) {
                        Log.d("bmw", "setFormat VSourceVideoImage.start() " + e);
                        e.printStackTrace();
                    }
                }
            }

            // After the nodes, every video source's aspect and the bottom drawer are refreshed to
            // the new size.
            videoSourceManager.updateAllAspects();

            mainLayout.getDrawerBottom().refreshLayout();

        }
        else{
            Logger.logDebugFormat(Logger.getMethodName2(), "getWindowInfo().getStatusBarHeight() is 0", new Object[0]);
        }

        Logger.exit(Logger.getMethodName2());
    }

    public void openMediaFileList() {
        Logger.enter(DebugLog.getMethodName());

        // Location 0 means internal storage ("save_location_int"), and any other setting gives 1.
        // The list activity reads these static options when it opens.
        int saveLocation = !accountHelper.getSaveLocation().equals("save_location_int") ? 1 : 0;
        String dirNameImage = "CameraFi2/image";
        String dirNameVideo = "CameraFi2/video";

        MediaFileListActivity.setOptions(saveLocation, dirNameImage, dirNameVideo, true, BulkTransfer.getStorageDir(this, true), 0);

        Logger.logDebugFormat(Logger.getMethodName2(), "saveLocation:%d, dirNameImage:%s, sirNameVideo:%s", new Object[]{saveLocation, dirNameImage, dirNameVideo});

        Intent intent = new Intent(this, MediaFileListActivity.class);
        startActivity(intent);

        Logger.exit(DebugLog.getMethodName());
    }

    ImageView nativeAdView;

    private final View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iView_native_ad) {
                onNativeAdClicked();
            }
        }

    };

    private void onNativeAdClicked() {
        // Hides the banner before opening the viewer page with request code 1.
        hideBanner();

        ActivityLauncher.startViewerPage(this, 1);
    }

    /**
     * vaultMoPubView is the main banner, which with the ad manager is the shared view owned by
     * ServerSelectActivity. closeBannerAd is the banner inside the exit dialog.
     */
    VaultMoPubView vaultMoPubView;
    VaultMoPubView closeBannerAd;

    private RelativeLayout bannerLayout;

    public void setupBannerAd() {
        Logger.enter(Logger.getMethodName2());

        // Creates the banner, then adds it to bannerLayout only when it has no parent. A view
        // cannot be added to a second parent, so this keeps repeated calls from throwing.
        createBannerAd();

        bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        try {
            if (vaultMoPubView != null && vaultMoPubView.getParent() == null) {
                bannerLayout.addView(vaultMoPubView);
                vaultMoPubView.setAutorefreshEnabled(true);
            }
        }catch (Exception e){
            Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
        }

        // A click on the native ad image hides the banner and opens the viewer page.
        nativeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNativeAdClicked();
            }
        });

        Logger.exit(Logger.getMethodName2());

    }

    public void createBannerAd() {
        Logger.enter(Logger.getMethodName2());

        try {
            // With the ad manager, the banner is the shared view and is only retagged for this
            // activity. Otherwise a new view is built and loaded when ads are enabled, and it
            // stays null when they are off.
            if (AppConfig.useAdManager) {
                vaultMoPubView = ServerSelectActivity.getInstance(this).getBannerAd();
                vaultMoPubView.setTag2("MainActivity");
            } else {
                vaultMoPubView = (AppConfig.adsEnabled ? new VaultMoPubView(this, "MainActivity", "YOUR_BANNER_AD_UNIT_ID") : null);

                if(vaultMoPubView!=null){
                    if(AppConfig.keepBannerInLayout) {
                        bannerLayout.addView(vaultMoPubView);
                    }
                    vaultMoPubView.loadAd();
                }

            }
            Logger.logDebugFormat(Logger.getMethodName2(), "getNameView:%s", new Object[]{vaultMoPubView==null?"vaultMoPubView is null":vaultMoPubView.getNameView()});
        }catch (Exception e){
            e.printStackTrace();
        }

        Logger.exit(Logger.getMethodName2());
    }

    private CloseDialog closeDialog;

    public void showCloseDialog(){
        Logger.enter(Logger.getMethodName2());

        try {
            // Builds the exit dialog with its own banner, shared or new as for the main banner.
            // Without the ad manager, the new banner is loaded only when banners are not kept in
            // the layout.
            if (AppConfig.useAdManager) {
                closeBannerAd = ServerSelectActivity.getInstance(this).getCloseBannerAd();
                closeBannerAd.setTag2("MainActivity");
            } else {
                closeBannerAd = AppConfig.adsEnabled ? new VaultMoPubView(this, "MainActivity closeVaultMoPubView", "YOUR_CLOSE_BANNER_AD_UNIT_ID") : null;

                if(closeBannerAd!=null) {
                    if(!AppConfig.keepBannerInLayout) {
                        closeBannerAd.loadAd();
                    }
                }
            }

            closeDialog = new CloseDialog(this);

            closeDialog.setAdView(closeBannerAd);
            closeDialog.setOnExitListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitPending = false;
                    ServerSelectActivity.active = false;

                    if(AppConfig.useAdManager){
                        ServerSelectActivity.getInstance(MainUiActivity.activity).releaseAds();
                        ServerSelectActivity.clearInstance();
                    }

                    MainActivity.super.onBackPressed();
                    MainActivity.this.finish();
                }
            });

            closeDialog.setOnCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeDialog.stopAd();
                    MainActivity.this.dismissCloseDialog();
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }

        Logger.exit(Logger.getMethodName2());

    }

    public void showExitDialog(){
        Logger.enter(Logger.getMethodName2());

        if(!exitDialogEnabled){
            finish();
            return;
        }

        // A display under 500 pixels high switches the dialog to its compact layout after showing
        // it. With no dialog built, the activity just finishes.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceHeight = metrics.heightPixels;

        if(closeDialog!=null) {
            closeDialog.show();
            if(deviceHeight<500)
                closeDialog.compactLayout();
        }
        else {
            finish();
        }


        Logger.exit(Logger.getMethodName2());

    }

    private void updateBannerVisibility(boolean bShow) {
        Logger.enter(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "bShow:%s", new Object[]{bShow});

        // A show request still hides the banner while the camera is busy or a recording runs.
        // Otherwise the banner is created if missing and added only when it has no parent.
        if(bShow){
            if (!AppUtils.isCameraBusy() && !Flags.recording) {
                if (bannerLayout != null) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    if(vaultMoPubView==null)
                        createBannerAd();

                    if (vaultMoPubView != null) {

                        if (vaultMoPubView.getParent() == null) {
                            bannerLayout.addView(vaultMoPubView);

                            vaultMoPubView.setAutorefreshEnabled(true);
                        }
                    }
                }
            }
            else{
                hideBanner();
            }
        } else {
            hideBanner();
        }

        Logger.exit(Logger.getMethodName2());
    }

    private void hideBanner(){
        Logger.enter(Logger.getMethodName2());

        // Removes the banner view, marks it unloaded and stops autorefresh. With forceRefresh
        // configured and the camera idle and not recording, a fresh ad is requested at once.
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.INVISIBLE);

            if (vaultMoPubView != null) {

                Logger.logDebugFormat(Logger.getMethodName2(), "getNameView:%s", new Object[]{vaultMoPubView.getNameView()});
                try {
                    bannerLayout.removeView(vaultMoPubView);
                }catch (Exception e){
                    e.printStackTrace();
                }

                vaultMoPubView.setBannerLoaded(false);

                vaultMoPubView.setAutorefreshEnabled(false);
                if (VaultMoPubView.forceRefresh)
                if (!AppUtils.isCameraBusy() && !Flags.recording) {
                    vaultMoPubView.forceRefresh();
                }
            }
        }

        Logger.exit(Logger.getMethodName2());
    }

    private void dismissCloseDialog(){
        Logger.enter(Logger.getMethodName2());

        // The reference is cleared after dismissing, so the next back press builds a new dialog.
        if(closeDialog !=null) {
            closeDialog.dismiss();
            closeDialog = null;
        }

        Logger.exit(Logger.getMethodName2());

    }

    public void releaseAds(){
        Logger.enter(Logger.getMethodName2());

        // Hides the banner and drops the close dialog. It does not destroy the banner view, which
        // onDestroy does without the ad manager.
        hideBanner();
        dismissCloseDialog();

        Logger.exit(Logger.getMethodName2());
    }

    private UsbEventListener usbListener;

    /**
     * Scans every attached USB device and returns true at the first one that looks like a video
     * camera. With no devices, it returns false.
     */
    public boolean hasUsbCameraDevice(){

        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);

        for (UsbDevice device : manager.getDeviceList().values()) {
            if(isUsbCameraDevice(device)){
                return true;
            }
        }
        return false;
    }

    public boolean isUsbCameraDevice(UsbDevice usbDevice){

        // In the USB video class, interface subclass 1 is video control and 2 is video streaming.
        // Both must appear, on any interfaces, for the device to count as a camera.
        boolean hasVideoControl = false, hasVideoStreaming = false;

        final int NumberOfInterfaces = usbDevice.getInterfaceCount();
        for(int i = 0; i < NumberOfInterfaces; i++){
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if(usbInterface.getInterfaceClass()
                    == UsbConstants.USB_CLASS_VIDEO
                    && usbInterface.getInterfaceSubclass()
                    == 1 /*UsbConstants.USB_SUBCLASS_VIDEOCONTROL*/){
                hasVideoControl = true;
            }
            if(usbInterface.getInterfaceClass()
                    == UsbConstants.USB_CLASS_VIDEO
                    && usbInterface.getInterfaceSubclass()
                    == 2 /*UsbConstants.USB_SUBCLASS_VIDEOSTREAMING*/){
                hasVideoStreaming = true;
            }
        }

        return (hasVideoControl && hasVideoStreaming);
    }

    public void reloadCamera(){
        // Runs on the UI thread. Outside live, screen recording and USB camera mode, it shows the
        // banner, adds the camera watermark and caps a 1080p, 1440p or 2160p setting at 720p for
        // streaming. Otherwise it removes the watermark.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBannerVisibility(true);

                if (!liveActive && !screenRecording && !usbCameraActive) {
                    try {
                        LiveNodeManager.addCameraWatermark(MainActivity.this);

                        if ("1080p".equals(accountHelper.getResolution()) ||
                            "1440p".equals(accountHelper.getResolution()) ||
                            "2160p".equals(accountHelper.getResolution()))
                            accountHelper.setStreamResolution("720p");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LiveNodeManager.removeCameraWatermark();
                }
            }
        });
    }

    public ImageView getNativeAdImage(){
        return nativeAdView;
    }
}
