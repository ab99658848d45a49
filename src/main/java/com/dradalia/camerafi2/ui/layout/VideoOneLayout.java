/*
 * Drives the control panel for the camera source labelled CAMERA1: a live switch, a PIP checkbox,
 * rotation and flip buttons, event-action targets and six effect sliders. Switch and checkbox
 * changes both go through updateSwitchState, which counts the other active and PIP sources in the
 * left and bottom drawers. It then either applies the change through MainActivity or stores a
 * ReplaceInfo that applyReplaceInfo carries out later. Geometry is kept in the static pipSettings,
 * read from the draggable SingleFingerRotateView and written into LiveNodeManager.nodeGraph.
 * Effect values go out as control requests on one background thread and are saved only when a
 * request succeeds.
 */
package com.dradalia.camerafi2.ui.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.kyleduo.switchbutton.SwitchButton;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.effect.VerticalSeekBar;
import com.dradalia.camerafi2.ui.DrawerBottom;
import com.dradalia.camerafi2.ui.DrawerLeft;

import unnamed.AppConfig;
import unnamed.AudioLabels;
import unnamed.BaseEncoder;
import unnamed.NodeGraph;
import unnamed.DisplayConstants;
import unnamed.DrawerLeftItem;
import unnamed.EffectPredicate;
import unnamed.EffectSettings;
import unnamed.EffectValue;
import unnamed.EventActionDispatcher;
import unnamed.LiveNodeManager;
import unnamed.Logger;
import unnamed.PipSettings;
import unnamed.ReplaceInfo;
import unnamed.SingleFingerRotateView;
import unnamed.VideoFormat;

/**
 * Inflates layout_video1 into itself and serves as the shared click listener for most child views.
 * The switch and PIP checkbox have their own listeners, installed in initViews.
 */
public class VideoOneLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the same object as mainActivity; the constructors cast it once, and many methods below
     * cast context again.
     */
    protected Context context = null;

    protected MainActivity mainActivity = null;
    private TextView videoText;
    private TextView coupleAudioText;
    private RelativeLayout videoSwitchLayout;
    private SwitchButton videoSwitch;
    private RelativeLayout pipCheckBoxLayout;
    private CheckBox pipCheckBox;

    private ImageView rotationLeftButton, rotationRightButton, rotationVerticalButton, rotationHorizontalButton, rotationResetButton;

    // @formatter:off
    /**
     * rotationButton,	로테이션 설정 버튼을 의미함.
     * effectButton,	효과 설정 버튼을 의미함.
     * rotationExitButton,	 로테이션 설정 메뉴에서 빠져나가는 Exit.
     * effectExitButton	효과 설정 메뉴에서 빠져나가는 Exit.
     * */
    // @formatter:on
    private ImageView rotationButton, effectButton, rotationExitButton, effectExitButton;

    // @formatter:off
    /**
     * 비디오 원 화면의 정보 텍스트 뷰1.
     *  해상도 (예: 1280x720)
     * */
    // @formatter:on
    private TextView videoInfo1Text;

    // @formatter:off
    /**
     * 비디오 원 화면의 정보 텍스트 뷰2.
     *  화면 비율 (16:9 또는 4:3)
     * */
    // @formatter:on
    private TextView videoInfo2Text;

    /**
     * optionsLayout swaps places with the rotation or effect panel in onClick, so at most one of
     * them is visible after a button press.
     */
    private LinearLayout rotationLayout;
    private LinearLayout optionsLayout;

    private LinearLayout effectLayout;
    /**
     * Supplies extraState, which holds the event-action targets; updateSwitchState returns at once
     * while this is null.
     */
    private DrawerLeftItem drawerLeftItem;

    private ImageView resetButton;
    private TextView goToVideoText;
    private TextView eventActionText;
    private LinearLayout effectMenuLayout;
    private AlertDialog whiteBalanceDialog;
    private TextView goToAudioText;
    private DrawerLeft drawerLeft;
    private DrawerBottom drawerBottom;
    /**
     * Shared by the three choice dialogs. The go-to dialogs reset defaultIndex to 0 first, but the
     * event-action dialog keeps its previous value when the current text is not among its items.
     */
    private int selectedIndex;
    private int defaultIndex;
    private boolean pendingFlag = false;
    /**
     * Static, so every instance shares one geometry record. The reset paths assign a new
     * PipSettings instead of clearing fields, so a reference taken before a reset keeps the old
     * values.
     */
    public static PipSettings pipSettings = new PipSettings();
    /**
     * A non-null value marks a pending replace. updateSwitchState sets it when the user has to
     * confirm, and applyReplaceInfo carries it out and sets it back to null.
     */
    private ReplaceInfo replaceInfo;
    /**
     * Created lazily by showPipView on its first call with visibility 0 and then kept. Later calls
     * only add it to or remove it from the main texture layout.
     */
    private SingleFingerRotateView pipView;
    /**
     * A single worker thread, so effect control requests run one at a time in the order
     * applyEffect submits them; it is shared by all instances.
     */
    private static final ExecutorService effectExecutor = Executors.newSingleThreadExecutor();

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException. Each constructor
     * calls initViews, so all child views are bound once construction ends.
     */
    public VideoOneLayout(Context context) {
        super(context);
        Logger.logDebug(Logger.getMethodName2());

        this.context = context;
        this.mainActivity = (MainActivity) context;
        initViews(context);
        Logger.logError(Logger.getMethodName2());
    }

    public VideoOneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.logDebug(Logger.getMethodName2());
        this.context = context;
        this.mainActivity = (MainActivity) context;
        initViews(context);
        Logger.logError(Logger.getMethodName2());
    }

    public VideoOneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Logger.logDebug(Logger.getMethodName2());

        this.context = context;
        this.mainActivity = (MainActivity) context;
        initViews(context);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Builds the ReplaceInfo used when the switch turns off, picking a z-order of 0 or 1 from
     * counts of active and PIP sources. Any count combination not listed below leaves the result
     * null.
     */
    private ReplaceInfo createReplaceInfo(int flag) {
        Logger.logDebug(Logger.getMethodName2());

        ReplaceInfo replaceInfo = null;
        String videoName = null;
        // Only flag 2 selects the configured Off video name. For any other flag the name stays
        // null, and that null is passed to findSourceIdByName and into the ReplaceInfo.
        if (flag == 2) {
            videoName = drawerLeftItem.extraState.offVideo;
        }

        String videoUuid = drawerLeft.findSourceIdByName(videoName);
        int videoTag = MainActivity.videoSourceManager.indexOfId(videoUuid);
        boolean isPip = pipCheckBox.isChecked();
        // Counts active left-drawer video sources plus one when CAMERA2 is active. With two drawer
        // sources and CAMERA2 on, the count is 3, and no branch below matches it.
        int detectedStreamCount =
                drawerLeft.countActiveVideoSources() + (drawerLeft.isSourceActive(AudioLabels.CAMERA2) ? 1 : 0);
        int screenStreamCount =
                (drawerLeft.countVideoPipOn() + (drawerBottom.isVideo2PipChecked() == true ? 1 : 0));
        // Counts sources that are both PIP and live: left-drawer ones, plus video 2 when its PIP
        // box is checked and it reports ready.
        int isPipAndIsSwitchCount =
                drawerLeft.countActivePipVideo()
                        + ((drawerBottom.isVideo2PipChecked() && drawerBottom.isVideo2Ready() == true ? 1 : 0));

		Logger.logDebugFormat(Logger.getMethodName2(),
				"pip:%d, sw:%d, pip_sw:%d, isPIP:%s", screenStreamCount, detectedStreamCount,
				isPipAndIsSwitchCount, (isPip == true ? "true" : "false"));

        // Every branch uses z-order 0 except two: one PIP and one active source where no PIP
        // source is also live, and one PIP with two active sources. For example, screen 1,
        // detected 1, pip_sw 0 gives z-order 1.
        if (screenStreamCount == 0 && detectedStreamCount == 0) {
            replaceInfo = new ReplaceInfo(videoName, videoTag, 0, isPip);
        } else if (screenStreamCount == 1 && detectedStreamCount == 0) {
            replaceInfo = new ReplaceInfo(videoName, videoTag, 0, isPip);
        } else if (screenStreamCount == 0 && detectedStreamCount == 1) {
            replaceInfo = new ReplaceInfo(videoName, videoTag, 0, isPip);
        } else if (screenStreamCount == 1 && detectedStreamCount == 1) {
            if (isPipAndIsSwitchCount == 1) {
                replaceInfo = new ReplaceInfo(videoName, videoTag, 0, isPip);
            } else {
                replaceInfo = new ReplaceInfo(videoName, videoTag, 1, isPip);
            }
        } else if (screenStreamCount == 1 && detectedStreamCount == 2) {
            replaceInfo = new ReplaceInfo(videoName, videoTag, 1, isPip);
        }

        Logger.logDebugFormat(Logger.getMethodName2(), "replaceInfo:" + replaceInfo);
        Logger.logError(Logger.getMethodName2());
        return replaceInfo;
    }

    /**
     * Single handler for both toggles. isChecking is the new state, and isSwitch says whether the
     * live switch (true) or the PIP checkbox (false) changed. When the new state is on, it counts
     * the other sources and picks one of six cases: apply now, refuse, or ask the user and keep a
     * ReplaceInfo. When the new state is off, it dispatches the Off event action or unlinks the
     * camera.
     */
    private void updateSwitchState(boolean isChecking, boolean isSwitch) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "isChecking:%s, isVideoSwitch:%s",
                (isChecking == true ? "true" : "false"), (isSwitch == true ? "true" : "false"));

        if (drawerLeftItem == null) {
            Logger.logDebugFormat(Logger.getMethodName2(), "video1 drawerLeftItem is null");
            Logger.logError(Logger.getMethodName2());
            return;
        }

        // When the event-action check fails, the toggle is put back to its previous state and
        // nothing else happens. setCheckedNoEvent does not fire the switch listener, and setPip
        // calls CheckBox.setChecked, which does not fire the checkbox's OnClickListener, so
        // neither path re-enters this method.
        if (!EventActionDispatcher.checkEventActions(context, drawerLeftItem.extraState)) {

            if (isSwitch) {
                videoSwitch.setCheckedNoEvent(!isChecking);
            } else {
                setPip(!isChecking);
            }

            return;
        }

        // isPip is read from the checkbox itself. When the checkbox triggered this call, it
        // already shows the new state.
        if (isChecking) {

            boolean isPip = pipCheckBox.isChecked();

            // Other live sources: active left-drawer sources plus CAMERA2 when active.
            int activeVideoSourcesCount =
                    drawerLeft.countActiveVideoSources() + (drawerLeft.isSourceActive(AudioLabels.CAMERA2) ? 1 : 0);
            // PIP sources elsewhere: left-drawer PIP sources plus video 2's PIP box.
            int countAllVideoSourcePIPOn =
                    drawerLeft.countVideoPipOn() + (drawerBottom.isVideo2PipChecked() ? 1 : 0);
			// don't count the currently processing item when called from the pip button
			countAllVideoSourcePIPOn += isSwitch == true ? (drawerBottom.isVideo1PipChecked() ? 1 : 0) : 0;

            // Sources that are both PIP and live. This count decides the two sub-cases of the
            // one-PIP, one-active branch.
            int countAllVideoSourcePIPOn_AND_SwitchOn =
                    drawerLeft.countActivePipVideo()
                            + ((drawerBottom.isVideo2PipChecked() && drawerBottom.isVideo2Ready()) ? 1 : 0);

            Logger.logDebugFormat(Logger.getMethodName2(),
                    "countAllVideoSourcePIPOn:%d, countAllVideoSourceSwitchOn:%d, countAllVideoSourcePIPOn_AND_SwitchOn:%d",
                    countAllVideoSourcePIPOn, activeVideoSourcesCount, countAllVideoSourcePIPOn_AND_SwitchOn);

            // Turning the switch on without PIP is refused while the account is authorized. The
            // switch is reset and a dialog is shown before any count-based handling.
            if (isChecking && isSwitch && (isPip == false)) { // if CheckBoxPip1 is active, skip this
                if (((MainActivity) context).isAccountAuthorized() == true) {

                    setSwitch(false);

                    ((MainActivity) context).showDialogMessage(context.getString(R.string.not_a_condition_to_live_on_Facebook));
                    return;
                }
            }

            // No other source is live or in PIP. Checking PIP works only when
            // AppConfig.singleSourcePip is set; otherwise the box is unchecked again with a toast.
            // Turning the switch on goes live at once.
            if (countAllVideoSourcePIPOn == 0 && activeVideoSourcesCount == 0) {
                if (isSwitch == false) { // case:Drop(video1) to pip
                    // case:PIP button is checked(off->on)
                    if (AppConfig.singleSourcePip) {
                        showPipView(0, drawerLeftItem.tagValue);
                        // With nothing else on screen, the camera's PIP layer is applied at
                        // z-order 0.
                        mainActivity.applyVideo1Pip(0, isPip, false);
                    } else {
                        pipCheckBox.setChecked(false);

                        ((MainActivity) context)
                                .showToast(
                                        context,
                                        context.getString(R.string.You_cannot_activate_PIP_function_with_only_one_VIDEO01_source));
                    }
                } else {// case:***Switch button is checked(off->on)
                    if (isPip == false) {
                        mainActivity.applyVideo1Pip(0, isPip, false);
                    }
                    notifyVideoSwitch(0, isPip, false);
                }
            } else if (countAllVideoSourcePIPOn == 1 && activeVideoSourcesCount == 0) {
                if (isSwitch == false) {
                    pipCheckBox.setChecked(false);
                    // Stored for applyReplaceInfo, which runs the replace if the user accepts.
                    replaceInfo = new ReplaceInfo(0, isPip);

					mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO02));

                } else // case:***Switch button is checked(off->on)
                {
					if (isPip) {
						notifyVideoSwitch(0, isPip, false);
					} else {
                    mainActivity.applyVideo1Pip(0, isPip, false);
						notifyVideoSwitch(0, isPip, false);
					}
                }
            } else if (countAllVideoSourcePIPOn == 0 && activeVideoSourcesCount == 1) {
                if (isSwitch == false) {// case:Drop(video1) to pip
                    // case:PIP button is checked(off->on)
                    if (AppConfig.singleSourcePip) {
                        showPipView(0, drawerLeftItem.tagValue);
                        mainActivity.applyVideo1Pip(1, isPip, false);
                    }
                } else { // case:***Switch button is checked(off->on)
                    // Turning the switch on here is held back. The switch is reset silently, and a
                    // ReplaceInfo is kept or the bottom drawer's video 1 entry is reset, depending
                    // on singleSourcePip.
                    videoSwitch.setCheckedNoEvent(false);
                    replaceInfo                                 = new ReplaceInfo(0, isPip);
					if (AppConfig.singleSourcePip) {
						mainActivity.showRetryMessage(mainActivity.getString(R.string.Would_you_like_to_switch_VIDEO01_as_main_screen));
                    } else {
                        mainActivity.mainLayout.getDrawerBottom().resetVideo1();
                    }
                }
            } else if (countAllVideoSourcePIPOn == 1 && activeVideoSourcesCount == 1) {
                // When the PIP source elsewhere is also the live one, a PIP request is refused
                // with a z-order 0 replace pending, but the switch may go live at z-order 0.
                if (countAllVideoSourcePIPOn_AND_SwitchOn == 1) {
                    if (isSwitch == false) { // A-case:Drop(video1) to pip
                        // case:PIP button is checked(off->on)
                        pipCheckBox.setChecked(false);
                        replaceInfo = new ReplaceInfo(0, isPip);
                        mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO02));
                    } else { // B-case:***Switch button is checked(off->on)
                        mainActivity.applyVideo1Pip(0, isPip, false);
                        notifyVideoSwitch(0, isPip, false);
                    }
                } else {
                    // Otherwise, the PIP source and the live source are different. A PIP request
                    // is refused with a z-order 1 replace pending.
                    if (isSwitch == false) { // A-case:Drop(video1) to pip
                        // case:PIP button is checked(off->on)
                        pipCheckBox.setChecked(false);
                        replaceInfo = new ReplaceInfo(1, isPip);
                        mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO02));
                    } else { // B-case:***Switch button is checked(off->on)
                        // Switch-on with PIP checked goes live at z-order 0 under singleSourcePip,
                        // or at z-order 1 otherwise. Without PIP, the switch is reset and a
                        // z-order 0 replace waits for confirmation.
                        if (isPip) {
                            if (AppConfig.singleSourcePip) {
                                notifyVideoSwitch(0, isPip, false);
                            } else {
                                mainActivity.applyVideo1Pip(1, isPip, false);
                                notifyVideoSwitch(1, isPip, false);
                            }
                        } else {
                            videoSwitch.setCheckedNoEvent(false);
                            replaceInfo = new ReplaceInfo(0, isPip);
                            mainActivity.showRetryMessage(mainActivity.getString(R.string.Would_you_like_to_switch_VIDEO01_as_main_screen));
                        }
                    }
                }
            } else if (countAllVideoSourcePIPOn == 1 && activeVideoSourcesCount == 2) {
                if (isSwitch == false) { // A-case:Drop(video1) to pip
                    // case:PIP button is checked(off->on)
                    pipCheckBox.setChecked(false);
                    replaceInfo = new ReplaceInfo(1, isPip);
					mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO02));
                } else { // B-case:***Switch button is checked(off->on)
                    videoSwitch.setCheckedNoEvent(false);
                    replaceInfo = new ReplaceInfo(0, isPip);
					mainActivity.showRetryMessage(mainActivity.getString(R.string.Would_you_like_to_switch_VIDEO01_as_main_screen));
                }
            }

            // The On audio action is dispatched only for the switch, never for the PIP box. A
            // failure is logged so it cannot undo the state already applied above.
            try {
                if (isSwitch && drawerLeftItem.extraState.onAudio != null) {
                    EventActionDispatcher.dispatchEventAction(context, drawerLeftItem.extraState, 1, null);
                }
            } catch (Exception e) {
                Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
            }
        } else { // Switch is OFF state

            // Switch turned off: the floating PIP view is removed first when PIP is checked, then
            // the Off video and Off audio actions run.
            if (isSwitch) {
                if (isPipChecked()) {
                    showPipView(4, (String) null);
                }

                try {
                    // Kept in the field, so a later applyReplaceInfo call will act on it unless
                    // something clears it first.
                    replaceInfo = createReplaceInfo(2);
                    Logger.logDebugFormat(Logger.getMethodName2(), "replaceInfo:" + replaceInfo);

                    if (drawerLeftItem.extraState.offVideo == null) { // no Off action configured: default handling

                        boolean isPip = isPipChecked();

						// Without an Off video target the camera is unlinked. If PIP was checked,
						// it is re-checked and run through the PIP-on path by this method's own
						// recursive call.
						mainActivity.unlinkIntCam();

                        if (isPip) {
                            setPip(true);
                            updateSwitchState(true, false);
                        }
                    } else {
                        // Action code 2 switches to the Off video using replaceInfo. CAMERA1 is
                        // then marked inactive and non-PIP in the left drawer, and the PIP box is
                        // cleared and made clickable again, since setSwitch(true) makes it
                        // unclickable.
                        EventActionDispatcher.dispatchEventAction(context, drawerLeftItem.extraState, 2, replaceInfo);

                        this.drawerLeft.updateSourceState(false, AudioLabels.CAMERA1);
                        this.drawerLeft.updateSourcePipState(false, AudioLabels.CAMERA1);
                        pipCheckBox.setChecked(false);
                        pipCheckBox.setClickable(true);
                    }

                    if (drawerLeftItem.extraState.offAudio != null) {
                        EventActionDispatcher.dispatchEventAction(context, drawerLeftItem.extraState, 3, replaceInfo);
                    }
                } catch (Exception e) {
                    Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
                }
            } else {
				// PIP box unchecked: unlink the camera and remove the floating view. showPipView
				// with 4 goes straight to removal.
				mainActivity.unlinkIntCam();
                showPipView(4, (String) null);
            }
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Binds every child view and its listeners, then installs the effect slider listeners and
     * loads the effect values. Call order matters: refreshEffectSeekBars must come before
     * initEffects, which sets slider ranges and pushes current values to the camera.
     */
    public void initViews(Context context) {
        Logger.logDebug(Logger.getMethodName2());

        LayoutInflater.from(context).inflate(R.layout.layout_video1, this, true);

        videoText = (TextView) findViewById(R.id.videoText);
        // Shows the CAMERA1 label followed by the device model from Build.MODEL.
        videoText.setText(AudioLabels.CAMERA1 + " (" + Build.MODEL + ")");
        coupleAudioText = (TextView) findViewById(R.id.coupleAudioText);
        coupleAudioText.setText(AudioLabels.MICROPHONE);

        videoSwitchLayout = (RelativeLayout) findViewById(R.id.videoSwitchLayout);
        videoSwitchLayout.setOnClickListener(this);

        videoSwitch = (SwitchButton) findViewById(R.id.videoSwitch);
        videoSwitch.setThumbDrawableRes(R.drawable.switch_thumb);
		// Shrinks the thumb to 90 percent of its default size, truncated to int; for example, 45
		// px becomes 40.
		videoSwitch.setThumbSize((int) (videoSwitch.getThumbWidth() * 0.9), (int) (videoSwitch.getThumbHeight() * 0.9));
        videoSwitch.setBackColorRes(R.color.custom_track_color);
        videoSwitch.setThumbRangeRatio(2.0f);

        // Fires for user toggles and for setChecked, but not for setCheckedNoEvent. This is why
        // code that resets the switch uses setCheckedNoEvent.
        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                updateSwitchState(isChecked, true);
            }
        });

        pipCheckBoxLayout = (RelativeLayout) findViewById(R.id.CheckBoxPipLayout);
        pipCheckBoxLayout.setOnClickListener(this);

        pipCheckBox = (CheckBox) findViewById(R.id.CheckBoxPip1);

        // An OnClickListener rather than a checked-change listener, so only user taps reach
        // updateSwitchState. Programmatic setChecked calls elsewhere do not.
        pipCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPip = pipCheckBox.isChecked();
                updateSwitchState(isPip, false);
            }
        });

        rotationLeftButton = (ImageView) findViewById(R.id.rotation_btn_left);
        rotationRightButton = (ImageView) findViewById(R.id.rotation_btn_right);
        rotationVerticalButton = (ImageView) findViewById(R.id.rotation_btn_vertical);
        rotationHorizontalButton = (ImageView) findViewById(R.id.rotation_btn_horizontal);
        rotationResetButton = (ImageView) findViewById(R.id.rotation_btn_reset);

        rotationButton = (ImageView) findViewById(R.id.rotation_btn);
        effectButton = (ImageView) findViewById(R.id.effect_btn);
        rotationExitButton = (ImageView) findViewById(R.id.rotation_btn_exit);
        effectExitButton = (ImageView) findViewById(R.id.effect_btn_exit);

        videoInfo1Text = (TextView) findViewById(R.id.videoInfo1);
        videoInfo2Text = (TextView) findViewById(R.id.videoInfo2);

        rotationLayout = (LinearLayout) findViewById(R.id.rotationLinearLayout);
        // The rotation panel starts hidden, and onClick opens it in place of optionsLayout.
        rotationLayout.setVisibility(View.GONE);

        optionsLayout = (LinearLayout) findViewById(R.id.optionsLinearLayout);

        effectLayout = (LinearLayout) findViewById(R.id.effectLinearLayout);

        rotationLeftButton.setOnClickListener(this);
        rotationRightButton.setOnClickListener(this);
        rotationVerticalButton.setOnClickListener(this);
        rotationHorizontalButton.setOnClickListener(this);
        rotationResetButton.setOnClickListener(this);

        rotationButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        rotationExitButton.setOnClickListener(this);
        effectExitButton.setOnClickListener(this);

        eventActionText = (TextView) this.findViewById(R.id.textViewEventAction);
        eventActionText.setOnClickListener(this);
        goToVideoText = (TextView) this.findViewById(R.id.textViewGoToVideo);
        goToVideoText.setOnClickListener(this);
        goToAudioText = (TextView) this.findViewById(R.id.textViewGoToAudio);
        goToAudioText.setOnClickListener(this);

        effectMenuLayout = (LinearLayout) this.findViewById(R.id.linearLayoutMenuEffect);
        resetButton = (ImageView) this.findViewById(R.id.imageViewReset);
        resetButton.setOnClickListener(this);

        LinearLayout eventActionLayout = (LinearLayout) this.findViewById(R.id.linearLayoutEventAction);
        eventActionLayout.setVisibility(AppConfig.singleSourcePip == true ? View.VISIBLE : View.GONE);
        eventActionLayout.setVisibility(AppConfig.showEventAction == true ? View.VISIBLE : View.GONE);

        refreshEffectSeekBars();

        initEffects();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * First reads geometry from the floating view into pipSettings, then writes rotation,
     * position, scale and both flips to the given encoder's MAIN node. saveSettingsFromPip uses
     * pipView directly, so the view must already exist through showPipView.
     */
    public void pushSettingsToCamera(BaseEncoder videoEncoder) {
        Logger.logDebug(Logger.getMethodName2());

        saveSettingsFromPip();

        LiveNodeManager.nodeGraph.setRotation(videoEncoder, pipSettings.rotation, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setPosX(videoEncoder, pipSettings.x, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setPosY(videoEncoder, pipSettings.y, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleX(videoEncoder, pipSettings.width, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleY(videoEncoder, pipSettings.height, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setFlipHorizontal(videoEncoder, pipSettings.flipHorizontal, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setFlipVertical(videoEncoder, pipSettings.flipVertical, NodeGraph.MAIN);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Needed before any toggle or dialog, since updateSwitchState and the go-to dialogs call the
     * left drawer directly.
     */
    public void setDrawerLeft(DrawerLeft drawerLeft) {
        Logger.logDebug(Logger.getMethodName2());
        this.drawerLeft = drawerLeft;
        Logger.logError(Logger.getMethodName2());
    }

    public void setDrawerBottom(DrawerBottom drawerBottom) {
        Logger.logDebug(Logger.getMethodName2());
        this.drawerBottom = drawerBottom;
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Shared click handler. The panel buttons swap which layout is visible, the rotation buttons
     * update the graph and then the floating view, and the text rows open choice dialogs.
     */
    @Override
    public void onClick(View view) {
        Logger.logDebug(Logger.getMethodName2());

        boolean isPip = isPipChecked();
        boolean isSwitch = videoSwitch.isChecked();

        switch (view.getId()) {
            case R.id.effect_btn_exit:
                optionsLayout.setVisibility(View.VISIBLE);
                effectLayout.setVisibility(View.GONE);
                break;
            case R.id.effect_btn:
                optionsLayout.setVisibility(View.GONE);
                effectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rotation_btn_exit:
                optionsLayout.setVisibility(View.VISIBLE);
                rotationLayout.setVisibility(View.GONE);
                break;
            case R.id.rotation_btn:
                optionsLayout.setVisibility(View.GONE);
                rotationLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rotation_btn_left: {
                // Java's % keeps the sign of the left operand, so stepping left from 0 gives -90
                // and from -270 gives 0. The stored angle therefore stays between -270 and 270.
                double rotation =
                        (LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN) - 90.0) % 360.0;
                LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, rotation, NodeGraph.MAIN);
                pipSettings.rotation = rotation;
                // applyRotation repeats the step on the floating view and, when that view exists,
                // overwrites pipSettings.rotation with the view's float angle.
                applyRotation(view.getId(), pipView);
            }
            break;
            case R.id.rotation_btn_right: {
                double rotation =
                        (LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN) + 90.0) % 360.0;
                LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, rotation, NodeGraph.MAIN);
                pipSettings.rotation = rotation;
                applyRotation(view.getId(), pipView);
            }
            break;
            case R.id.rotation_btn_vertical: {
                // Flips toggle against the graph's current value rather than pipSettings, so the
                // graph is the reference even if pipSettings has been replaced.
                boolean flipV = !LiveNodeManager.nodeGraph.getFlipY(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraSource, flipV, NodeGraph.MAIN);
                pipSettings.flipVertical = flipV;
                applyRotation(view.getId(), pipView);
            }
            break;
            case R.id.rotation_btn_horizontal: {
                boolean flipH = !LiveNodeManager.nodeGraph.getFlipX(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraSource, flipH, NodeGraph.MAIN);
                pipSettings.flipHorizontal = flipH;
                applyRotation(view.getId(), pipView);
            }
            break;
            case R.id.rotation_btn_reset:
                LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraSource, 0.0, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraSource, false, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraSource, false, NodeGraph.MAIN);
                // Reset restores rotation 0 and no flips in the graph, and replaces pipSettings
                // with a fresh object, so position and scale go back to their defaults too.
                pipSettings = new PipSettings();
                applyRotation(view.getId(), pipView);
                break;
            case R.id.textViewEventAction:
                showEventActionDialog(this.eventActionText.getText().toString());
                break;
            case R.id.textViewGoToVideo:
                showGoToVideoDialog(goToVideoText.getText().toString());
                break;
            case R.id.textViewGoToAudio:
                showGoToAudioDialog(this.goToAudioText.getText().toString());
                break;
            case R.id.imageViewReset:
                restoreEffects();
                break;
            // Clicks on the row around the switch are consumed with no action; the switch reacts
            // only through its own listener.
            case R.id.videoSwitchLayout:
                break;

            // Only warns while the switch is on. The checkbox's own click listener does the actual
            // toggling.
            case R.id.CheckBoxPipLayout:

                // Restrict pip after switch started
                if (isSwitch) {
                    ((MainActivity) context).showToast(
                            context,
                            context.getString(R.string.can_control_PIP_function_only_when_the_switch_is_turned_off));
                }

                break;
        }
        Logger.logError(Logger.getMethodName2());
    }

    // @formatter:off
/**
 * 효과 설정 버튼 이벤트 처리. <br/>
 * @param res 대상									<br/>
 * @param pipView Pip 뷰							<br/>
 * --------------------------------------------	<br/>
 * - pipSettings 객체 내부 변수값은 유지됨.			<br/>
 * --------------------------------------------	<br/>
 * */

    // @formatter:on

    private void applyRotation(int res, SingleFingerRotateView pipView) {
        // Mirrors the button on the floating PIP view when one exists; when pipView is null
        // nothing changes and pipSettings keeps what onClick stored.
        Logger.logDebug(Logger.getMethodName2());
        if (pipView != null) {
            switch (res) {
                case R.id.rotation_btn_left: {
                    // Same sign rule as in onClick: a float angle of -180 stepped left gives -270,
                    // and 270 stepped right gives 0.
                    float rotation = (pipView.getRotation() - 90) % 360;
                    pipView.setRotation(rotation);
                    pipSettings.rotation = rotation;
                }
                break;
                case R.id.rotation_btn_right: {
                    float rotation = (pipView.getRotation() + 90) % 360;
                    pipView.setRotation(rotation);
                    pipSettings.rotation = rotation;
                }
                break;
                case R.id.rotation_btn_vertical: {
                    // The vertical button toggles the view's source-flip-horizontally flag and
                    // stores it as flipVertical. showPipView applies the same crossed pairing when
                    // it restores the view, so the two places must change together.
                    boolean flipV = !pipView.getSourceFlipHorizontally();
                    pipView.setSourceFlipHorizontally(flipV);
                    pipSettings.flipVertical = flipV;
                }
                break;
                case R.id.rotation_btn_horizontal: {
                    boolean flipH = !pipView.getSourceFlipVertically();
                    pipView.setSourceFlipVertically(flipH);
                    pipSettings.flipHorizontal = flipH;
                }
                break;
                case R.id.rotation_btn_reset:
                    pipView.setRotation(0);
                    pipView.setSourceFlipVertically(false);
                    pipView.setSourceFlipHorizontally(false);
                    // Reset clears the view's angle and both flips, and again replaces the shared
                    // pipSettings object.
                    pipSettings = new PipSettings();
                    break;
            }
        }
        Logger.logError(Logger.getMethodName2());
    }

    public boolean isPipChecked() {
        Logger.logDebug("Video1 " + Logger.getMethodName2());
        Logger.logError("Video1 " + Logger.getMethodName2());
        return pipCheckBox.isChecked();
    }

    public boolean isSwitchChecked() {
        Logger.logDebug("Video1 " + Logger.getMethodName2());
        Logger.logError("Video1 " + Logger.getMethodName2());
        return videoSwitch.isChecked();
    }

    /**
     * Sets the switch without running updateSwitchState, and locks the PIP box while the switch is
     * on; setSwitch(false) makes it clickable again.
     */
    public void setSwitch(boolean b) {
        Logger.logDebug("Video1 " + Logger.getMethodName2());
        Logger.logDebugFormat("Video1 " + Logger.getMethodName2(), "b:%s", (b == true ? "true" : "false"));

        videoSwitch.setCheckedNoEvent(b);
        pipCheckBox.setClickable(b == false);

        Logger.logError("Video1 " + Logger.getMethodName2());
    }

    /**
     * Besides unchecking the box without firing its click listener, this clears the static
     * MainActivity.pip1Active flag.
     */
    public void clearPip() {
        Logger.logDebug("Video1 " + Logger.getMethodName2());
        this.pipCheckBox.setChecked(false);
        MainActivity.pip1Active = false;
        Logger.logError("Video1 " + Logger.getMethodName2());
    }

    /**
     * CheckBox.setChecked does not fire the OnClickListener, so this changes only the displayed
     * state.
     */
    public void setPip(boolean b) {
        Logger.logDebug("Video1 " + Logger.getMethodName2());
        this.pipCheckBox.setChecked(b);
        Logger.logError("Video1 " + Logger.getMethodName2());
    }

    /**
     * Refreshes the event and go-to texts from the new item at once, so item.extraState must not
     * be null.
     */
    public void setDrawerLeftItem(DrawerLeftItem item) {
        Logger.logDebug(Logger.getMethodName2());
        this.drawerLeftItem = item;
        updateEventText();
        Logger.logError(Logger.getMethodName2());
    }

    private void showGoToAudioDialog(String name) {
        Logger.logDebug(Logger.getMethodName2());

        // Lists the audio targets from the left drawer. The current text picks the preselected
        // row, falling back to row 0 when it is not found, for example for "None".
        final String[] items = drawerLeft.getName1List_Audio();

        defaultIndex = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(name)) {
                defaultIndex = i;
                break;
            }
        }
        selectedIndex = defaultIndex;

        new AlertDialog.Builder(context).setTitle("Go To Audio")
                .setSingleChoiceItems(items, defaultIndex, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }

                }).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            // The OK handler reads selectedIndex, which the single-choice listener updates on
            // every tap. It writes the choice into the text view and then persists all three texts
            // through saveEventSelection.
            public void onClick(DialogInterface dialog, int which) {
                String text = items[selectedIndex];
                goToAudioText.setText(text);
                saveEventSelection();
            }
        }).setNegativeButton(context.getString(R.string.cancel), null).show();
        Logger.logError(Logger.getMethodName2());
    }

    private void showGoToVideoDialog(String name) {
        Logger.logDebug(Logger.getMethodName2());

        String[] items;
        // For the Off event the list leaves out this item's own name, and both lists depend on
        // whether PIP is checked.
        if (eventActionText.getText().toString().equals("Off")) {
            items = drawerLeft.getNameListExcluding(drawerLeftItem.nameKey, isPipChecked());
        } else {
            items = drawerLeft.getNameList(isPipChecked());
        }

        defaultIndex = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(name)) {
                defaultIndex = i;
                break;
            }
        }
        selectedIndex = defaultIndex;

        new AlertDialog.Builder(context).setTitle("Go To Video")
                .setSingleChoiceItems(items, defaultIndex, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }

                }).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String text = items[selectedIndex];
                goToVideoText.setText(text);
                saveEventSelection();
            }
        }).setNegativeButton(context.getString(R.string.cancel), null).show();
        Logger.logError(Logger.getMethodName2());
    }

    private void showEventActionDialog(String name) {
        Logger.logDebug(Logger.getMethodName2());
        String[] items;
        // The "Video End" choice appears only when extraState.hasVideoEnd is set.
        if (drawerLeftItem.extraState.hasVideoEnd == true) {
            items = new String[] {"On", "Off", "Video End"};
        } else {
            items = new String[] {"On", "Off"};
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(name)) {
                defaultIndex = i;
                break;
            }
        }
        selectedIndex = defaultIndex;

        new AlertDialog.Builder(context).setTitle("EVENT ACTION")
                .setSingleChoiceItems(items, defaultIndex, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }

                }).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String text = items[selectedIndex];

                // Stores the chosen event in extraState first, then reloads the go-to texts for
                // that event from extraState.
                drawerLeftItem.extraState.eventAction = text;
                eventActionText.setText(text);
                updateGoToFields();
            }

        }).setNegativeButton(context.getString(R.string.cancel), null).show();
        Logger.logError(Logger.getMethodName2());
    }

    private void updateEventText() {
        Logger.logDebug(Logger.getMethodName2());
        // Copies the stored event name into the text view; updateGoToFields then reads it back
        // from there.
        String eventText = drawerLeftItem.extraState.eventAction;
        eventActionText.setText(eventText);
        updateGoToFields();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Fills both go-to texts for the event shown, turning null targets into "None". For the On
     * event the video target is disabled and grey. An event name that matches none of the three
     * leaves both texts "None" and the enabled state unchanged.
     */
    private void updateGoToFields() {
        Logger.logDebug(Logger.getMethodName2());
        String eventName = eventActionText.getText().toString();
        String goToVideo = null;
        String goToAudio = null;
        if (eventName.equals("On")) {
            goToVideo = drawerLeftItem.extraState.onVideo;
            goToAudio = drawerLeftItem.extraState.onAudio;
            goToVideoText.setEnabled(false);
            goToVideoText.setTextColor(Color.GRAY);
        } else if (eventName.equals("Off")) {
            goToVideo = drawerLeftItem.extraState.offVideo;
            goToAudio = drawerLeftItem.extraState.offAudio;
            goToVideoText.setEnabled(true);
            goToVideoText.setTextColor(Color.WHITE);
        } else if (eventName.equals("Video End")) {
            goToVideo = drawerLeftItem.extraState.endVideo;
            goToAudio = drawerLeftItem.extraState.endAudio;
            goToVideoText.setEnabled(true);
            goToVideoText.setTextColor(Color.WHITE);
        }
        goToVideoText.setText(goToVideo == null ? "None" : goToVideo);
        goToAudioText.setText(goToAudio == null ? "None" : goToAudio);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Reverses updateGoToFields: "None" becomes null, and the two texts go into the fields of the
     * event currently shown.
     */
    private void saveEventSelection() {
        Logger.logDebug(Logger.getMethodName2());
        String eventName = eventActionText.getText().toString();
        String goToVideo = goToVideoText.getText().toString();
        String goToAudio = goToAudioText.getText().toString();
        if (eventName.equals("On")) {

            drawerLeftItem.extraState.onVideo = goToVideo.equals("None") == true ? null : goToVideo;
            drawerLeftItem.extraState.onAudio = goToAudio.equals("None") == true ? null : goToAudio;

        } else if (eventName.equals("Off")) {

            drawerLeftItem.extraState.offVideo = goToVideo.equals("None") == true ? null : goToVideo;
            drawerLeftItem.extraState.offAudio = goToAudio.equals("None") == true ? null : goToAudio;
        } else if (eventName.equals("Video End")) {

            drawerLeftItem.extraState.endVideo = goToVideo.equals("None") == true ? null : goToVideo;
            drawerLeftItem.extraState.endAudio = goToAudio.equals("None") == true ? null : goToAudio;
        }

        // Publishes the item's extraState as the static MainActivity.camera1ExtraState so other
        // code can read the saved targets.
        MainActivity.camera1ExtraState = drawerLeftItem.extraState;

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Carries out the replace stored by updateSwitchState and then clears it; it returns at once
     * when nothing is pending.
     */
    public void applyReplaceInfo() {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "replaceInfo:" + replaceInfo);
        if (replaceInfo == null) {
            return; // no replace is pending
        }
        // For a PIP replace, video 2 gives up its PIP: it is refreshed and CAMERA2 is marked
        // inactive. For a switch replace, CAMERA2 is marked inactive only when it is live without
        // PIP.
        if (replaceInfo.pip) {
            if (drawerBottom.isVideo2PipChecked()) {
                drawerBottom.refreshVideo2();
                drawerLeft.updateSourceState(false, AudioLabels.CAMERA2);
            }
        } else if (!drawerBottom.isVideo2PipChecked() && drawerBottom.isVideo2Ready()) {
            drawerLeft.updateSourceState(false, AudioLabels.CAMERA2);
        }
        // All other left-drawer switches go off before this source takes over, in PIP or switch
        // mode depending on replaceInfo.pip.
        drawerLeft.setVideoSwitchOffAll(replaceInfo.pip);
        // The switch uses setCheckedNoEvent, and the PIP box uses setChecked, which does not fire
        // its click listener, so neither re-enters updateSwitchState.
        if (!replaceInfo.pip) {
            videoSwitch.setCheckedNoEvent(true);
        } else {
            pipCheckBox.setChecked(true);
        }
        // The stored z-order goes to both MainActivity calls, with the replace flag set to true.
        mainActivity.applyVideo1Pip(replaceInfo.zOrder, replaceInfo.pip, true);
        if (!replaceInfo.pip) {
            notifyVideoSwitch(replaceInfo.zOrder, replaceInfo.pip, true);
        }
        // For PIP, the bottom drawer's info for both videos is hidden with 4, and the floating
        // view is shown for positioning.
        if (replaceInfo.pip) {
            drawerBottom.setVideo2Info(4, null);
            drawerBottom.setVideoInfo(4, null);
        }
        if (replaceInfo.pip) {
            showPipView(0, drawerLeftItem.tagValue);
        }
        replaceInfo = null;
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * The index argument is not forwarded: applyVideo1Switch always receives 0. Geometry is pushed
     * to the camera only for a non-replace PIP under singleSourcePip.
     */
    private void notifyVideoSwitch(int index, boolean isPip, boolean isReplace) {
        Logger.logDebug(Logger.getMethodName2());
        if (isPip && !isReplace && AppConfig.singleSourcePip) {
            pushSettingsToCamera(LiveNodeManager.cameraSource);
        }
        mainActivity.applyVideo1Switch(0, isPip, isReplace);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Shows (0) or removes (any other value) the floating PIP view. On show, it creates the view
     * if needed or refreshes its background, then restores angle and flips from pipSettings. The
     * hashCode argument is only logged.
     */
    public void showPipView(int visibility, String hashCode) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "visibility:" + visibility);
        Logger.logDebugFormat(Logger.getMethodName2(), "hashCode:" + hashCode);
        // These graph values are read for the log line below and not used otherwise.
        double rotation = LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
        double x = LiveNodeManager.nodeGraph.getX(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
        double y = LiveNodeManager.nodeGraph.getY(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
        double width = LiveNodeManager.nodeGraph.getScaleX(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
        double height = LiveNodeManager.nodeGraph.getScaleY(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
        Logger.logDebugFormat(Logger.getMethodName2(), "VLiveComp.mIntCam r:%f, x:%f, y:%f, w:%f, h:%f",
                rotation, x, y, width, height);
        if (visibility == 0) {
            if (pipView == null) {
                Logger.logDebugFormat(Logger.getMethodName2(), "singleFingerView is null");
                int resId;
                // Chooses the SD background for "480p" and the HD background for any other
                // resolution text.
                if (((MainActivity) context).accountHelper.getResolution().equals("480p")) {
                    resId = R.drawable.pip_bg_sd_v1;
                } else {
                    resId = R.drawable.pip_bg_hd_v1;
                }
                Logger.logDebugFormat(Logger.getMethodName2(), "id:%s", resId == R.drawable.pip_bg_sd_v1 ? "SD" : "HD");
                Drawable drawable = context.getResources().getDrawable(resId);
                // The cast needs the drawable to be a bitmap resource, since its bitmap size sets
                // the view's size and start position.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                int viewWidth = ((MainActivity) context).mainLayout.getMainTextureView().getWidth();
                int viewHeight = ((MainActivity) context).mainLayout.getMainTextureView().getHeight();
                pipView = new SingleFingerRotateView(context);
                pipView.setImageDrawable(drawable);
                // Starts the view near the bottom-right of the texture view: with a width of 1920
                // and a bitmap 400 wide, mLeft is 1920 - 200 = 1720.
                pipView.setmTop(viewHeight - bitmap.getHeight() / 2);
                pipView.setmLeft(viewWidth - bitmap.getWidth() / 2);
                pipView.setImageWidth(bitmap.getWidth());
                pipView.setImageHeight(bitmap.getHeight());
                // Stores reference widths for SD and HD in a 3:4 ratio, with integer division.
                // With viewWidth 1080 and the SD background, the widths are SD 1080 and HD 1440;
                // with the HD background, they are SD 810 and HD 1080.
                MainActivity.pipWidthSd = resId == R.drawable.pip_bg_sd_v1 ? viewWidth : viewWidth * 3 / 4;
                MainActivity.pipWidthHd = resId != R.drawable.pip_bg_hd_v1 ? viewWidth * 4 / 3 : viewWidth;
                Logger.logDebugFormat(Logger.getMethodName2(), "MainActivity.width:%d,%d",
                        MainActivity.pipWidthSd, MainActivity.pipWidthHd);
                pipView.setPipBg(resId);
                // The camera source is the view's tag, which onTagSelected receives back.
                pipView.setTag(LiveNodeManager.cameraSource);
            } else {
                Logger.logDebugFormat(Logger.getMethodName2(), "singleFingerView is not null");
                updatePipBackground();
            }
            // Applies the same crossed flip pairing as applyRotation: flipHorizontal drives the
            // view's vertical source flip.
            pipView.setRotation((float) pipSettings.rotation);
            pipView.setSourceFlipVertically(pipSettings.flipHorizontal);
            pipView.setSourceFlipHorizontally(pipSettings.flipVertical);
        }
        if (pipView != null) {
            // Replaced on each call. When the view's tag is selected, it pushes the geometry to
            // the camera, starts it, marks video 1 switched on in the bottom drawer and removes
            // the view.
            pipView.setSingleFingerViewCallback(new SingleFingerRotateView.SingleFingerCallback() {
                @Override
                public void onTagSelected(Object tag) {
                    Logger.logDebug(Logger.getMethodName2());
                    Logger.logDebugFormat(Logger.getMethodName2(), "tag:" + tag);
                    pushSettingsToCamera(LiveNodeManager.cameraSource);
                    startCamera(true);
                    ((MainActivity) context).mainLayout.getDrawerBottom().setSwitchVideo1(true);
                    ((MainActivity) context).mainLayout.getDrawerBottom().setVideo1Checked(true, false);
                    setPipViewVisibility(4);
                    Logger.logError(Logger.getMethodName2());
                }
            });
        }
        setPipViewVisibility(visibility);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Swaps the floating view's background when the resolution setting changes between SD and HD.
     * It keeps the view's height and rescales its left offset between the two reference widths.
     */
    public void updatePipBackground() {
        Logger.logDebug(Logger.getMethodName2());
        if (pipView != null) {
            int resId;
            if (((MainActivity) context).accountHelper.getResolution().equals("480p")) {
                resId = R.drawable.pip_bg_sd_v1;
            } else {
                resId = R.drawable.pip_bg_hd_v1;
            }
            Logger.logDebugFormat(Logger.getMethodName2(), "id:%s", resId == R.drawable.pip_bg_sd_v1 ? "SD" : "HD");
            Drawable drawable = context.getResources().getDrawable(resId);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int pipBg = pipView.getPipBg();
            int viewTop = pipView.getViewTop();
            int viewLeft = pipView.getViewLeft();
            Logger.logDebugFormat(Logger.getMethodName2(), "id:%d, pipBg:%d", resId, pipBg);
            // keep the horizontal position proportional when switching between SD and HD backgrounds
            if (resId != pipBg) {
                if (resId == R.drawable.pip_bg_sd_v1) {
                    // Keeps the same fraction of the width. Going to SD with viewLeft 360, HD
                    // width 1440 and SD width 1080 gives a ratio of 0.25 and a new left of 270.
                    double ratio = viewLeft * 1.0 / MainActivity.pipWidthHd;
                    Logger.logDebugFormat(Logger.getMethodName2(), "ratio:%f", ratio);
                    viewLeft = (int) (MainActivity.pipWidthSd * ratio);
                } else {
                    double ratio = viewLeft * 1.0 / MainActivity.pipWidthSd;
                    Logger.logDebugFormat(Logger.getMethodName2(), "ratio:%f", ratio);
                    viewLeft = (int) (MainActivity.pipWidthHd * ratio);
                }
            }
            // The scale keeps the current on-screen height: a view 180 px high over a 360 px
            // bitmap gives 0.5, so a 640 px wide bitmap is drawn 320 wide.
            double scale = pipView.getViewHeight() * 1.0 / bitmap.getHeight();
            pipView.setImageBackgroundDrawable(drawable);
            pipView.setmTop(viewTop);
            pipView.setmLeft(viewLeft);
            pipView.setImageWidth(bitmap.getWidth() * scale);
            pipView.setImageHeight(bitmap.getHeight() * scale);
            pipView.setPipBg(resId);
            // Clears the view's flag so it lays itself out again with the new sizes.
            pipView.setHasSetParamsForView(false);
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Only 0, the value of View.VISIBLE, adds the view to the main texture layout; any other value
     * removes it. Callers here pass 0 or 4.
     */
    private void setPipViewVisibility(int visibility) {
        if (pipView != null) {
            if (visibility == 0) {
                ((MainActivity) context).mainLayout.getMainTextureViewLayout().addView(pipView);
            } else {
                ((MainActivity) context).mainLayout.getMainTextureViewLayout().removeView(pipView);
            }
        }
    }

    /**
     * Converts the floating view's on-screen rotation, position and size into pipSettings values
     * relative to the screen. It needs pipView to exist.
     */
    private void saveSettingsFromPip() {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "X:%f, ViewWidth:%d", pipView.getX(), pipView.getViewWidth());
        Logger.logDebugFormat(Logger.getMethodName2(), "Y:%f, ViewHeight:%d", pipView.getY(), pipView.getViewHeight());
        Logger.logDebugFormat(Logger.getMethodName2(), "ImageWidth:%f, Aspect:%f, Resolution_Width:%d",
                pipView.getImageWidth(), ((MainActivity) context).mainLayout.getWindowInfo().getPixelScale(),
                DisplayConstants.screenWidth);
        Logger.logDebugFormat(Logger.getMethodName2(), "ImageHeight:%f, Aspect:%f, Resolution_Height:%d",
                pipView.getImageHeight(), ((MainActivity) context).mainLayout.getWindowInfo().getPixelScale(),
                DisplayConstants.screenHeight);
        pipSettings.rotation = pipView.getRotation();
        // Position is normalized by mainLayout from the view's pixel offset and size.
        pipSettings.x = ((MainActivity) context).mainLayout.viewXToNormalized(pipView.getX(), pipView.getViewWidth());
        pipSettings.y = ((MainActivity) context).mainLayout.viewYToNormalized(pipView.getY(), pipView.getViewHeight());
        double widthAspect = ((MainActivity) context).mainLayout.getWindowInfo().getPixelScale();
        // Image size is divided by the pixel scale and then by the screen size: 960 px at scale
        // 1.5 on a 1280 screen gives 0.5. The height uses getWindowInfo2 from the activity, while
        // the width uses mainLayout's window info.
        pipSettings.width = pipView.getImageWidth() / widthAspect / (double) DisplayConstants.screenWidth;
        double heightAspect = ((MainActivity) context).getWindowInfo2().getPixelScale();
        pipSettings.height = pipView.getImageHeight() / heightAspect / (double) DisplayConstants.screenHeight;
        Logger.logDebugFormat(Logger.getMethodName2(), "vsp:" + pipSettings);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Activates the camera source in the graph's MAIN node and starts it on the calling thread;
     * exceptions are printed and swallowed. When asked, the floating view is removed through the
     * UI thread.
     */
    public void startCamera(boolean removePipView) {
        Logger.logDebug(Logger.getMethodName2());
        if (removePipView) {
            // The removal is posted with runOnUiThread from a new thread, so it happens after this
            // method returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logDebugFormat(Logger.getMethodName2(), "singleFingerView remove Video1");
                            setPipViewVisibility(4);
                        }
                    });
                }
            }).start();
        }
        try {
            LiveNodeManager.nodeGraph.setActive(LiveNodeManager.cameraSource, true, NodeGraph.MAIN);
            Logger.logDebugFormat(Logger.getMethodName2(), "VLiveComp.mIntCam.start();, isFacebook():%s",
                    ((MainActivity) context).isAccountAuthorized() ? "true" : "false");
            LiveNodeManager.cameraSource.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Shows the active format's size and aspect ratio. Nothing changes while cameraSource is null,
     * and both texts become empty when there is no active format.
     */
    public void updateVideoInfo() {
        Logger.logDebug(Logger.getMethodName2());
        if (LiveNodeManager.cameraSource != null) {
            VideoFormat format = LiveNodeManager.cameraSource.getActiveFormat();
            String size = format == null ? "" : String.format("%dx%d", format.width, format.height);
            String aspect;
            if (format != null) {
                // Cross-multiplying avoids division: 1280x720 gives 720*16 = 1280*9 = 11520, so
                // 16:9; 640x480 gives 480*4 = 640*3 = 1920, so 4:3. Any other size shows no ratio.
                if (format.height * 16 == format.width * 9) {
                    aspect = "16:9";
                } else if (format.height * 4 == format.width * 3) {
                    aspect = "4:3";
                } else {
                    aspect = "";
                }
            } else {
                aspect = "";
            }
            videoInfo1Text.setText(size);
            videoInfo2Text.setText(aspect);
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Resets every slider with a usable range to its default and sends that value to the camera.
     * The EffectSettings.hue entry is set to 0 beforehand and to its own default afterwards, but
     * only when white balance has a range.
     */
    private void restoreEffects() {
        Logger.logDebug(Logger.getMethodName2());
        EffectValue whiteBalance = EffectSettings.getEffectValue(EffectSettings.whiteBalance);
        boolean autoTurnedOff;
        // white balance auto is turned off while the defaults are applied
        if (whiteBalance.getMax() - whiteBalance.getMin() > 0) {
            applyEffect(0, EffectSettings.hue);
            EffectSettings.setEffectCurrent(EffectSettings.hue, 0);
            autoTurnedOff = true;
        } else {
            autoTurnedOff = false;
        }
        // Read after the hue entry may have been set to 0, so this is the stored default, not the
        // current value.
        int whiteBalanceAutoDef = EffectSettings.getEffectValue(EffectSettings.hue).getDefault();
        Logger.logDebugFormat(Logger.getMethodName2(), "whiteBalanceAutoDef:%d", whiteBalanceAutoDef);
        int[] seekBarIds = {R.id.verticalSeekBar1, R.id.verticalSeekBar2, R.id.verticalSeekBar3, R.id.verticalSeekBar4,
                R.id.verticalSeekBar5, R.id.verticalSeekBar6};
        // The loop relies on seekBarIds[i] and EffectSettings.effectIds[i] describing the same
        // effect, so both arrays must keep the same order and length.
        for (int i = 0; i < seekBarIds.length; i++) {
            int seekBarId = seekBarIds[i];
            int effectId = EffectSettings.effectIds[i];
            VerticalSeekBar bar = (VerticalSeekBar) findViewById(seekBarId);
            EffectValue value = EffectSettings.getEffectValue(effectId);
            Logger.logDebugFormat(Logger.getMethodName2(), "effectValue:" + value);
            // Effects whose max equals min are skipped. Progress counts from min, so a default of
            // 0 with min -10 sets progress 10.
            if (value.getMax() - value.getMin() > 0) {
                bar.setProgress(value.getDefault() - value.getMin());
                applyEffect(value.getDefault(), effectId);
            }
        }
        if (autoTurnedOff) {
            applyEffect(whiteBalanceAutoDef, EffectSettings.hue);
            EffectSettings.setEffectCurrent(EffectSettings.hue, whiteBalanceAutoDef);
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Gives each of the six sliders a listener that sends its value to the camera, and each icon a
     * toast with the effect's name. Slider ranges are set later by updateEffectSeekBars.
     */
    public void refreshEffectSeekBars() {
        Logger.logDebug(Logger.getMethodName2());
        int[] seekBarIds = {R.id.verticalSeekBar1, R.id.verticalSeekBar2, R.id.verticalSeekBar3, R.id.verticalSeekBar4,
                R.id.verticalSeekBar5, R.id.verticalSeekBar6};
        int[] iconIds = {R.id.imageViewEffect1, R.id.imageViewEffect2, R.id.imageViewEffect3, R.id.imageViewEffect4,
                R.id.imageViewEffect5, R.id.imageViewEffect6};
        for (int i = 0; i < seekBarIds.length; i++) {
            int seekBarId = seekBarIds[i];
            // Final so the listener and icon handler can capture it for this slider.
            final int effectId = EffectSettings.effectIds[i];
            ((VerticalSeekBar) findViewById(seekBarId)).setProgressListener(new EffectPredicate() {
                @Override
                public boolean isValid(int progress, int state) {
                    boolean apply;
                    // manual white balance needs auto white balance to be off first
                    if (effectId == EffectSettings.whiteBalance
                            && EffectSettings.getEffectValue(EffectSettings.hue).getCurrent() == 1) {
                        showWhiteBalanceDialog();
                        apply = false;
                    } else {
                        apply = true;
                    }
                    // Sends only when state is 1, shifting progress back by min: progress 15 with
                    // min -10 sends 5.
                    if (apply && state == 1) {
                        EffectValue value = EffectSettings.getEffectValue(effectId);
                        applyEffect(progress + value.getMin(), effectId);
                    }
                    // Always true, so the slider's own state is never blocked here, even when the
                    // value is not sent.
                    return true;
                }
            }, effectId);
            ((ImageView) findViewById(iconIds[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = getResources().getString(EffectSettings.getEffectStringRes(effectId));
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Asks to turn off the hue-entry setting before a manual white balance change is sent. The
     * dialog is built once and shown again on later calls; it cannot be cancelled, only answered.
     */
    private void showWhiteBalanceDialog() {
        Logger.logDebug(Logger.getMethodName2());
        if (whiteBalanceDialog == null) {
            whiteBalanceDialog = new AlertDialog.Builder(context).setMessage(R.string.white_balance_auto_change)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.logDebug(Logger.getMethodName2());
                            // Yes sets the hue entry to 0, then sends the stored current white
                            // balance, since the slider move that opened the dialog was not sent.
                            applyEffect(0, EffectSettings.hue);
                            EffectSettings.setEffectCurrent(EffectSettings.hue, 0);
                            EffectValue whiteBalance = EffectSettings.getEffectValue(EffectSettings.whiteBalance);
                            applyEffect(whiteBalance.getCurrent(), EffectSettings.whiteBalance);
                            Logger.logError(Logger.getMethodName2());
                        }
                    }).setNegativeButton(android.R.string.no, null).setCancelable(false).show();
        } else {
            whiteBalanceDialog.show();
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Sends one effect value to the camera node on the effect thread and saves it through
     * EffectSettings only when the request returns a non-negative result. The call returns before
     * the request runs.
     */
    private void applyEffect(final int value, final int effectId) {
        Logger.logDebug(Logger.getMethodName2());
        effectExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The value is split into low and high bytes: 300 gives 0x2C then 0x01. Only the
                // low 16 bits are sent.
                int[] command = {33, 1, effectId, EffectSettings.getWIndex(), value & 0xff, value >> 8 & 0xff};
                Logger.logDebugFormat(Logger.getMethodName2(), "%d %02X %02X %02X %02X %02X %02X",
                        value, command[0], command[1], command[2], command[3], command[4], command[5]);
                // The second argument is 1 for the hue entry and 2 for every other effect.
                int ret = LiveNodeManager.cameraNode.sendControlRequest(command,
                        2 - (effectId == EffectSettings.hue ? 1 : 0));
                Logger.logDebugFormat(Logger.getMethodName2(), "%d %02X %02X %02X %02X %02X %02X",
                        value, command[0], command[1], command[2], command[3], command[4], command[5]);
                Logger.logDebugFormat(Logger.getMethodName2(), "ret:%d", ret);
                if (ret >= 0) {
                    EffectSettings.saveEffect(context, effectId, value);
                }
            }
        });
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * On the UI thread, sets each slider's range and position from EffectSettings, hides effects
     * with no range, and re-sends current values to the camera. The effect panel's weight sum is
     * then updated to match the visible sliders.
     */
    public void updateEffectSeekBars() {
        Logger.logDebug(Logger.getMethodName2());
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EffectValue whiteBalance = EffectSettings.getEffectValue(EffectSettings.whiteBalance);
                int whiteBalanceCur;
                // When white balance has a range, the hue entry's current value is sent first and
                // kept, so the loop can skip manual white balance while it is non-zero.
                if (whiteBalance.getMax() - whiteBalance.getMin() > 0) {
                    int autoId = EffectSettings.hue;
                    whiteBalanceCur = EffectSettings.getEffectValue(autoId).getCurrent();
                    applyEffect(whiteBalanceCur, autoId);
                } else {
                    whiteBalanceCur = 0;
                }
                int[] seekBarIds = {R.id.verticalSeekBar1, R.id.verticalSeekBar2, R.id.verticalSeekBar3,
                        R.id.verticalSeekBar4, R.id.verticalSeekBar5, R.id.verticalSeekBar6};
                int[] seekBarLayoutIds = {R.id.relativeLayoutSeekBar1, R.id.relativeLayoutSeekBar2,
                        R.id.relativeLayoutSeekBar3, R.id.relativeLayoutSeekBar4, R.id.relativeLayoutSeekBar5,
                        R.id.relativeLayoutSeekBar6};
                // Starts at 1 and adds one per visible slider, so four visible sliders give a
                // weight sum of 5.
                int weightSum = 1;
                for (int i = 0; i < seekBarIds.length; i++) {
                    int effectId = EffectSettings.effectIds[i];
                    int seekBarId = seekBarIds[i];
                    VerticalSeekBar bar = (VerticalSeekBar) findViewById(seekBarId);
                    EffectValue value = EffectSettings.getEffectValue(effectId);
                    // Slider positions count from min: min -10, max 10 and current 3 give max 20
                    // and progress 13.
                    bar.setMax(value.getMax() - value.getMin());
                    bar.setProgress(value.getCurrent() - value.getMin());
                    int layoutId = seekBarLayoutIds[i];
                    RelativeLayout layout = (RelativeLayout) findViewById(layoutId);
                    layout.setVisibility(value.getMax() - value.getMin() > 0 ? View.VISIBLE : View.GONE);
                    weightSum += layout.getVisibility() == View.VISIBLE ? 1 : 0;
                    Logger.logDebugFormat(Logger.getMethodName2(), "effectValue %d %d %d (%d), whiteBalanceAutoCur:%d",
                            value.getCurrent(), value.getMin(), value.getMax(), bar.getProgress(), whiteBalanceCur);
                    // Visible effects are re-sent, except white balance while the hue entry's
                    // current value is non-zero.
                    if (layout.getVisibility() == View.VISIBLE
                            && (effectId != EffectSettings.whiteBalance
                            || effectId == EffectSettings.whiteBalance && whiteBalanceCur == 0)) {
                        applyEffect(value.getCurrent(), effectId);
                    }
                }
                effectMenuLayout.setWeightSum(weightSum);
            }
        });
        Logger.logError(Logger.getMethodName2());
    }

    public void initEffects() {
        Logger.logDebug(Logger.getMethodName2());
        // Loads the effect values with true, then fills the sliders from them and pushes them to
        // the camera.
        EffectSettings.initEffects(true);
        updateEffectSeekBars();
        Logger.logError(Logger.getMethodName2());
    }

    public void release() {

    }
}
