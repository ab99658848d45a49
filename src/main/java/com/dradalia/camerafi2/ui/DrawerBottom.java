/*
 * Runs a bottom sliding drawer that inflates thirteen child settings panels, hides them all, and
 * then shows one panel at a time, chosen by a label string, through showLayout and hideLayout.
 * Switch changes for the camera and audio sources are passed into the left drawer's source states.
 * The two cameras exclude each other unless either panel has PiP checked, and the microphone and
 * line-in also exclude each other. Some of these changes notify the optional PlaybackListener, and
 * some reset the transform of a camera node in the shared LiveNodeManager graph. setDrawers must
 * run before any method that reads drawerLeft, and setMainInterface must run before any listener
 * callbacks can fire.
 */
package com.dradalia.camerafi2.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.customview.CustomSlidingDrawer;
import com.dradalia.camerafi2.ui.layout.AudioLayout;
import com.dradalia.camerafi2.ui.layout.AudioOneLayout;
import com.dradalia.camerafi2.ui.layout.AudioTwoLayout;
import com.dradalia.camerafi2.ui.layout.FilterLayout;
import com.dradalia.camerafi2.ui.layout.ImageLayout;
import com.dradalia.camerafi2.ui.layout.PluginChatOverlayLayout;
import com.dradalia.camerafi2.ui.layout.PluginLayout;
import com.dradalia.camerafi2.ui.layout.PluginSubtitleLayout;
import com.dradalia.camerafi2.ui.layout.TextLayout;
import com.dradalia.camerafi2.ui.layout.ThemeLayout;
import com.dradalia.camerafi2.ui.layout.VideoLayout;
import com.dradalia.camerafi2.ui.layout.VideoOneLayout;
import com.dradalia.camerafi2.ui.layout.VideoTwoLayout;

import unnamed.AppConfig;
import unnamed.NodeGraph;
import unnamed.AudioLabels;
import unnamed.DrawerLeftItem;
import unnamed.KeyRecord;
import unnamed.LiveNodeManager;
import unnamed.Logger;
import unnamed.PlaybackListener;
import unnamed.ReplaceInfo;
import unnamed.VideoItem;

/**
 * Hosts the per-source settings panels. Only showLayout makes a panel visible, and it first hides
 * the panel it showed last.
 */
public class DrawerBottom extends LinearLayout {


    private ImageView	 		slideHandleButton;
    private CustomSlidingDrawer slidingDrawer;

    private VideoTwoLayout video2Layout;
    private VideoOneLayout video1Layout;

    private AudioOneLayout audio1Layout;
    private AudioTwoLayout audio2Layout;

    private VideoLayout videoLayout;
    private AudioLayout audioLayout;

    private FilterLayout filterLayout;
    private ImageLayout imageLayout;
    private TextLayout textLayout;

    private PluginLayout pluginLayout;
    private ThemeLayout themeLayout;
    private PluginChatOverlayLayout pluginChatOverlayLayout;
    private PluginSubtitleLayout pluginSubtitleLayout;

    /**
     * Stays null until setMainInterface is called; every method that uses it checks for null
     * first.
     */
    private PlaybackListener mainInterface;

    /**
     * Stays null until setDrawers is called. The switch, volume and release methods dereference it
     * without a check, so they need setDrawers to have run first.
     */
    private DrawerLeft drawerLeft;
    private DrawerRight drawerRight;

    /**
     * Kept for closeDrawer, which casts it to MainActivity, and for the initView calls on the
     * plugin and theme panels.
     */
    private Context context;

    /**
     * Holds the label of the panel that showLayout showed last. An empty string means none is
     * recorded, and hideLayout always resets it to empty.
     */
    private String layoutName = "";

    /**
     * Each constructor calls the matching super constructor and then initViews, so the child
     * panels exist as soon as construction returns.
     */
    public DrawerBottom(Context context) {
        super(context);
        Logger.logDebug(Logger.getMethodName2());
        this.context = context;
        initViews(context);
        Logger.logError(Logger.getMethodName2());
    }

    public DrawerBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.logDebug(Logger.getMethodName2());
        this.context = context;
        initViews(context);
        Logger.logError(Logger.getMethodName2());
    }

    public DrawerBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.logDebug(Logger.getMethodName2());
        this.context = context;
        initViews(context);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Must run before any other method, because every panel field is assigned only here.
     */
    public void initViews(Context context) {
        Logger.logDebug(Logger.getMethodName2());

        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.drawer_bottom, this, true);

        //Handle button and sliding drawer
        slideHandleButton = (ImageView) findViewById(R.id.slideHandleButtonBottom);
        slidingDrawer = (CustomSlidingDrawer) findViewById(R.id.SlidingDrawerBottom);

        //Video 1 layout
        video1Layout = (VideoOneLayout) findViewById(R.id.Video1Layout);
        // Gives the panel a back-reference so its own handlers can call methods such as
        // setVideo1Checked on this drawer.
        video1Layout.setDrawerBottom(this);
        // The camera 1 switch starts from the static AudioLabels.isCameraOn flag rather than from
        // the left drawer, which is not wired yet at this point.
        video1Layout.setSwitch(AudioLabels.isCameraOn);

        //Video 2 layout
        video2Layout = (VideoTwoLayout) findViewById(R.id.Video2Layout);
        video2Layout.setDrawerBottom(this);

        //Video layout
        videoLayout = (VideoLayout) findViewById(R.id.VideoLayout);
        videoLayout.setDrawerBottom(this);

        //Audio 1 layout
        audio1Layout = (AudioOneLayout) findViewById(R.id.Audio1Layout);

        //Audio 2 layout
        audio2Layout = (AudioTwoLayout) findViewById(R.id.Audio2Layout);

        //Audio layout
        audioLayout = (AudioLayout) findViewById(R.id.AudioLayout);


        imageLayout = (ImageLayout) findViewById(R.id.ImageLayout);
        textLayout = (TextLayout) findViewById(R.id.TextLayout);
        filterLayout = (FilterLayout) findViewById(R.id.FilterLayout);
        pluginLayout = (PluginLayout) findViewById(R.id.PluginLayout);
        pluginChatOverlayLayout = (PluginChatOverlayLayout) findViewById(R.id.PluginChatOverlayLayout);
        pluginSubtitleLayout = (PluginSubtitleLayout) findViewById(R.id.PluginSubtitleLayout);
        themeLayout = (ThemeLayout) findViewById(R.id.ThemeLayout);

        // Every panel starts hidden, so nothing shows until showLayout picks one.
        video1Layout.setVisibility(GONE);
        video2Layout.setVisibility(GONE);
        videoLayout.setVisibility(GONE);
        audio1Layout.setVisibility(GONE);
        audio2Layout.setVisibility(GONE);
        audioLayout.setVisibility(GONE);
        imageLayout.setVisibility(GONE);
        textLayout.setVisibility(GONE);
        filterLayout.setVisibility(GONE);
        pluginLayout.setVisibility(GONE);
        pluginChatOverlayLayout.setVisibility(GONE);
        pluginSubtitleLayout.setVisibility(GONE);
        themeLayout.setVisibility(GONE);

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Turns camera 1 on or off in the left drawer. When it turns on while camera 2 is active and
     * neither panel has PiP checked, camera 2 is switched off first. For example, with
     * checked=true, camera 2 on and both PiPs off, camera 2 goes off, onResume2 fires unless
     * disable is true, and camera 1 goes on. If video 1 has PiP checked, both cameras stay on.
     */
    public void setVideo1Checked(boolean checked, boolean disable)
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(),"flag:%s", checked?"true":"false");

        Logger.logDebugFormat(Logger.getMethodName2(),"mDrawerLeft.isSwitchOn(AudioLabels.CAMERA2):%s", (drawerLeft.isSourceActive(AudioLabels.CAMERA2)?"true":"false"));
        Logger.logDebugFormat(Logger.getMethodName2(),"mVideo1Fragment.isPipChecked():%s", (video1Layout.isPipChecked()?"true":"false"));
        Logger.logDebugFormat(Logger.getMethodName2(),"mVideo2Fragment.isPipChecked():%s", (video2Layout.isPipChecked()?"true":"false"));


        // Both PiP checks must be false for the exclusion to apply, because with PiP the two
        // cameras are allowed to run together.
        if (checked && drawerLeft.isSourceActive(AudioLabels.CAMERA2)
                && !video1Layout.isPipChecked() && !video2Layout.isPipChecked())
        {
            // !checked is always false inside this branch, so camera 2's state is cleared here.
            drawerLeft.updateSourceState(!checked, AudioLabels.CAMERA2);
            if (mainInterface != null && !disable) {
                mainInterface.onResume2();
            }
            // Keeps the camera 2 panel's switch in step with the state that was just cleared in
            // the left drawer.
            video2Layout.setSwitch(false);
        }

        // Runs whether or not the exclusion branch ran, so camera 1's state always ends up equal
        // to checked.
        drawerLeft.updateSourceState(checked, AudioLabels.CAMERA1);
        // When AppConfig.skipPipReset is set, switching camera 1 off leaves the PiP layout
        // untouched.
        if(!AppConfig.skipPipReset)
        {
            // Applies only when camera 1 goes off while camera 2 stays on with PiP, so the
            // remaining node is restored to full frame.
            if((!checked) && drawerLeft.isSourceActive(AudioLabels.CAMERA2)
                    && video2Layout.isPipChecked()) { //checked, not has_changed

                //reset position and scale of the source
                LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraNode, 0.0, NodeGraph.MAIN);
                // The node goes back to the identity transform: rotation 0, offset (0,0) and scale
                // (1,1) in the MAIN graph.
                LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraNode, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraNode, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraNode, 1.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraNode, 1.0, NodeGraph.MAIN);

                // Clears the camera 2 panel's PiP state after the node has been reset, so the
                // panel matches the graph.
                video2Layout.resetPip();
            }
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Mirrors setVideo1Checked for camera 2. When camera 2 turns on while camera 1 is active and
     * neither PiP is checked, camera 1 is switched off, onPause2 fires unless disable is true, and
     * the camera 1 switch is cleared.
     */
    public void setVideo2Checked(boolean checked, boolean disable)
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(),"flag:%s", checked?"true":"false");
        Logger.logDebugFormat(Logger.getMethodName2(),"mDrawerLeft.isSwitchOn(AudioLabels.CAMERA1):%s", (drawerLeft.isSourceActive(AudioLabels.CAMERA1)?"true":"false"));
        Logger.logDebugFormat(Logger.getMethodName2(),"mVideo1Fragment.isPipChecked():%s", (video1Layout.isPipChecked()?"true":"false"));
        Logger.logDebugFormat(Logger.getMethodName2(),"mVideo2Fragment.isPipChecked():%s", (video2Layout.isPipChecked()?"true":"false"));

        if (checked && drawerLeft.isSourceActive(AudioLabels.CAMERA1)
                && !video1Layout.isPipChecked() && !video2Layout.isPipChecked())
        {
            drawerLeft.updateSourceState(!checked, AudioLabels.CAMERA1);
            if(mainInterface != null && !disable) {
                mainInterface.onPause2();
            }
            video1Layout.setSwitch(false);
        }

        // Always runs last, so camera 2's state ends up equal to checked whichever branch was
        // taken.
        drawerLeft.updateSourceState(checked, AudioLabels.CAMERA2);
        if(!AppConfig.skipPipReset)
        {
            // Applies when camera 2 goes off while camera 1 stays on with PiP checked. This branch
            // resets LiveNodeManager.cameraSource, whereas the camera 1 path resets cameraNode.
            if((!checked) && drawerLeft.isSourceActive(AudioLabels.CAMERA1)
                    && video1Layout.isPipChecked()) {    //checked, not has_changed

                //reset position and scale of the source
                LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosX(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosY(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleX(LiveNodeManager.cameraSource, 1.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleY(LiveNodeManager.cameraSource, 1.0, NodeGraph.MAIN);

                // Clears camera 1's PiP state after its node transform has been restored to
                // identity.
                video1Layout.clearPip();
            }
        }

        Logger.logDebug(Logger.getMethodName2());
    }

    /**
     * Switches the source named by tag. Turning it on first turns off whichever of the two cameras
     * is active. For example, with isChecked=true and both cameras on, both go off and then tag
     * goes on. If tag is CAMERA1, it ends up on again. Turning it off leaves the cameras alone.
     */
    public void setSwitchForTag(boolean isChecked, String tag)
    {
        Logger.logDebug(Logger.getMethodName2());
        if(isChecked)
        {
            if (drawerLeft.isSourceActive(AudioLabels.CAMERA1))
            {
                drawerLeft.updateSourceState(!isChecked, AudioLabels.CAMERA1);
            }

            if (drawerLeft.isSourceActive(AudioLabels.CAMERA2))
            {
                drawerLeft.updateSourceState(!isChecked, AudioLabels.CAMERA2);
            }
        }

        drawerLeft.updateSourceState(isChecked, tag);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Sets the microphone state. Turning it on while line-in is active first switches line-in off,
     * reports onStateChanged(false) and clears the line-in panel's switch. Turning it off only
     * clears the microphone.
     */
    public void setCheckedAudio1Switch(boolean isChecked)
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(),"flag:%s", isChecked?"true":"false");

        if (isChecked && drawerLeft.isSourceActive(AudioLabels.LINK_IN))
        {
            drawerLeft.updateSourceState(!isChecked, AudioLabels.LINK_IN);
            if(mainInterface != null)
            {
                mainInterface.onStateChanged(false);
            }

            // Keeps the line-in panel's switch matched to the state that was just cleared.
            audio2Layout.setSwitch(false);
        }

        drawerLeft.updateSourceState(isChecked, AudioLabels.MICROPHONE);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Sets the line-in state. Turning it on while the microphone is active first switches the
     * microphone off, calls onFinish2 and clears the microphone panel's switch.
     */
    public void setCheckedAudio2Switch(boolean isChecked)
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(),"flag:%s", isChecked?"true":"false");

        if (isChecked && drawerLeft.isSourceActive(AudioLabels.MICROPHONE))
        {
            drawerLeft.updateSourceState(!isChecked, AudioLabels.MICROPHONE);
            if(mainInterface != null)
            {
                mainInterface.onFinish2();
            }

            audio1Layout.setSwitch(false);
        }

        drawerLeft.updateSourceState(isChecked, AudioLabels.LINK_IN);
        Logger.logError(Logger.getMethodName2());
    }


    /**
     * Tells the three video panels to stop or refresh, each through its own method.
     */
    public void stopVideoLayouts()
    {
        Logger.logDebug(Logger.getMethodName2());
        video1Layout.release();
        video2Layout.onDetach();
        videoLayout.refresh();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Sends the level to the microphone panel when the microphone is active. In every other case
     * it goes to the line-in panel, even when line-in is not active either.
     */
    public void setProgressAudio1InputVolumeBar(int progress)
    {
        if(drawerLeft.isSourceActive(AudioLabels.MICROPHONE))
        {
            if(audio1Layout != null)
            {
                audio1Layout.setProgressVolumeBar(progress);
            }
        }
        else
        {
            if(audio2Layout != null)
            {
                audio2Layout.setProgressVolumeBar(progress);
            }
        }
    }

    /**
     * Opens the drawer at once on the calling thread.
     */
    public void openDrawer()
    {
        Logger.logDebug(Logger.getMethodName2());
        slidingDrawer.open();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Returns before the drawer closes. A worker thread posts the close to the UI thread, so the
     * close runs later on the UI thread. context must be a MainActivity, or the cast fails on that
     * worker thread.
     */
    public void closeDrawer()
    {
        Logger.logDebug(Logger.getMethodName2());

        new Thread(new Runnable() {
            public void run() {
                ((MainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        slidingDrawer.close();
                    }
                });
            }
        }).start();

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Stores both drawers and passes them to the panels. Video and audio panels get the left
     * drawer, and the filter, image, text and plugin panels get the right drawer. The theme panel
     * gets neither. Call this once after construction and before any switch method.
     */
    public void setDrawers(DrawerLeft drawerLeft, DrawerRight drawerRight)
    {
        Logger.logDebug(Logger.getMethodName2());

        this.drawerLeft = drawerLeft;
        this.drawerRight = drawerRight;

        video1Layout.setDrawerLeft(drawerLeft);
        video2Layout.setDrawerLeft(drawerLeft);

        videoLayout.setDrawerLeft(drawerLeft);


            filterLayout.setDrawerRight(drawerRight);
            imageLayout.setDrawerRight(drawerRight);
            textLayout.setDrawerRight(drawerRight);
            pluginLayout.setDrawerRight(drawerRight);
            pluginChatOverlayLayout.setDrawerRight(drawerRight);
            pluginSubtitleLayout.setDrawerRight(drawerRight);

        audio1Layout.setDrawerLeft(drawerLeft);
        audio2Layout.setDrawerLeft(drawerLeft);
        audioLayout.setDrawerLeft(drawerLeft);

        Logger.logError(Logger.getMethodName2());

    }
    /**
     * Supplies the listener that receives onResume2, onPause2, onStateChanged, onFinish2 and
     * onTextReceived.
     */
    public void setMainInterface(PlaybackListener mainInterface)
    {
        Logger.logDebug(Logger.getMethodName2());
        this.mainInterface = mainInterface;
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Hides the panel shown last, records layoutName, then configures and shows the panel that
     * matches the label. An unmatched label hides the old panel, shows nothing, but is still
     * stored in layoutName.
     */
    public void showLayout(String layoutName, boolean isChecked, Object tag, String itemName, DrawerLeftItem drawerLeftItem)
    {
        Logger.logDebug(Logger.getMethodName2());
        // This must come before the assignment below, because hideLayout resets the field to
        // empty. Swapping the two lines would leave layoutName empty after every call.
        hideLayout(this.layoutName);
        // Records the new label so the next showLayout or refreshLayout knows which panel to hide.
        this.layoutName = layoutName;

        if((AudioLabels.CAMERA1).equals(layoutName))
        {
            // A null item counts as PiP off, but a non-null item must have a non-null extraState.
            // In both camera branches this value is only logged.
            boolean isPIPOn = drawerLeftItem == null ? false : drawerLeftItem.extraState.extraInfo;
            Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:"+drawerLeftItem);
            Logger.logDebugFormat(Logger.getMethodName2(), "tag:%s, isPIPOn:%s %s", tag, isPIPOn?"true":"false", MainActivity.pip1Active);

            video1Layout.setSwitch(isChecked);
            video1Layout.setVisibility(VISIBLE);
            video1Layout.setDrawerLeftItem(drawerLeftItem);
            video1Layout.refreshEffectSeekBars();
        }
        else if((AudioLabels.CAMERA2).equals(layoutName))
        {
            // Same rule as camera 1: a null item means PiP off, and the value is only logged.
            boolean isPIPOn = drawerLeftItem == null ? false : drawerLeftItem.extraState.extraInfo;
            Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:"+drawerLeftItem);
            Logger.logDebugFormat(Logger.getMethodName2(), "tag:%s, isPIPOn:%s %s", tag, isPIPOn?"true":"false", MainActivity.pip2Active);

            video2Layout.setSwitch(isChecked);
            // The heading joins the label and the USB device name, for example label "Cam" with
            // device "X" gives "Cam (X)".
            video2Layout.setTextVideo(AudioLabels.CAMERA2 + " (" + AudioLabels.usbDeviceName + ")");
            video2Layout.setVisibility(VISIBLE);
            video2Layout.setDrawerLeftItem(drawerLeftItem);
            video2Layout.updateResolutionInfo();
        }
        else if(AudioLabels.VIDEO_SOURCE.equals(layoutName))
        {
            // This is the one branch that passes the PiP flag on, here to the video panel's PiP
            // switch.
            boolean isPIPOn = drawerLeftItem == null ? false : drawerLeftItem.extraState.extraInfo;
            Logger.logDebugFormat(Logger.getMethodName2(), "drawerLeftItem:"+drawerLeftItem);
            Logger.logDebugFormat(Logger.getMethodName2(), "tag:%s, isPIPOn:%s", tag, isPIPOn?"true":"false");

            videoLayout.setSwitch(isChecked);
            videoLayout.setPIPSwitch(isPIPOn);

            // Formats the heading as "tag (itemName)", for example tag "Video" with item
            // "clip.mp4" gives "Video (clip.mp4)".
            String videoText = String.format("%s (%s)",  tag, itemName);
            // drawerLeftItem must be non-null for this branch, because its tagValue is read here
            // without a check.
            KeyRecord audioRecord = MainActivity.playbackController.findEntry(drawerLeftItem.tagValue);
            // Becomes null when no playback entry matches the item, so the couple-audio text is
            // given null.
            String coupleAudioInfo = audioRecord != null ? audioRecord.getNote() : null;
            VideoItem videoItem = MainActivity.videoSourceManager.findSourceById(drawerLeftItem.tagValue);

            videoLayout.setTextVideo(videoText);
            videoLayout.setTextCoupleAudio(coupleAudioInfo);
            videoLayout.setVisibility(VISIBLE);
            videoLayout.setDrawerLeftItem(drawerLeftItem);
            videoLayout.setVideoInfo(videoItem);
        }
        else if((AudioLabels.MICROPHONE).equals(layoutName))
        {
            audio1Layout.setSwitch(isChecked);
            audio1Layout.setVisibility(VISIBLE);
            audio1Layout.setDrawerLeftItem(drawerLeftItem);
        }
        else if((AudioLabels.LINK_IN).equals(layoutName))
        {

            audio2Layout.setSwitch(isChecked);
            // Uses the same "label (device)" heading as the camera 2 panel.
            audio2Layout.setTextVideo(AudioLabels.LINK_IN + " (" + AudioLabels.usbDeviceName + ")");
            audio2Layout.setVisibility(VISIBLE);
            audio2Layout.setDrawerLeftItem(drawerLeftItem);
        }
        else if(AudioLabels.AUDIO_SOURCE.equals(layoutName))
        {
            // drawerLeftItem must be non-null for this branch, because repeat and hasVideo are
            // read directly.
            audioLayout.setRepeat(drawerLeftItem.repeat);
            // INVISIBLE hides the repeat checkbox but keeps its space when the audio item also has
            // video.
            audioLayout.setCheckBoxRepeatVisibility(drawerLeftItem.hasVideo ? INVISIBLE : VISIBLE);

            audioLayout.setSwitch(isChecked);
            String audioText = String.format("%s (%s)",  tag, itemName);
            VideoItem videoItem = MainActivity.videoSourceManager.findSourceById(drawerLeftItem.tagValue);
            // The couple-video text becomes null when no video source shares the item's tagValue.
            String coupleVideoInfo = videoItem != null ? videoItem.getLabel() : null;

            audioLayout.setTextAudio(audioText);
            audioLayout.setTextCoupleVideo(coupleVideoInfo);
            audioLayout.setVisibility(VISIBLE);
            audioLayout.setDrawerLeftItem(drawerLeftItem);
        }
        else if(AudioLabels.FILTER.equals(layoutName))
        {
            filterLayout.setVisibility(VISIBLE);
        }
        else if(AudioLabels.IMAGE.equals(layoutName))
        {
            imageLayout.setTag2(tag);
            imageLayout.setText(itemName);
            imageLayout.setSwitch(isChecked);
            imageLayout.setVisibility(VISIBLE);
        }
        else if(AudioLabels.TEXT.equals(layoutName))
        {
            textLayout.setTag2(tag);
            textLayout.setText(itemName);
            textLayout.setSwitch(isChecked);
            textLayout.setVisibility(VISIBLE);
        }
        else if(AudioLabels.PLUGIN.equals(layoutName))
        {
            // initView runs each time this panel is shown, not only once.
            pluginLayout.initView(context);
            pluginLayout.setVisibility(VISIBLE);
        }
        else if(AudioLabels.chatOverlay.equals(layoutName))
        {
            pluginChatOverlayLayout.setTag2(tag);
            pluginChatOverlayLayout.setText(itemName);
            pluginChatOverlayLayout.setSwitch(isChecked);
            pluginChatOverlayLayout.setVisibility(VISIBLE);
        }
        else if(AudioLabels.subtitle.equals(layoutName))
        {
            pluginSubtitleLayout.setTag2(tag);
            pluginSubtitleLayout.setText(itemName);
            pluginSubtitleLayout.setSwitch(isChecked);
            pluginSubtitleLayout.setVisibility(VISIBLE);
        }
        else if(AudioLabels.THEME.equals(layoutName))
        {
            // Like the plugin panel, the theme panel is reinitialised each time it is shown.
            themeLayout.initView(context);
            themeLayout.setVisibility(VISIBLE);
        }
        Logger.logError(Logger.getMethodName2());
    }

    public String getlayoutName()
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        return this.layoutName;
    }

    /**
     * Posts the hide to a Handler made on the calling thread, so that thread needs a Looper. The
     * runnable reads layoutName when it runs, not when it is posted.
     */
    public void refreshLayout()
    {
        Logger.logDebug(Logger.getMethodName2());

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                hideLayout(layoutName);
            }
        });

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Clears camera 1's PiP state, and does nothing if the panel was never found.
     */
    public void refreshVideo1()
    {
        Logger.logDebug(Logger.getMethodName2());
        if(video1Layout != null)
        {
            video1Layout.clearPip();
        }
        Logger.logError(Logger.getMethodName2());
    }

    public void setPip1(boolean isChecked)
    {
        Logger.logDebug(Logger.getMethodName2());
        if(video1Layout != null)
        {
            video1Layout.setPip(isChecked);
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Resets camera 2's PiP state. It uses resetPip, where camera 1 uses clearPip.
     */
    public void refreshVideo2()
    {
        Logger.logDebug(Logger.getMethodName2());
        if(video2Layout != null)
        {
            video2Layout.resetPip();
        }
        Logger.logError(Logger.getMethodName2());
    }
    public void setPip2(boolean isChecked)
    {
        Logger.logDebug(Logger.getMethodName2());
        if(video2Layout != null)
        {
            video2Layout.setPip(isChecked);

        }
        Logger.logError(Logger.getMethodName2());
    }

    public void refreshVideo()
    {
        Logger.logDebug(Logger.getMethodName2());
        if(videoLayout != null)
        {
            videoLayout.resetSwitchState();
        }
        Logger.logError(Logger.getMethodName2());
    }

    public void setSwitchVideo1(boolean isChecked)
    {
        Logger.logDebug(Logger.getMethodName2());
        if(video1Layout != null)
        {
            video1Layout.setSwitch(isChecked);
        }
        Logger.logError(Logger.getMethodName2());
    }

    public void setSwitchVideo2(boolean isChecked)
    {
        Logger.logDebug(Logger.getMethodName2());
        if(video2Layout != null)
        {
            video2Layout.setSwitch(isChecked);
        }
        Logger.logError(Logger.getMethodName2());
    }

    public void setSwitchVideo(boolean isChecked)
    {
        Logger.logDebug(Logger.getMethodName2());
        if(videoLayout != null)
        {
            videoLayout.setSwitch(isChecked);
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Returns the filter panel's current filter, or an empty string if the panel is missing.
     */
    public String getFilter()
    {
        Logger.logDebug(Logger.getMethodName2());
        if(filterLayout != null)
        {
            return filterLayout.getFilter();
        }
        Logger.logError(Logger.getMethodName2());
        return "";
    }

    /**
     * Notifies the listener with null before clearing the selection, so listeners see the reset
     * even when the filter panel is missing.
     */
    public void resetFilter()
    {
        Logger.logDebug(Logger.getMethodName2());
        if(mainInterface != null) {
            mainInterface.onTextReceived(null);
        }
        if(filterLayout != null)
        {
            filterLayout.clearSelection();
        }
        Logger.logError(Logger.getMethodName2());
    }

    public void clearPluginLayout()
    {
        Logger.logDebug(Logger.getMethodName2());
        if(pluginLayout != null) {
            pluginLayout.clearPending();
        }
        Logger.logError(Logger.getMethodName2());
    }

    public void clearThemeLayout()
    {
        Logger.logDebug(Logger.getMethodName2());
        if(themeLayout != null) {
            themeLayout.resetFilter();
        }
        Logger.logError(Logger.getMethodName2());
    }

    public boolean isVideo1PipChecked()
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        return video1Layout.isPipChecked();
    }

    /**
     * Reports camera 1's switch through isSwitchChecked, while isVideo2Ready uses a separately
     * named query.
     */
    public boolean isVideo1Ready()
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        return video1Layout.isSwitchChecked();
    }

    public boolean isVideo2PipChecked()
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        return video2Layout.isPipChecked();
    }

    public boolean isVideo2Ready()
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        return video2Layout.isVideoSwitchChecked();
    }

    /**
     * Hides only the panel whose label matches. It always clears layoutName afterwards, whether
     * the label matched or not.
     */
    private void hideLayout(String layoutName)
    {
        Logger.logDebug(Logger.getMethodName2());
        if((AudioLabels.CAMERA1).equals(layoutName))
        {
            video1Layout.setVisibility(GONE);
        }
        else if((AudioLabels.CAMERA2).equals(layoutName))
        {
            video2Layout.setVisibility(GONE);
        }
        else if(AudioLabels.VIDEO_SOURCE.equals(layoutName))
        {
            videoLayout.setVisibility(GONE);
        }
        else if((AudioLabels.MICROPHONE).equals(layoutName))
        {
            audio1Layout.setVisibility(GONE);
        }
        else if((AudioLabels.LINK_IN).equals(layoutName))
        {
            audio2Layout.setVisibility(GONE);
        }
        else if(AudioLabels.AUDIO_SOURCE.equals(layoutName))
        {
            audioLayout.setVisibility(GONE);
        }
        else if(AudioLabels.FILTER.equals(layoutName))
        {
            filterLayout.setVisibility(GONE);
        }
        else if(AudioLabels.IMAGE.equals(layoutName))
        {
            imageLayout.setVisibility(GONE);
        }
        else if(AudioLabels.TEXT.equals(layoutName))
        {
            textLayout.setVisibility(GONE);
        }
        else if(AudioLabels.PLUGIN.equals(layoutName))
        {
            pluginLayout.setVisibility(GONE);
        }
        else if(AudioLabels.chatOverlay.equals(layoutName))
        {
            pluginChatOverlayLayout.setVisibility(GONE);
        }
        else if(AudioLabels.subtitle.equals(layoutName))
        {
            pluginSubtitleLayout.setVisibility(GONE);
        }
        else if(AudioLabels.THEME.equals(layoutName))
        {
            themeLayout.setVisibility(GONE);
        }
        // Clearing the field here means a repeated hide, or a refreshLayout after a hide, finds no
        // match and changes nothing.
        this.layoutName = "";
        Logger.logError(Logger.getMethodName2());
    }

    public PluginLayout getPluginLayout()
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        return pluginLayout;
    }

    public ThemeLayout getThemeLayout()
    {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        return themeLayout;
    }

    public void resetVideo1()
    {
        Logger.logDebug(Logger.getMethodName2());
        video1Layout.applyReplaceInfo();
        Logger.logError(Logger.getMethodName2());
    }

    public void resetVideo2()
    {
        Logger.logDebug(Logger.getMethodName2());
        video2Layout.applyReplaceInfo();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Stores replaceInfo only when isChecked is true and replaceInfo is non-null. applyReplaceInfo
     * always runs with the flag, so unchecking still reaches the panel.
     */
    public void setVideoReplaceInfo(boolean isChecked, ReplaceInfo replaceInfo)
    {
        Logger.logDebug(Logger.getMethodName2());
        if(isChecked && replaceInfo != null)
        {
            videoLayout.setReplaceInfo(replaceInfo);
        }
        videoLayout.applyReplaceInfo(isChecked);
        Logger.logError(Logger.getMethodName2());
    }

    public void setAudioTrack(String txt)
    {
        Logger.logDebug(Logger.getMethodName2());
        audioLayout.selectAudioEvent(txt);
        Logger.logError(Logger.getMethodName2());
    }

    public void updateVideo2()
    {
        Logger.logDebug(Logger.getMethodName2());
        video2Layout.refreshPipSources();
        Logger.logError(Logger.getMethodName2());
    }

    public void setVideo1Enabled(boolean isSmallPIPActive)
    {
        Logger.logDebug(Logger.getMethodName2());
        video1Layout.startCamera(isSmallPIPActive);
        Logger.logError(Logger.getMethodName2());
    }

    public void setVideo2Enabled(boolean isSmallPIPActive)
    {
        Logger.logDebug(Logger.getMethodName2());
        video2Layout.stopPip(isSmallPIPActive);
        Logger.logError(Logger.getMethodName2());
    }

    public void setVideo1Info(int icon, String displayName)
    {
        video1Layout.showPipView(icon, displayName);
    }

    public void setVideo2Info(int icon, String displayName)
    {
        video2Layout.showPipView(icon, displayName);
    }

    public void setVideoInfo(int icon, String displayName)
    {
        videoLayout.setVideoAction(icon, displayName);
    }

    /**
     * Resets the left drawer's audio sources first, then releases all playback. An exception from
     * the release is printed and swallowed, so the method always returns normally.
     */
    public void releaseDrawers()
    {
        Logger.logDebug(Logger.getMethodName2());
        drawerLeft.resetAudioSources();

        try {
            MainActivity.playbackController.releaseAll();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Refreshes both camera panels' PiP backgrounds, each through its own method name.
     */
    public void resetVideoLayouts()
    {
        Logger.logDebug(Logger.getMethodName2());
        video1Layout.updatePipBackground();
        video2Layout.refreshPipBackground();
        Logger.logError(Logger.getMethodName2());
    }

    public void startVideo2()
    {
        video2Layout.loadEffects();
    }

    public void stopVideo2()
    {
        video2Layout.refreshEffectSeekBars();
    }

    /**
     * Behaves the same as setSwitchVideo: it sets the video panel's switch when the panel exists.
     */
    public void setVideoSwitch(boolean isChecked)
    {
        Logger.logDebug(Logger.getMethodName2());
        if(videoLayout != null)
        {
            videoLayout.setSwitch(isChecked);
        }
        Logger.logError(Logger.getMethodName2());
    }
}
