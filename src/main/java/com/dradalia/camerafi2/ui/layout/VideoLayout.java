/*
 * Panel that controls one video source entry: it inflates layout_video, binds the main switch and
 * the PIP checkbox to applyVideoSwitch, and edits the entry's rotation, flips and event-action
 * targets. applyVideoSwitch counts the running sources and PIP overlays reported by DrawerLeft and
 * DrawerBottom. It then either starts the source through MainActivity.videoSourceManager or stores
 * a ReplaceInfo and asks the user to confirm, and applyReplaceInfo later carries out that stored
 * request. setDrawerLeft, setDrawerBottom and setDrawerLeftItem must be called before user input,
 * because the handlers dereference those fields without null checks.
 */
package com.dradalia.camerafi2.ui.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.DrawerBottom;
import com.dradalia.camerafi2.ui.DrawerLeft;

import unnamed.AppConfig;
import unnamed.AudioLabels;
import unnamed.BaseEncoder;
import unnamed.BulkTransfer;
import unnamed.NodeGraph;
import unnamed.DisplayConstants;
import unnamed.DrawerLeftItem;
import unnamed.EventActionDispatcher;
import unnamed.FileSourceNode;
import unnamed.LiveNodeManager;
import unnamed.Logger;
import unnamed.PipSettings;
import unnamed.ReplaceInfo;
import unnamed.SingleFingerRotateView;
import unnamed.VideoItem;

/**
 * Implements OnClickListener so one onClick serves the PIP row, the seven rotation ImageViews and
 * the three event-action labels; the main switch and the PIP checkbox have their own listeners.
 */
public class VideoLayout extends LinearLayout implements android.view.View.OnClickListener {

    protected Context context = null;
    /**
     * Same object as context, cast once so calls such as showRetryMessage and isAccountAuthorized
     * need no cast.
     */
    protected MainActivity mainActivity = null;

    private TextView videoText;
    private TextView coupleAudioText;
    private RelativeLayout coupleAudioRelativeLayout;
    /**
     * Programmatic changes in this class go through setCheckedNoEvent, so restoring or forcing the
     * switch does not re-enter applyVideoSwitch through its change listener.
     */
    private SwitchButton videoSwitch;
    private RelativeLayout checkBoxPipLayout;
    /**
     * Listened to with an OnClickListener rather than a change listener, so setChecked calls in
     * this class change its state without running applyVideoSwitch again.
     */
    private CheckBox checkBoxPip;

    private ImageView rotationBtnLeft;
    private ImageView rotationBtnRight;
    private ImageView rotationBtnVertical;
    private ImageView rotationBtnHorizontal;
    private ImageView rotationBtnReset;
    private ImageView rotationBtn;
    private ImageView rotationBtnExit;

    private TextView videoInfo1;
    private TextView videoInfo2;

    /**
     * Only one of the rotation bar and the options bar is visible at a time: rotation_btn shows
     * the rotation bar and rotation_btn_exit brings the options bar back.
     */
    private LinearLayout rotationLinearLayout;
    private LinearLayout optionsLinearLayout;

    private Spinner spinnerFirst;
    private Spinner spinnerSecond;
    private Spinner spinnerThird;

    private DrawerLeft drawerLeft;
    private DrawerBottom drawerBottom;

    private TextView eventActionText;
    private TextView goToVideoText;
    private TextView goToAudioText;

    /**
     * The drawer entry this panel edits; tagValue is the id used to look up its node and VideoItem
     * in videoSourceManager, and extraState holds its event-action targets.
     */
    private DrawerLeftItem drawerLeftItem;

    /**
     * Pending request stored by applyVideoSwitch when the user has to confirm a replacement, or
     * set through setReplaceInfo; applyReplaceInfo reads it without a null check.
     */
    private ReplaceInfo replaceInfo;

    /**
     * Kept in a field so the item listener inside showGoToVideoDialog can dismiss the dialog it
     * belongs to.
     */
    private AlertDialog goToVideoDialog;
    /**
     * Shared by all three picker dialogs: defaultIndex is the preselected row and selectedIndex
     * tracks the last row tapped until OK reads it.
     */
    private int selectedIndex;
    private int defaultIndex;

    /**
     * All three constructors do the same work: keep the context, cast it to MainActivity (a
     * different Context type throws ClassCastException) and inflate the children through
     * initViews.
     */
    public VideoLayout(Context context) {
        super(context);

        Logger.logDebug(Logger.getMethodName2());
        this.context = context;
        this.mainActivity = (MainActivity)context;
        initViews(context);
        Logger.logError(Logger.getMethodName2());
    }

    public VideoLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        Logger.logDebug(Logger.getMethodName2());
        this.context = context;
        this.mainActivity = (MainActivity)context;
        initViews(context);
        Logger.logError(Logger.getMethodName2());
    }

    public VideoLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Logger.logDebug(Logger.getMethodName2());
        this.context = context;
        this.mainActivity = (MainActivity)context;
        initViews(context);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Builds the request used when the main switch is turned off. Only type 2 is handled: it takes
     * the entry's offVideo target as the name, and any other type leaves the name null. Running
     * sources and PIP overlays are counted the same way applyVideoSwitch counts them.
     */
    private ReplaceInfo createReplaceInfo(int type) {
        Logger.logDebug(Logger.getMethodName2());
        String nameBeingReplaced = null;
        if(type == 2) {
            nameBeingReplaced = drawerLeftItem.extraState.offVideo;
        }
        String idBeingReplaced = drawerLeft.findSourceIdByName(nameBeingReplaced);
        int indexBeingReplaced = MainActivity.videoSourceManager.indexOfId(idBeingReplaced);
        boolean isPIP = checkBoxPip.isChecked();

        int switchOn = 0;
        int pipOn = 0;
        int pipOn_AND_switchOn = 0;
        // count sources which are on
        switchOn += drawerLeft.countActiveVideoSources();
        if(drawerLeft.isSourceActive(AudioLabels.CAMERA1)) {
            switchOn++;
        }
        if(drawerLeft.isSourceActive(AudioLabels.CAMERA2)) {
            switchOn++;
        }
        // count pips which are on
        pipOn += drawerLeft.countVideoPipOn();
        if(drawerBottom.isVideo1PipChecked()) {
            pipOn++;
        }
        if(drawerBottom.isVideo2PipChecked()) {
            pipOn++;
        }

        // count pips whose sources are ready
        pipOn_AND_switchOn += drawerLeft.countActivePipVideo();
        if(drawerBottom.isVideo1PipChecked()) {
            if(drawerBottom.isVideo1Ready()) {
                pipOn_AND_switchOn++;
            }
        }
        if(drawerBottom.isVideo2PipChecked()) {
            if(drawerBottom.isVideo2Ready()) {
                pipOn_AND_switchOn++;
            }
        }

        Logger.logDebugFormat(Logger.getMethodName2(),
                "pip:%d, sw:%d, pip_sw:%d, isPIP:%s", pipOn, switchOn, pipOn_AND_switchOn, isPIP?"true":"false");
        ReplaceInfo replaceInfo = null;
        // With pipOn 1, switchOn 1, pipOn_AND_switchOn 0 and the PIP box checked, the else branch
        // gives zOrder 1; with the box unchecked it gives 0. Any combination not listed, such as
        // pipOn 2 or switchOn 3, returns null.
        if(pipOn==0 && switchOn==0) {
            replaceInfo = new ReplaceInfo(nameBeingReplaced, indexBeingReplaced, 0,
                    isPIP);
        } else if (pipOn==1 && switchOn==0) {
            replaceInfo = new ReplaceInfo(nameBeingReplaced, indexBeingReplaced, 0,
                    isPIP);
        } else if (pipOn==0 && switchOn==1) {
            replaceInfo = new ReplaceInfo(nameBeingReplaced, indexBeingReplaced, 0,
                    isPIP);
        } else if(pipOn==1 && switchOn==1) {
            if(pipOn_AND_switchOn==1) {
                replaceInfo = new ReplaceInfo(nameBeingReplaced, indexBeingReplaced, 0,
                        isPIP);
            } else {
                replaceInfo = new ReplaceInfo(nameBeingReplaced, indexBeingReplaced,
                        isPIP?1:0, isPIP);
            }
        } else if(pipOn==1 && switchOn==2) {
            replaceInfo = new ReplaceInfo(nameBeingReplaced, indexBeingReplaced,
                    isPIP?1:0, isPIP);
        }

        Logger.logError(Logger.getMethodName2());
        return replaceInfo;
    }

    /**
     * Reacts to a toggle of either control: isChecking is the new state, and isVideoSwitch is true
     * for the main switch and false for the PIP checkbox. Turning on either starts the source
     * directly or, when another source already holds the slot, undoes the toggle, stores
     * replaceInfo for applyReplaceInfo and shows a prompt. Turning off resets the source or hands
     * over to the entry's off-event targets.
     */
    private void applyVideoSwitch(boolean isChecking, boolean isVideoSwitch) {

        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "isChecking:%s, isVideoSwitch:%s", isChecking?"true":"false", isVideoSwitch?"true":"false");
        if(drawerLeftItem==null) {
            Logger.logDebugFormat(Logger.getMethodName2(), "video drawerLeftItem is null");
            Logger.logError(Logger.getMethodName2());
            return;
        }

        String name = null;
        try {
            name = videoText.getText().toString();
            // The source name is the label up to the space before its first '('. For "Clip (1)"
            // the '(' is at index 5, so substring(0, 4) gives "Clip". A label with no '(' (indexOf
            // -1), or one starting with '(', gives a negative end index, throws, and ends the
            // toggle here.
            name = name.substring(0, name.indexOf("(")-1);
        } catch(Exception e) {
            Logger.logDebugFormat(Logger.getMethodName2(), "video get name1 fail");
            Logger.logError(Logger.getMethodName2());
            e.printStackTrace();
            return;
        }

        // When the dispatcher rejects the entry's event actions, the control is flipped back to
        // its previous value and no source changes; setCheckedNoEvent and the click-only PIP
        // listener keep the revert from re-entering this method.
        if(!EventActionDispatcher.checkEventActions(context, drawerLeftItem.extraState)) {
            if(isVideoSwitch) {
                videoSwitch.setCheckedNoEvent(!isChecking);
            } else {
                setPIPSwitch(!isChecking);
            }
            return;
        }

        // Lookups use the entry's tagValue, while the name parsed above is what the drawer update
        // calls use.
        String id = drawerLeftItem.tagValue;
        int index = MainActivity.videoSourceManager.indexOfId(id);
        MainActivity.videoSourceManager.findNodeById(id);
        VideoItem videoItem = MainActivity.videoSourceManager.findSourceById(id);

        if(isChecking) {
            // Only file-backed video items get the resource check; any other item, or no VideoItem
            // at all, goes straight on.
            if(videoItem!=null) {
                if(videoItem.isVideo()) {
                    boolean isEnough = isStartable(videoItem.getFileNode());

                    // Not enough resources: show a toast, uncheck the control that was just turned
                    // on, and stop before any source change.
                    if(!isEnough) {
                        ((MainActivity)context).showToast(context,
                                context.getString(R.string.not_enough_resources));
                        if(isVideoSwitch) {

                            videoSwitch.setCheckedNoEvent(false);
                        } else {
                            setPIPSwitch(false);
                        }
                        return;
                    }
                }
            }

            boolean isPIP = checkBoxPip.isChecked();

            // Same tallies as in createReplaceInfo, recomputed at the moment of the toggle; the
            // two camera entries add to switchOn when active and to pipOn when their bottom-drawer
            // PIP is checked.
            int switchOn = 0;
            int pipOn = 0;
            int pipOn_AND_switchOn = 0;
            // count sources which are on
            switchOn += drawerLeft.countActiveVideoSources();
            if(drawerLeft.isSourceActive(AudioLabels.CAMERA1)) {
                switchOn++;
            }
            if(drawerLeft.isSourceActive(AudioLabels.CAMERA2)) {
                switchOn++;
            }

            // count pips which are on
            pipOn += drawerLeft.countVideoPipOn();
            if(drawerBottom.isVideo1PipChecked()) {
                pipOn++;
            }
            if(drawerBottom.isVideo2PipChecked()) {
                pipOn++;
            }

            // count pips whose sources are ready
            pipOn_AND_switchOn += drawerLeft.countActivePipVideo();
            if(drawerBottom.isVideo1PipChecked()) {
                if(drawerBottom.isVideo1Ready()) {
                    pipOn_AND_switchOn++;
                }
            }
            if(drawerBottom.isVideo2PipChecked()) {
                if(drawerBottom.isVideo2Ready()) {
                    pipOn_AND_switchOn++;
                }
            }
            Logger.logDebugFormat(Logger.getMethodName2(), "videoSwitch PIPOn:%d, SwitchOn:%d, PIPOn_AND_SwitchOn:%d, isPIP:"+isPIP+", isVideoSwitch:"+isVideoSwitch,
                    pipOn, switchOn, pipOn_AND_switchOn);
            Logger.logDebugFormat(Logger.getMethodName2(), "PIPOn:v1:%d v2:%d v:%d", drawerBottom.isVideo1PipChecked()?1:0, drawerBottom.isVideo2PipChecked()?1:0,
                    drawerLeft.countVideoPipOn());
            // Nothing running: a PIP toggle calls setVideoAction(0, id) and startVideoSource only.
            // The main switch calls startVideoSource and then startPipVideoSource, which also
            // marks the entry on and locks the PIP box.
            if(pipOn==0 && switchOn==0) {
                if(!isVideoSwitch) {
                    setVideoAction(0, id);
                    startVideoSource(name, index, 0, isPIP, false);
                } else {
                    startVideoSource(name, index, 0, isPIP, false);
                    startPipVideoSource(name, index, 0, isPIP, false);
                }
            } else if (pipOn==1 && switchOn==0) {
                if(!isVideoSwitch) {
                    checkBoxPip.setChecked(false);
                    replaceInfo = new ReplaceInfo(name, index, 0, isPIP);
                    mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO));
                } else {
                    if(isPIP) {
                        startPipVideoSource(name, index, 0, isPIP, false);
                    } else {
                        startVideoSource(name, index, 0, isPIP, false);
                        startPipVideoSource(name, index, 0, isPIP, false);
                    }
                }
            } else if (pipOn==0 && switchOn==1) {
                if(!isVideoSwitch) {
                    setVideoAction(0, id);
                    startVideoSource(name, index, 1, isPIP, false);
                } else {
                    videoSwitch.setCheckedNoEvent(false);
                    replaceInfo = new ReplaceInfo(name, index, 0, isPIP);
                    mainActivity.showRetryMessage(mainActivity.getString(
                            R.string.Would_you_like_to_switch_VIDEO_as_main_screen));
                }

            } else if(pipOn==1 && switchOn==1) {
                if(pipOn_AND_switchOn==1) {
                    if(!isVideoSwitch) {
                        checkBoxPip.setChecked(false);
                        replaceInfo = new ReplaceInfo(name, index, 0, isPIP);
                        mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO));
                    } else {
                        startVideoSource(name, index, 0, isPIP, false);
                        startPipVideoSource(name, index, 0, isPIP, false);
                    }
                } else {
                    if(!isVideoSwitch) {
                        checkBoxPip.setChecked(false);
                        replaceInfo = new ReplaceInfo(name, index, 1, isPIP);
                        mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO));
                    } else {
                        if(isPIP){
                            startPipVideoSource(name, index, 0, isPIP, false);
                        } else {
                            videoSwitch.setCheckedNoEvent(false);
                            replaceInfo = new ReplaceInfo(name, index, 0, isPIP);
                            mainActivity.showRetryMessage(mainActivity.getString(
                                    R.string.Would_you_like_to_switch_VIDEO_as_main_screen));
                        }
                    }

                }
            } else if(pipOn==1 && switchOn==2) {
                if(!isVideoSwitch) {
                    checkBoxPip.setChecked(false);
                    replaceInfo = new ReplaceInfo(name, index, 1, isPIP);
                    mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO));
                } else {
                    videoSwitch.setCheckedNoEvent(false);
                    replaceInfo = new ReplaceInfo(name, index, 0, isPIP);
                    mainActivity.showRetryMessage(mainActivity.getString(
                            R.string.Would_you_like_to_switch_VIDEO_as_main_screen));
                }
            }

            // event action
            try {
                // This runs after any main-switch turn-on that got past the early returns,
                // including one undone above. A configured onAudio target is dispatched as event
                // type 1, and failures are only logged.
                if(isVideoSwitch && drawerLeftItem.extraState.onAudio!=null) {
                    EventActionDispatcher.dispatchEventAction(context, drawerLeftItem.extraState, 1, null);
                }
            } catch(Exception e) {
                Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
            }
        } else {
            // Main switch turned off: a checked PIP box first gets setVideoAction(4, null), then
            // the off request is built from the entry's offVideo target.
            if(isVideoSwitch) {
                if(isPipChecked()) {
                    setVideoAction(4, (String)null);
                }

                try {
                    replaceInfo = createReplaceInfo(2);
                    Logger.logDebugFormat(Logger.getMethodName2(), "replaceInfo:" + replaceInfo);

                    // No offVideo target: resetting the source unchecks the PIP box, so its state
                    // is read first. If the box was checked, it is checked again and this method
                    // runs once more as a PIP turn-on, which restarts the source through the PIP
                    // branches.
                    if(drawerLeftItem.extraState.offVideo==null) {
                        boolean isPrevPipOn = isPipChecked();
                        resetVideoSource(name, index);
                        if(isPrevPipOn) {
                            setPIPSwitch(true);
                            applyVideoSwitch(true, false);
                        }
                    } else {
                        // With an offVideo target the switch hands over through event type 2 with
                        // the request built above; the entry is then marked off and its PIP box
                        // unchecked and made clickable.
                        EventActionDispatcher.dispatchEventAction(context, drawerLeftItem.extraState, 2, replaceInfo);
                        drawerLeft.updateSourceState(false, name);
                        drawerLeft.updateSourcePipState(false, name);
                        checkBoxPip.setChecked(false);
                        checkBoxPip.setClickable(true);
                    }
                    // An offAudio target is dispatched as type 3 whether or not offVideo was set;
                    // an exception anywhere in this block is logged and the remaining steps are
                    // skipped.
                    if(drawerLeftItem.extraState.offAudio!=null) {
                        EventActionDispatcher.dispatchEventAction(context, drawerLeftItem.extraState, 3, replaceInfo);
                    }
                } catch(Exception e) {
                    Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
                }
            } else {
                // PIP box turned off: reset the source, then call setVideoAction(4, null).
                resetVideoSource(name, index);
                setVideoAction(4, (String)null);
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Asks BulkTransfer whether a file source of this size can run. point1 is the file's video
     * size. point2 is the screen size, or null when the encoder uses the source resolution.
     * applyVideoSwitch refuses the toggle when this returns false.
     */
    private boolean isStartable(FileSourceNode fileSourceNode) {
        Logger.logDebug(Logger.getMethodName2());
        Point point1 = new Point(fileSourceNode.getVideoWidth(), fileSourceNode.getVideoHeight());
        Point point2 = LiveNodeManager.videoCodec.usesSourceResolution()?
                null : new Point(DisplayConstants.screenWidth, DisplayConstants.screenHeight);
        boolean isEnough = BulkTransfer.hasEnoughResources(point1, point2, null);
        Logger.logDebugFormat(Logger.getMethodName2(),
                "point1:%s, point2:%s, isStartable:%s", point1, point2, isEnough);
        Logger.logError(Logger.getMethodName2());
        return isEnough;
    }

    public void initViews(Context context) {
        Logger.logDebug(Logger.getMethodName2());
        // Inflates layout_video into this view with attachToRoot true and binds the children; the
        // rotation bar starts hidden, and the event-action row is shown only when
        // AppConfig.showEventAction is set.
        LayoutInflater.from(context).inflate(R.layout.layout_video, this, true);
        videoText = (TextView) findViewById(R.id.videoText);
        coupleAudioText = (TextView) findViewById(R.id.coupleAudioText);
        coupleAudioRelativeLayout = (RelativeLayout)findViewById(R.id.coupleAudioRelativeLayout);

        videoSwitch = (SwitchButton) findViewById(R.id.videoSwitch);
        videoSwitch.setThumbDrawableRes(R.drawable.switch_thumb);
        // Shrinks the thumb to 90 percent of its current size, truncated by the int cast: a 40 by
        // 30 thumb becomes 36 by 27.
        videoSwitch.setThumbSize((int)(videoSwitch.getThumbWidth()*0.9),
                (int)(videoSwitch.getThumbHeight()*0.9));
        videoSwitch.setBackColorRes(R.color.custom_track_color);
        videoSwitch.setThumbRangeRatio(2.0F);

        // User changes and setChecked both reach this listener; only setCheckedNoEvent bypasses
        // it.
        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyVideoSwitch(isChecked, true);
            }
        });

        checkBoxPipLayout = (RelativeLayout)findViewById(R.id.CheckBoxPipLayout);
        // Taps on the row around the checkbox go to onClick, which only shows a toast while the
        // main switch is on.
        checkBoxPipLayout.setOnClickListener(this);

        checkBoxPip = (CheckBox) findViewById(R.id.CheckBoxPip);
        checkBoxPip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyVideoSwitch(checkBoxPip.isChecked(), false);
            }
        });

        rotationBtnLeft = (ImageView)findViewById(R.id.rotation_btn_left);
        rotationBtnRight = (ImageView)findViewById(R.id.rotation_btn_right);
        rotationBtnVertical = (ImageView)findViewById(R.id.rotation_btn_vertical);
        rotationBtnHorizontal = (ImageView)findViewById(R.id.rotation_btn_horizontal);
        rotationBtnReset = (ImageView)findViewById(R.id.rotation_btn_reset);
        rotationBtn = (ImageView)findViewById(R.id.rotation_btn);
        rotationBtnExit = (ImageView)findViewById(R.id.rotation_btn_exit);
        videoInfo1 = (TextView)findViewById(R.id.videoInfo1);
        videoInfo2 = (TextView)findViewById(R.id.videoInfo2);

        rotationLinearLayout = (LinearLayout)findViewById(R.id.rotationLinearLayout);
        rotationLinearLayout.setVisibility(View.GONE);

        optionsLinearLayout = (LinearLayout)findViewById(R.id.optionsLinearLayout);

        rotationBtnLeft.setOnClickListener(this);
        rotationBtnRight.setOnClickListener(this);
        rotationBtnVertical.setOnClickListener(this);
        rotationBtnHorizontal.setOnClickListener(this);
        rotationBtnReset.setOnClickListener(this);
        rotationBtn.setOnClickListener(this);
        rotationBtnExit.setOnClickListener(this);

        eventActionText = (TextView)findViewById(R.id.textViewEventAction);
        eventActionText.setOnClickListener(this);
        goToVideoText = (TextView)findViewById(R.id.textViewGoToVideo);
        goToVideoText.setOnClickListener(this);
        goToAudioText = (TextView)findViewById(R.id.textViewGoToAudio);
        goToAudioText.setOnClickListener(this);
        LinearLayout linearLayoutEventAction = (LinearLayout)findViewById(R.id.linearLayoutEventAction);

        linearLayoutEventAction.setVisibility(AppConfig.showEventAction?VISIBLE:GONE);

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Must be set before any toggle, because applyVideoSwitch, the dialogs and the source helpers
     * call it without null checks.
     */
    public void setDrawerLeft(DrawerLeft drawerLeft) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        this.drawerLeft = drawerLeft;
    }

    /**
     * Must be set before any toggle; the PIP and readiness checks on the two cameras read it
     * without null checks.
     */
    public void setDrawerBottom(DrawerBottom drawerBottom) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        this.drawerBottom = drawerBottom;
    }

    /**
     * Shared handler for the PIP row, the rotation controls and the event-action labels. It needs
     * drawerLeftItem to be set. It returns before the switch when no VideoItem exists for the
     * entry's tag, so in that case even the bar toggles and dialogs do nothing.
     */
    @Override
    public void onClick(View v) {
        Logger.logDebug(Logger.getMethodName2());
        String tagValue = drawerLeftItem.tagValue;

        BaseEncoder baseEncoder = MainActivity.videoSourceManager.findNodeById(tagValue);
        VideoItem videoItem = MainActivity.videoSourceManager.findSourceById(tagValue);
        if(videoItem==null) {
            return;
        }

        SingleFingerRotateView singleFingerView = videoItem.getSingleFingerView();
        boolean isPIP = isPipChecked();
        videoSwitch.isChecked();

        Logger.logDebugFormat(Logger.getMethodName2(), "singleFingerView:%s, isPipChecked:%s", singleFingerView, isPIP);
        switch(v.getId()) {
            case R.id.CheckBoxPipLayout:
                if(videoSwitch.isChecked()){
                    ((MainActivity)context).showToast(context,
                            context.getString(R.string.can_control_PIP_function_only_when_the_switch_is_turned_off));
                }
                break;
            case R.id.rotation_btn_left:
                // Java's remainder keeps the sign, so 0 turned left gives -90 and 90 gives 0. The
                // new angle is written to both the node graph and videoItem.settings so the two
                // stay in step.
                double angle = (LiveNodeManager.nodeGraph.getRotation(baseEncoder, -1, NodeGraph.MAIN)-90.0)%360.0;
                LiveNodeManager.nodeGraph.setRotation(baseEncoder, angle, NodeGraph.MAIN);
                videoItem.settings.rotation = angle;
                applyRotation(v.getId(), singleFingerView);
                break;
            case R.id.rotation_btn_right:
                // Right turn: 270 plus 90 gives 360 % 360 = 0, so right turns from 0 cycle through
                // 90, 180, 270 and 0.
                double angle2 = (LiveNodeManager.nodeGraph.getRotation(baseEncoder, -1, NodeGraph.MAIN)+90.0)%360.0;
                LiveNodeManager.nodeGraph.setRotation(baseEncoder, angle2, NodeGraph.MAIN);
                videoItem.settings.rotation = angle2;
                applyRotation(v.getId(), singleFingerView);
                break;
            case R.id.rotation_btn_reset:
                // Reset clears rotation and both flips in the node graph and replaces the item's
                // settings with a fresh PipSettings, which drops any other stored settings as
                // well.
                LiveNodeManager.nodeGraph.setRotation(baseEncoder, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipHorizontal(baseEncoder, false, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipVertical(baseEncoder, false, NodeGraph.MAIN);
                videoItem.settings = new PipSettings();
                applyRotation(v.getId(), singleFingerView);
                break;
            case R.id.rotation_btn_vertical:
                // The flip is read from the node graph and inverted, so each tap toggles it; the
                // same value is copied into videoItem.settings.
                boolean isVertical = !LiveNodeManager.nodeGraph.getFlipY(baseEncoder, -1, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipVertical(baseEncoder, isVertical, NodeGraph.MAIN);
                videoItem.settings.flipVertical = isVertical;
                applyRotation(v.getId(), singleFingerView);
                break;
            case R.id.rotation_btn_horizontal:
                boolean isHorizontal = !LiveNodeManager.nodeGraph.getFlipX(baseEncoder, -1, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipHorizontal(baseEncoder, isHorizontal, NodeGraph.MAIN);
                videoItem.settings.flipHorizontal = isHorizontal;
                applyRotation(v.getId(), singleFingerView);
                break;
            case R.id.rotation_btn:
                // The two bars swap visibility; no source state changes here.
                optionsLinearLayout.setVisibility(View.GONE);
                rotationLinearLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rotation_btn_exit:
                optionsLinearLayout.setVisibility(View.VISIBLE);
                rotationLinearLayout.setVisibility(View.GONE);
                break;

            case R.id.textViewEventAction:
                showEventActionDialog(eventActionText.getText().toString());
                break;
            case R.id.textViewGoToVideo:
                showGoToVideoDialog(goToVideoText.getText().toString());
                break;
            case R.id.textViewGoToAudio:
                showGoToAudioDialog(goToAudioText.getText().toString());
                break;
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Applies the button's change to the on-screen SingleFingerRotateView so the preview follows
     * the node graph change made in onClick; a null view is skipped. Float remainder keeps the
     * sign here too, so a view at 0 turned left ends at -90.
     */
    private void applyRotation(int id, SingleFingerRotateView singleFingerView) {
        Logger.logDebug(Logger.getMethodName2());
        if(singleFingerView!=null) {

            switch(id) {
                case R.id.rotation_btn_left:
                    singleFingerView.setRotation(
                            (singleFingerView.getRotation()-90.0f)%360.0f);
                    break;
                case R.id.rotation_btn_right:
                    singleFingerView.setRotation(
                            (singleFingerView.getRotation()+90.0f)%360.0f);
                    break;
                case R.id.rotation_btn_reset:
                    singleFingerView.setRotation(0.0f);
                    singleFingerView.setSourceFlipVertically(false);
                    singleFingerView.setSourceFlipHorizontally(false);
                    break;
                case R.id.rotation_btn_vertical:
                    singleFingerView.setSourceFlipHorizontally(
                            !singleFingerView.getSourceFlipHorizontally());
                    break;
                case R.id.rotation_btn_horizontal:
                    singleFingerView.setSourceFlipVertically(
                            !singleFingerView.getSourceFlipVertically());
                    break;
                default:
                    break;
            }

        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Current state of the PIP box; applyVideoSwitch reads it when the main switch turns off, and
     * so does the go-to-video check.
     */
    public boolean isPipChecked() {
        Logger.logDebug("Video" + Logger.getMethodName2());
        Logger.logError("Video" + Logger.getMethodName2());
        return checkBoxPip.isChecked();
    }

    /**
     * Posts the change to the UI thread from a new worker thread, so it can be called from any
     * thread and takes effect asynchronously. The main switch is set without firing
     * applyVideoSwitch, and the PIP box is clickable only while the main switch is off.
     */
    public void setSwitch(final boolean isChecked) {
        Logger.logDebug("Video" + Logger.getMethodName2());
        new Thread(new Runnable(){
            public void run(){
                ((MainActivity)context).runOnUiThread(new Runnable(){
                    public void run(){
                        videoSwitch.setCheckedNoEvent(isChecked);
                        checkBoxPip.setClickable(!isChecked);
                    }});

            }}).start();
        Logger.logError("Video" + Logger.getMethodName2());
    }

    /**
     * Changes the box state only; because the box listens to clicks, this does not run
     * applyVideoSwitch.
     */
    public void setPIPSwitch(boolean isChecked) {
        Logger.logDebug("Video" + Logger.getMethodName2());
        checkBoxPip.setChecked(isChecked);
        Logger.logError("Video" + Logger.getMethodName2());
    }

    public void setTextVideo(String text) {
        Logger.logDebug(Logger.getMethodName2());
        videoText.setText(text);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * A null text hides the coupled-audio row; otherwise the row is shown and its text set. The
     * null checks on the views let the method tolerate a layout without these ids.
     */
    public void setTextCoupleAudio(String text) {
        Logger.logDebug(Logger.getMethodName2());
        if(text == null) {
            if(coupleAudioRelativeLayout != null) {
                coupleAudioRelativeLayout.setVisibility(View.GONE);
            }
        } else {
            if(coupleAudioRelativeLayout != null) {
                coupleAudioRelativeLayout.setVisibility(View.VISIBLE);
            }
            if(coupleAudioText != null) {
                coupleAudioText.setText(text);
            }
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Binds the panel to an entry and refreshes the event-action labels from its extraState, so
     * neither the item nor its extraState may be null.
     */
    public void setDrawerLeftItem(DrawerLeftItem drawerLeftItem) {
        Logger.logDebug(Logger.getMethodName2());
        this.drawerLeftItem = drawerLeftItem;
        refreshEventAction();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * The stored label is copied into eventActionText, and refreshGoToTexts reads it back from the
     * view, so the view holds the current label from then on.
     */
    private void refreshEventAction() {
        Logger.logDebug(Logger.getMethodName2());
        String eventActionName = drawerLeftItem.extraState.eventAction;
        eventActionText.setText(eventActionName);
        refreshGoToTexts();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Picks the go-to targets that match the event-action label: On, Off or Video End. For On, the
     * video-target label is disabled and greyed. A null target shows as None, which
     * saveEventSettings turns back into null. An unknown label shows None for both and leaves the
     * enabled state as it was.
     */
    private void refreshGoToTexts() {
        Logger.logDebug(Logger.getMethodName2());
        String eventActionName = eventActionText.getText().toString();
        String goToScreen = null;
        String goToSound = null;
        if(eventActionName.equals("On")) {
            goToScreen = drawerLeftItem.extraState.onVideo;
            goToSound  = drawerLeftItem.extraState.onAudio;
            goToVideoText.setEnabled(false);
            goToVideoText.setTextColor(Color.GRAY);
        } else if(eventActionName.equals("Off")) {
            goToScreen = drawerLeftItem.extraState.offVideo;
            goToSound  = drawerLeftItem.extraState.offAudio;
            goToVideoText.setEnabled(true);
            goToVideoText.setTextColor(Color.WHITE);
        } else if(eventActionName.equals("Video End")) {
            goToScreen = drawerLeftItem.extraState.endVideo;
            goToSound  = drawerLeftItem.extraState.endAudio;
            goToVideoText.setEnabled(true);
            goToVideoText.setTextColor(Color.WHITE);
        }

        goToVideoText.setText(goToScreen==null?"None":goToScreen);
        goToAudioText.setText(goToSound==null?"None":goToSound);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Lets the user choose the event type, offering Video End only when extraState.hasVideoEnd is
     * set. OK stores the label in extraState.eventAction and reloads the go-to labels, but nothing
     * reaches videoSourceManager until a go-to dialog calls saveEventSettings.
     */
    private void showEventActionDialog(String eventActionName) {
        Logger.logDebug(Logger.getMethodName2());
        final String[] items;
        if(drawerLeftItem.extraState.hasVideoEnd) {
            items = new String[] { "On", "Off", "Video End" };
        } else {
            items = new String[] { "On", "Off" };
        }
        for(int i=0; i<items.length; i++) {
            if(items[i].equals(eventActionName)) {
                defaultIndex = i;
                break;
            }
        }
        selectedIndex = defaultIndex;
        new AlertDialog.Builder(context)
                .setTitle("EVENT ACTION")
                .setSingleChoiceItems(items, defaultIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                selectedIndex = whichButton;
                            }
                        })
                .setPositiveButton(context.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String itemString = items[selectedIndex];
                                drawerLeftItem.extraState.eventAction = itemString;
                                eventActionText.setText(itemString);
                                refreshGoToTexts();
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
        Logger.logError(Logger.getMethodName2());
    }

    private void showGoToVideoDialog(String goToVideoName) {
        Logger.logDebug(Logger.getMethodName2());
        final String[] items;
        String eventActionName = eventActionText.getText().toString();
        if(eventActionName.equals("Off")) {
            // For Off, the entry's own name is left out of the list. The current label is
            // preselected, or row 0 if it is not in the list.
            items = drawerLeft.getNameListExcluding(drawerLeftItem.nameKey, drawerLeftItem.extraState.extraInfo);
        } else {
            items = drawerLeft.getNameList(drawerLeftItem.extraState.extraInfo);
        }
        defaultIndex = 0;
        for(int i=0; i<items.length; i++) {
            if(items[i].equals(goToVideoName)) {
                defaultIndex = i;
                break;
            }
        }
        selectedIndex = defaultIndex;
        goToVideoDialog = new AlertDialog.Builder(context)
                .setTitle("Go To Video")
                .setSingleChoiceItems(items, defaultIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Logger.logDebug("onClickTextViewGoToVideo " + Logger.getMethodName2());
                                Logger.logDebugFormat("onClickTextViewGoToVideo " + Logger.getMethodName2(),
                                        "items[which:%d]:%s", whichButton, items[whichButton]);
                                // For an authorized account, choosing CAMERA1 while this entry's
                                // PIP box is unchecked shows a refusal message and dismisses the
                                // dialog, so nothing is saved for that tap.
                                if (mainActivity.isAccountAuthorized()) {
                                    if (items[whichButton].equals(AudioLabels.CAMERA1)) {
                                        if (!isPipChecked()) {
                                            mainActivity.showDialogMessage(mainActivity.getString(
                                                    R.string.not_a_condition_to_live_on_Facebook));
                                            goToVideoDialog.dismiss();
                                        }
                                    }
                                }
                                selectedIndex = whichButton;
                                Logger.logError("onClickTextViewGoToVideo " + Logger.getMethodName2());
                            }
                        })
                .setPositiveButton(context.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String itemString = items[selectedIndex];
                                // The check is repeated because OK can be pressed on the
                                // preselected row without any tap, in which case the item listener
                                // never ran; an allowed choice updates the label and saves through
                                // saveEventSettings.
                                if (mainActivity.isAccountAuthorized()) {
                                    if (itemString.equals(AudioLabels.CAMERA1)) {
                                        if (!isPipChecked()) {
                                            mainActivity.showDialogMessage(
                                                    mainActivity.getString(R.string.not_a_condition_to_live_on_Facebook));
                                        } else {
                                            goToVideoText.setText(itemString);
                                            saveEventSettings();
                                        }
                                    } else {
                                        goToVideoText.setText(itemString);
                                        saveEventSettings();
                                    }
                                } else {
                                    goToVideoText.setText(itemString);
                                    saveEventSettings();
                                }
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Same picker pattern for the audio target, with the list taken from getName1List_Audio and no
     * extra conditions; OK updates the label and saves.
     */
    private void showGoToAudioDialog(String goToAudioName) {
        Logger.logDebug(Logger.getMethodName2());
        final String[] items = drawerLeft.getName1List_Audio();
        defaultIndex = 0;
        for(int i=0; i<items.length; i++) {
            if(items[i].equals(goToAudioName)) {
                defaultIndex = i;
                break;
            }
        }
        selectedIndex = defaultIndex;
        new AlertDialog.Builder(context)
                .setTitle("Go To Audio")
                .setSingleChoiceItems(items, defaultIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                selectedIndex = whichButton;
                            }
                        })
                .setPositiveButton(context.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String itemString = items[selectedIndex];
                                goToAudioText.setText(itemString);
                                saveEventSettings();
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Writes the two go-to labels into the extraState fields for the current event label, turning
     * None into null, so a target whose name is None is stored as null. It then passes the whole
     * extraState to videoSourceManager.setListener under the entry's tag. With an unknown event
     * label no field changes, but setListener still runs.
     */
    private void saveEventSettings() {
        Logger.logDebug(Logger.getMethodName2());
        String eventActionName = eventActionText.getText().toString();
        String goToVideoName = goToVideoText.getText().toString();
        String goToAudioName = goToAudioText.getText().toString();
        if(eventActionName.equals("On")) {
            drawerLeftItem.extraState.onVideo = goToVideoName.equals("None")?null:goToVideoName;
            drawerLeftItem.extraState.onAudio = goToAudioName.equals("None")?null:goToAudioName;
        } else if(eventActionName.equals("Off")) {
            drawerLeftItem.extraState.offVideo = goToVideoName.equals("None")?null:goToVideoName;
            drawerLeftItem.extraState.offAudio = goToAudioName.equals("None")?null:goToAudioName;
        } else if(eventActionName.equals("Video End")) {
            drawerLeftItem.extraState.endVideo = goToVideoName.equals("None")?null:goToVideoName;
            drawerLeftItem.extraState.endAudio = goToAudioName.equals("None")?null:goToAudioName;
        }
        MainActivity.videoSourceManager.setListener(drawerLeftItem.tagValue, drawerLeftItem.extraState);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Updates the drawer's PIP mark for the name, then asks videoSourceManager.replaceSource to
     * place the source at index with the given zOrder. An exception from replaceSource is printed
     * and swallowed, and the drawer mark stays changed.
     */
    private void startVideoSource(String name, int index, int zOrder, boolean isPIP, boolean isReplace) {
        Logger.logDebug(Logger.getMethodName2());
        drawerLeft.updateSourcePipState(isPIP, name);
        try {
            MainActivity.videoSourceManager.replaceSource(index, zOrder, isPIP, isReplace);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Marks the entry on, sets its PIP mark, and locks the PIP box while the source runs;
     * resetVideoSource and resetSwitchState unlock it. A fresh PIP start applies the entry's node
     * state before switchSource, and replacements skip that step. Exceptions from switchSource are
     * printed and swallowed.
     */
    private void startPipVideoSource(String name, int index, int zOrder, boolean isPIP, boolean isReplace) {
        Logger.logDebug(Logger.getMethodName2());
        drawerLeft.updateSourceState(true, name);
        drawerLeft.updateSourcePipState(isPIP, name);
        checkBoxPip.setClickable(false);

        if(isPIP && !isReplace) {
            String id = drawerLeft.findSourceIdByName(name);

            BaseEncoder baseEncoder = MainActivity.videoSourceManager.findNodeById(id);
            MainActivity.videoSourceManager.applyState(baseEncoder);
        }
        try {
            MainActivity.videoSourceManager.switchSource(index, zOrder, isPIP, isReplace);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Carries out the request stored in replaceInfo, which must already be set; isEventAction is
     * true when an event action triggers it instead of the user. A PIP request clears the
     * bottom-drawer camera PIPs, while a main request turns off ready cameras that are not PIP.
     */
    public void applyReplaceInfo(boolean isEventAction) {
        Logger.logDebug(Logger.getMethodName2());

        Logger.logDebugFormat(Logger.getMethodName2(), "replaceInfo:"+replaceInfo);
        Logger.logDebugFormat(Logger.getMethodName2(), "isEventAction:"+isEventAction);

        if(replaceInfo.pip) {
            if(drawerBottom.isVideo1PipChecked()) {
                drawerBottom.refreshVideo1();
                drawerLeft.updateSourceState(false, AudioLabels.CAMERA1);
            }
            if(drawerBottom.isVideo2PipChecked()) {
                drawerBottom.refreshVideo2();
                drawerLeft.updateSourceState(false, AudioLabels.CAMERA2);
            }
        } else {
            if(!drawerBottom.isVideo1PipChecked() && drawerBottom.isVideo1Ready()) {
                drawerLeft.updateSourceState(false, AudioLabels.CAMERA1);
            }
            if(!drawerBottom.isVideo2PipChecked() && drawerBottom.isVideo2Ready()) {
                drawerLeft.updateSourceState(false, AudioLabels.CAMERA2);
            }
        }
        // All drawer switches of the matching kind are turned off. A main request also turns the
        // main switch on without an event unless it comes from an event action. A PIP request
        // checks the box through a posted UI-thread task, so on the UI thread that happens only
        // after this method returns.
        drawerLeft.setVideoSwitchOffAll(replaceInfo.pip);
        if(!replaceInfo.pip) {
            if(!isEventAction) {
                videoSwitch.setCheckedNoEvent(true);
            }
        }  else {
            new Thread(new Runnable(){
                public void run(){
                    ((MainActivity)context).runOnUiThread(new Runnable(){
                        public void run(){
                            checkBoxPip.setChecked(true);
                        }});
                }}).start();
        }
        startVideoSource(replaceInfo.name, replaceInfo.index, replaceInfo.zOrder, replaceInfo.pip, true);

        // startPipVideoSource, which marks the entry on and locks the PIP box, is skipped for a
        // user PIP request; an event-action PIP request still runs it.
        if(!replaceInfo.pip || isEventAction) {
            startPipVideoSource(replaceInfo.name, replaceInfo.index, replaceInfo.zOrder, replaceInfo.pip, true);
        }

        // After a PIP request, both bottom camera infos are set with type 4 and null, and a user
        // PIP request also calls setVideoAction(0, tag), as a direct PIP start does.
        if(replaceInfo.pip) {
            drawerBottom.setVideo1Info(4, null);
            drawerBottom.setVideo2Info(4, null);
        }

        if(!isEventAction) {
            if(replaceInfo.pip) {
                setVideoAction(0, drawerLeftItem.tagValue);
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Turns the entry off in the drawer, unchecks and unlocks the PIP box, and saves the source
     * state at index (exceptions are printed and swallowed). It then calls setSourceByHash with
     * the entry's tag.
     */
    private void resetVideoSource(String name, int index) {
        Logger.logDebug(Logger.getMethodName2());
        drawerLeft.updateSourceState(false, name);
        drawerLeft.updateSourcePipState(false, name);
        checkBoxPip.setChecked(false);
        checkBoxPip.setClickable(true);

        try {
            MainActivity.videoSourceManager.saveSourceState(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String id = drawerLeftItem.tagValue;
        ((MainActivity)context).setSourceByHash(id);
        Logger.logError(Logger.getMethodName2());
    }

    public void setReplaceInfo(ReplaceInfo replaceInfo) {
        Logger.logDebug(Logger.getMethodName2());
        this.replaceInfo = replaceInfo;
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Same posted UI-thread pattern as setSwitch: it unchecks the PIP box and makes it clickable
     * again later, without running applyVideoSwitch.
     */
    public void resetSwitchState() {
        Logger.logDebug(Logger.getMethodName2());
        new Thread(new Runnable(){
            public void run(){
                ((MainActivity)context).runOnUiThread(new Runnable(){
                    public void run(){
                        checkBoxPip.setChecked(false);
                        checkBoxPip.setClickable(true);
                    }});
            }}).start();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Passes straight through to videoSourceManager.setVisibility; this class uses 0 with an entry
     * tag and 4 with null.
     */
    public void setVideoAction(int typeReplaced, String tagValue) {
        Logger.logDebug(Logger.getMethodName2());
        MainActivity.videoSourceManager.setVisibility(typeReplaced, tagValue);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Shows the source size as WIDTHxHEIGHT with a ratio label, and a null item leaves both labels
     * unchanged. File videos use the decoded size, swapped when the rotation is not a multiple of
     * 180 (1920x1080 at 90 degrees shows 1080x1920). Other items use the bitmap node's active
     * format.
     */
    public void setVideoInfo(VideoItem videoItem) {
        Logger.logDebug(Logger.getMethodName2());
        if(videoItem!=null) {
            int tempWidthInt;
            int tempHeightInt;
            if(videoItem.isVideo()) {
                tempWidthInt = videoItem.getFileNode().getVideoWidth();
                tempHeightInt = videoItem.getFileNode().getVideoHeight();

                boolean isRotated = videoItem.getFileNode().getRotationDegrees()%180 != 0;

                if(isRotated) {
                    int tempInt = tempWidthInt;
                    tempWidthInt = tempHeightInt;
                    tempHeightInt = tempInt;
                }

            } else {
                tempWidthInt = videoItem.getBitmapNode().getActiveFormat().width;
                tempHeightInt = videoItem.getBitmapNode().getActiveFormat().height;
            }
            String tempWidth = String.format("%dx%d", tempWidthInt, tempHeightInt);
            String ratio = "";
            // Ratios are tested by cross-multiplication, so no division is needed. For 1920x1080,
            // 1080*16 = 17280 = 1920*9 gives 16:9, and for 640x480, 480*4 = 1920 = 640*3 gives
            // 4:3. A portrait 1080x1920 matches neither and shows an empty ratio.
            if(tempHeightInt*16 == tempWidthInt*9) {
                ratio = "16:9";
            } else if (tempHeightInt*4 == tempWidthInt*3) {
                ratio = "4:3";
            }

            videoInfo1.setText(tempWidth);
            videoInfo2.setText(ratio);
        }
        Logger.logError(Logger.getMethodName2());
    }

    public void refresh() {}
}
