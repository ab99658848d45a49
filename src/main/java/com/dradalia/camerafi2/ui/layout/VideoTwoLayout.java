/*
 * Builds and drives the control panel for a second video source: a live switch, a
 * picture-in-picture checkbox, rotation and flip buttons, six effect sliders and event-action
 * pickers, all inflated from one layout and routed through a single click handler. Toggling the
 * switch or the checkbox goes through applyPipState, which counts active and PIP sources across
 * the drawers, then either calls MainActivity directly or leaves a ReplaceInfo in pendingInfo for
 * applyReplaceInfo to apply later. Overlay geometry lives in the draggable SingleFingerRotateView
 * and is copied into the static pipParams, then pushed to LiveNodeManager's node graph. Effect
 * changes are queued on one background executor, which sends them to the camera node in order.
 */
package com.dradalia.camerafi2.ui.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import unnamed.LiveNodeManager;
import unnamed.DrawerLeftItem;
import unnamed.EffectPredicate;
import unnamed.EffectSettings;
import unnamed.EffectValue;
import unnamed.EventActionDispatcher;
import unnamed.Logger;
import unnamed.BaseEncoder;
import unnamed.NodeGraph;
import unnamed.PipSettings;
import unnamed.DisplayConstants;
import unnamed.ReplaceInfo;
import unnamed.SingleFingerRotateView;
import unnamed.VideoFormat;

public class VideoTwoLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Held as both a plain Context and a MainActivity; the constructors cast the same object, so
	 * this view must be created with a MainActivity context or construction fails with
	 * ClassCastException.
	 */
	protected Context context = null;
	protected MainActivity mainActivity = null;

	private TextView videoTextView, coupleAudioTextView;
	private SwitchButton videoSwitch;
	private RelativeLayout pipCheckBoxLayout;
	private CheckBox pipCheckBox;
	private ImageView rotateLeftButton, rotateRightButton, verticalFlipButton, horizontalFlipButton, rotateResetButton, rotationButton, effectButton, rotationExitButton, effectExitButton;
	private TextView videoInfo1Text, videoInfo2Text;
	private LinearLayout rotationLayout, optionsLayout, effectLayout;

	private TextView eventActionText, gotoVideoText, gotoAudioText;
	private LinearLayout menuEffectLayout;

	/**
	 * Static, so every instance shares one set of overlay geometry; the reset button replaces the
	 * object rather than clearing its fields.
	 */
	public static PipSettings pipParams = new PipSettings();

	public static boolean isPipActive = false;

	private DrawerLeftItem drawerLeftItem;

	private DrawerLeft drawerLeft;
	private DrawerBottom drawerBottom;

	private ImageView resetImage;

	/**
	 * Created lazily by showPipView on the first VISIBLE request and then reused; several methods
	 * dereference it without a null check, so they depend on showPipView having run first.
	 */
	private SingleFingerRotateView singleFingerView;

	/**
	 * One static worker thread for all instances, so effect commands reach the camera node in the
	 * order sendEffectCommand queued them and never run at the same time.
	 */
	private static final ExecutorService effectExecutor = Executors.newSingleThreadExecutor();

	public VideoTwoLayout(Context context) {
		super(context);
		this.context = context;
		this.mainActivity = ((MainActivity) context);

		// Every constructor does the same wiring, so views inflate from layout_video2 whichever
		// path Android uses.
		initViews(context);
	}

	public VideoTwoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.logDebug(Logger.getMethodName());
		this.context = context;
		this.mainActivity = ((MainActivity) context);

		initViews(context);
		Logger.logError(Logger.getMethodName());
	}

	public VideoTwoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Logger.logDebug(Logger.getMethodName());
		this.context = context;
		this.mainActivity = ((MainActivity) context);

		initViews(context);
		Logger.logError(Logger.getMethodName());
	}

	public void initViews(Context context) {
		Logger.logDebug(Logger.getMethodName());
		// Inflates with attachToRoot true, so this LinearLayout becomes the parent and the
		// findViewById calls below search its own children.
		LayoutInflater.from(context).inflate(R.layout.layout_video2, this, true);

		videoTextView = (TextView) findViewById(R.id.videoText);
		coupleAudioTextView = (TextView) findViewById(R.id.coupleAudioText);
		coupleAudioTextView.setText(AudioLabels.LINK_IN);
		videoSwitch = (SwitchButton) findViewById(R.id.videoSwitch);
		videoSwitch.setThumbDrawableRes(R.drawable.switch_thumb);
		// Shrinks the switch thumb to 90% of its current size, truncated to int; for example a 40
		// by 30 thumb becomes 36 by 27.
		videoSwitch.setThumbSize((int) (0.9*videoSwitch.getThumbWidth()), (int) (0.9*videoSwitch.getThumbHeight()));
		videoSwitch.setBackColorRes(R.color.custom_track_color);
		videoSwitch.setThumbRangeRatio(2.0f);
		// The switch reports through a checked-change listener, while the PIP checkbox below uses
		// a click listener. So setChecked on the checkbox from code does not re-enter
		// applyPipState, and setCheckedNoEvent is used for the switch for the same reason.
		videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				applyPipState(isChecked, true);
			}
		});
		pipCheckBoxLayout = (RelativeLayout) findViewById(R.id.CheckBoxPipLayout);
		pipCheckBoxLayout.setOnClickListener(this);
		pipCheckBox = (CheckBox) findViewById(R.id.CheckBoxPip2);
		pipCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a click the checkbox has already toggled, so isChecked gives the new state
				// that the user asked for.
				boolean isChecking = pipCheckBox.isChecked();
				applyPipState(isChecking, false);
			}
		});
		rotateLeftButton = (ImageView) findViewById(R.id.rotation_btn_left);
		rotateRightButton = (ImageView) findViewById(R.id.rotation_btn_right);
		verticalFlipButton = (ImageView) findViewById(R.id.rotation_btn_vertical);
		horizontalFlipButton = (ImageView) findViewById(R.id.rotation_btn_horizontal);
		rotateResetButton = (ImageView) findViewById(R.id.rotation_btn_reset);
		rotationButton = (ImageView) findViewById(R.id.rotation_btn);
		effectButton = (ImageView) findViewById(R.id.effect_btn);
		rotationExitButton = (ImageView) findViewById(R.id.rotation_btn_exit);
		effectExitButton = (ImageView) findViewById(R.id.effect_btn_exit);

		videoInfo1Text = (TextView) findViewById(R.id.videoInfo1);
		videoInfo2Text = (TextView) findViewById(R.id.videoInfo2);

		rotationLayout = (LinearLayout) findViewById(R.id.rotationLinearLayout);
		// The panel opens showing the options row; the rotation row appears only after the
		// rotation button is tapped.
		rotationLayout.setVisibility(View.GONE);
		optionsLayout = (LinearLayout) findViewById(R.id.optionsLinearLayout);
		effectLayout = (LinearLayout) findViewById(R.id.effectLinearLayout);

		rotateLeftButton.setOnClickListener(this);
		rotateRightButton.setOnClickListener(this);
		verticalFlipButton.setOnClickListener(this);
		horizontalFlipButton.setOnClickListener(this);
		rotateResetButton.setOnClickListener(this);
		rotationButton.setOnClickListener(this);
		effectButton.setOnClickListener(this);
		rotationExitButton.setOnClickListener(this);
		effectExitButton.setOnClickListener(this);

		eventActionText = (TextView) findViewById(R.id.textViewEventAction);
		eventActionText.setOnClickListener(this);
		gotoVideoText = (TextView) findViewById(R.id.textViewGoToVideo);
		gotoVideoText.setOnClickListener(this);
		gotoAudioText = (TextView) findViewById(R.id.textViewGoToAudio);
		gotoAudioText.setOnClickListener(this);

		menuEffectLayout = (LinearLayout) findViewById(R.id.linearLayoutMenuEffect);

		resetImage = (ImageView) findViewById(R.id.imageViewReset);
		resetImage.setOnClickListener(this);

		LinearLayout eventActionLayout = (LinearLayout) findViewById(R.id.linearLayoutEventAction);
		eventActionLayout.setVisibility(AppConfig.singleSourcePip ? View.VISIBLE : View.GONE);
		eventActionLayout.setVisibility(AppConfig.showEventAction ?  View.VISIBLE : View.GONE);

		// Slider listeners are attached before loadEffects fills the sliders with stored values.
		setupEffectSeekBars();
		loadEffects();

		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Reads the overlay's current geometry into pipParams first, through saveViewState, and then
	 * writes rotation, position, scale and flips to the given node on the MAIN graph. It therefore
	 * needs singleFingerView to exist.
	 */
	public void applyVideoParams(BaseEncoder videoNode) {
		Logger.logDebug(Logger.getMethodName());
		saveViewState();
		LiveNodeManager.nodeGraph.setRotation(videoNode, pipParams.rotation, NodeGraph.MAIN);
		LiveNodeManager.nodeGraph.setPosX(videoNode, pipParams.x, NodeGraph.MAIN);
		LiveNodeManager.nodeGraph.setPosY(videoNode, pipParams.y, NodeGraph.MAIN);
		LiveNodeManager.nodeGraph.setScaleX(videoNode, pipParams.width, NodeGraph.MAIN);
		LiveNodeManager.nodeGraph.setScaleY(videoNode, pipParams.height, NodeGraph.MAIN);
		LiveNodeManager.nodeGraph.setFlipVertical(videoNode, pipParams.flipVertical, NodeGraph.MAIN);
		LiveNodeManager.nodeGraph.setFlipHorizontal(videoNode, pipParams.flipHorizontal, NodeGraph.MAIN);
		Logger.logError(Logger.getMethodName());
	}

	public void setDrawerLeft(DrawerLeft dl) {
		Logger.logDebug(Logger.getMethodName());
		drawerLeft = dl;
		Logger.logError(Logger.getMethodName());
	}

	public void setDrawerBottom(DrawerBottom db) {
		Logger.logDebug(Logger.getMethodName());
		drawerBottom = db;
		Logger.logError(Logger.getMethodName());
	}

	@Override
	public void onClick(View v) {
		Logger.logDebug(Logger.getMethodName());
		isPipChecked();
		videoSwitch.isChecked();
		// Rotation and flip buttons change the camera node first, then pipParams, then mirror the
		// same change on the overlay through applyRotation, so the three stay in step.
		switch(v.getId()) {
			case R.id.rotation_btn_right:
				// Java's % keeps the sign of the dividend: 270 + 90 gives 0, while 0 - 90 in the
				// left case gives -90 rather than 270.
				double rotationR = (LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.cameraNode, -1, NodeGraph.MAIN) + 90) % 360;
				LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraNode, rotationR, NodeGraph.MAIN);
				VideoTwoLayout.pipParams.rotation = rotationR;
				applyRotation(v.getId(), singleFingerView);
				break;
			case R.id.rotation_btn_left:
				double rotationL = (LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.cameraNode, -1, NodeGraph.MAIN) - 90) % 360;
				LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraNode, rotationL, NodeGraph.MAIN);
				VideoTwoLayout.pipParams.rotation = rotationL;
				applyRotation(v.getId(), singleFingerView);
				break;
			case R.id.rotation_btn_vertical:
				// The vertical button toggles the node's horizontal flip, read through getFlipX;
				// applyRotation toggles the overlay's horizontal flip for the same id, so node and
				// overlay agree.
				boolean fV = !LiveNodeManager.nodeGraph.getFlipX(LiveNodeManager.cameraNode, -1, NodeGraph.MAIN);
				LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraNode, fV, NodeGraph.MAIN);
				VideoTwoLayout.pipParams.flipHorizontal = fV;
				applyRotation(v.getId(), singleFingerView);
				break;
			case R.id.rotation_btn_horizontal:
				// Likewise the horizontal button toggles the vertical flip, read through getFlipY.
				boolean fH = !LiveNodeManager.nodeGraph.getFlipY(LiveNodeManager.cameraNode, -1, NodeGraph.MAIN);
				LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraNode, fH, NodeGraph.MAIN);
				VideoTwoLayout.pipParams.flipVertical = fH;
				applyRotation(v.getId(), singleFingerView);
				break;
			case R.id.rotation_btn_reset:
				LiveNodeManager.nodeGraph.setRotation(LiveNodeManager.cameraNode, 0d, NodeGraph.MAIN);
				LiveNodeManager.nodeGraph.setFlipVertical(LiveNodeManager.cameraNode, false, NodeGraph.MAIN);
				LiveNodeManager.nodeGraph.setFlipHorizontal(LiveNodeManager.cameraNode, false, NodeGraph.MAIN);
				// A fresh PipSettings replaces the shared geometry, so position and scale are
				// reset along with rotation and flips.
				pipParams = new PipSettings();
				applyRotation(v.getId(), singleFingerView);
				break;
			case R.id.rotation_btn:
				optionsLayout.setVisibility(View.GONE);
				rotationLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.rotation_btn_exit:
				optionsLayout.setVisibility(View.VISIBLE);
				rotationLayout.setVisibility(View.GONE);
				break;
			// While the switch is on, a tap on the checkbox's surrounding layout only shows a
			// toast; the PIP state is not changed here.
			case R.id.CheckBoxPipLayout:
				if(videoSwitch.isChecked()) {
					((MainActivity) context).showToast(context, context.getString(R.string.can_control_PIP_function_only_when_the_switch_is_turned_off));
				}
				break;
			case R.id.effect_btn:
				optionsLayout.setVisibility(View.GONE);
				effectLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.effect_btn_exit:
				optionsLayout.setVisibility(View.VISIBLE);
				effectLayout.setVisibility(View.GONE);
				break;
			case R.id.imageViewReset:
				restoreEffects();
				break;
			case R.id.textViewEventAction:
				showEventActionDialog(eventActionText.getText().toString());
				break;
			case R.id.textViewGoToVideo:
				showVideoDialog(gotoVideoText.getText().toString());
				break;
			case R.id.textViewGoToAudio:
				showAudioDialog(gotoAudioText.getText().toString());
				break;
		}
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Repeats the button's change on the overlay only when it exists; with no overlay the node and
	 * pipParams still carry the change. Left and right use the same signed remainder as the node,
	 * so the two rotations stay equal.
	 */
	private void applyRotation(int viewId, SingleFingerRotateView singleFinger) {
		Logger.logDebug(Logger.getMethodName());
		if (singleFinger != null) {
			switch (viewId) {
				case R.id.rotation_btn_left:
					singleFinger.setRotation((singleFinger.getRotation() - 90) % 360);
					break;
				case R.id.rotation_btn_right:
					singleFinger.setRotation((singleFinger.getRotation() + 90) % 360);
					break;
				case R.id.rotation_btn_vertical:
					singleFinger.setSourceFlipHorizontally(!singleFinger.getSourceFlipHorizontally());
					break;
				case R.id.rotation_btn_horizontal:
					singleFinger.setSourceFlipVertically(!singleFinger.getSourceFlipVertically());
					break;
				case R.id.rotation_btn_reset:
					singleFinger.setRotation(0);
					singleFinger.setSourceFlipVertically(false);
					singleFinger.setSourceFlipHorizontally(false);
					break;
				default:
					break;
			}
		}
		Logger.logError(Logger.getMethodName());
	}

	public boolean isPipChecked() {
		Logger.logDebug("Video2 " + Logger.getMethodName());
		Logger.logError("Video2 " + Logger.getMethodName());
		return pipCheckBox.isChecked();
	}

	public boolean isVideoSwitchChecked() {
		Logger.logDebug("Video2 " + Logger.getMethodName());
		Logger.logError("Video2 " + Logger.getMethodName());
		return videoSwitch.isChecked();
	}

	/**
	 * Sets the switch without firing its listener and locks the PIP checkbox while the switch is
	 * on, so PIP can only be changed with the source off.
	 */
	public void setSwitch(boolean check) {
		Logger.logDebug("Video1 " + Logger.getMethodName());
		videoSwitch.setCheckedNoEvent(check);
		pipCheckBox.setClickable(!check);
		Logger.logError("Video1 " + Logger.getMethodName());
	}

	public void setTextVideo(String text) {
		Logger.logDebug(Logger.getMethodName());
		videoTextView.setText(text);
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Clears the checkbox and the activity-wide pip2Active flag together; setChecked does not
	 * reach applyPipState because the checkbox listens for clicks only.
	 */
	public void resetPip() {
		Logger.logDebug("Video2 " + Logger.getMethodName());
		pipCheckBox.setChecked(false);
		MainActivity.pip2Active = false;
		Logger.logError("Video2 " + Logger.getMethodName());
	}

	public void setPip(boolean check) {
		Logger.logDebug("Video2 " + Logger.getMethodName());
		pipCheckBox.setChecked(check);
		Logger.logError("Video2 " + Logger.getMethodName());
	}

	/**
	 * Must be called before the switch or the checkbox is used, since applyPipState returns early
	 * and the dialogs read drawerLeftItem.extraState.
	 */
	public void setDrawerLeftItem(DrawerLeftItem drawerLeftItem) {
		Logger.logDebug(Logger.getMethodName());
		this.drawerLeftItem = drawerLeftItem;

		updateEventActionText();
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * The label shows the stored action, then the target labels are refreshed for that action.
	 */
	private void updateEventActionText() {
		Logger.logDebug(Logger.getMethodName());
		String text = drawerLeftItem.extraState.eventAction;

		eventActionText.setText(text);

		updateTargetTexts();

		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Picks the stored video and audio targets that belong to the action shown. "On" greys out and
	 * disables the video target, while "Off" and "Video End" enable it. Any other label leaves
	 * both targets null and the enabled state as it was. A null target is shown as "None".
	 */
	private void updateTargetTexts() {
		Logger.logDebug(Logger.getMethodName());
		String currentAction = eventActionText.getText().toString();

		String onVideo = null, onAudio = null;
		if(currentAction.equals("On")) {
			onVideo = drawerLeftItem.extraState.onVideo;
			onAudio = drawerLeftItem.extraState.onAudio;
			gotoVideoText.setEnabled(false);
			gotoVideoText.setTextColor(Color.GRAY);
		}
		else if(currentAction.equals("Off")) {
			onVideo = drawerLeftItem.extraState.offVideo;
			onAudio = drawerLeftItem.extraState.offAudio;
			gotoVideoText.setEnabled(true);
			gotoVideoText.setTextColor(Color.WHITE);
		}
		else if(currentAction.equals("Video End")) {
			onVideo = drawerLeftItem.extraState.endVideo;
			onAudio = drawerLeftItem.extraState.endAudio;
			gotoVideoText.setEnabled(true);
			gotoVideoText.setTextColor(Color.WHITE);
		}

		if(onVideo == null) {
			onVideo = "None";
		}
		gotoVideoText.setText(onVideo);
		if(onAudio == null) {
			onAudio = "None";
		}
		gotoAudioText.setText(onAudio);
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Shared by all three pick dialogs; the OK handler reads selectedIndex when it fires, so only
	 * one dialog should be open at a time.
	 */
	private int selectedIndex;
	private int defaultIndex;
	private AlertDialog alertDialog;
	private void showEventActionDialog(String oldValue) {
		Logger.logDebug(Logger.getMethodName());
		String[] names;
		// "Video End" is offered only when the item reports hasVideoEnd.
		if(drawerLeftItem.extraState.hasVideoEnd) {
			names = new String[3];
			names[0] = "On";
			names[1] = "Off";
			names[2] = "Video End";
		}
		else {
			names = new String[2];
			names[0] = "On";
			names[1] = "Off";
		}
		for(int i = 0; i < names.length; i++) {
			if(names[i].equals(oldValue)) {
				this.defaultIndex = i;
				break;
			}

		}

		this.selectedIndex = this.defaultIndex;
		final String[] newNames = names;
		new AlertDialog.Builder(context)
				.setTitle("EVENT ACTION")
				.setSingleChoiceItems(names, this.defaultIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedIndex = which;
					}
				})
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saves the new action into extraState and then reloads the target labels,
						// so they switch to the stored targets for the new action.
						String newValue = newNames[selectedIndex];
						drawerLeftItem.extraState.eventAction = newValue;
						eventActionText.setText(newValue);

						updateTargetTexts();
					}
				})
				.setNegativeButton(context.getString(R.string.cancel), null)
				.show();

		Logger.logError(Logger.getMethodName());
	}

	private void showVideoDialog(String oldValue) {
		Logger.logDebug(Logger.getMethodName());
		String[] names;
		String currentAction = eventActionText.getText().toString();
		// For "Off", the list leaves out the entry for this item's own nameKey; the PIP checkbox
		// state is passed on to both list builders.
		if(currentAction.equals("Off")) {
			names = drawerLeft.getNameListExcluding(drawerLeftItem.nameKey, this.isPipChecked());
		}
		else {
			names = drawerLeft.getNameList(this.isPipChecked());
		}
		// Both indices start at 0, so if the current label is not in the list the first entry is
		// preselected.
		this.selectedIndex = 0;
		this.defaultIndex = 0;
		for(int i = 0; i < names.length; i++) {
			if(names[i].equals(oldValue)) {
				this.defaultIndex = i;
				break;
			}

		}
		this.selectedIndex = this.defaultIndex;
		final String[] newNames = names;
		new AlertDialog.Builder(context)
				.setTitle("Go To Video")
				.setSingleChoiceItems(names, this.defaultIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedIndex = which;
					}
				})
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newValue = newNames[selectedIndex];
						gotoVideoText.setText(newValue);

						// saveTargets reads both target labels back, so the audio target is saved
						// again unchanged along with the new video target.
						saveTargets();
					}
				})
				.setNegativeButton(context.getString(R.string.cancel), null)
				.show();

		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Inverse of updateTargetTexts: writes the two labels into the extraState fields for the
	 * current action, turning "None" back into null. It then publishes the same extraState object
	 * as MainActivity.camera2ExtraState.
	 */
	private void saveTargets() {
		Logger.logDebug(Logger.getMethodName());
		String currentAction = eventActionText.getText().toString();
		String newOnVideo = gotoVideoText.getText().toString();
		String newOnAudio = gotoAudioText.getText().toString();
		if(currentAction.equals("On")) {
			drawerLeftItem.extraState.onVideo = newOnVideo.equals("None") ? null : newOnVideo;
			drawerLeftItem.extraState.onAudio = newOnAudio.equals("None") ? null : newOnAudio;
		}
		else if(currentAction.equals("Off")) {
			drawerLeftItem.extraState.offVideo = newOnVideo.equals("None") ? null : newOnVideo;
			drawerLeftItem.extraState.offAudio = newOnAudio.equals("None") ? null : newOnAudio;
		}
		else if(currentAction.equals("Video End")) {
			drawerLeftItem.extraState.endVideo = newOnVideo.equals("None") ? null : newOnVideo;
			drawerLeftItem.extraState.endAudio = newOnAudio.equals("None") ? null : newOnAudio;
		}
		MainActivity.camera2ExtraState = drawerLeftItem.extraState;
		Logger.logError(Logger.getMethodName());
	}

	private void showAudioDialog(String oldValue) {
		Logger.logDebug(Logger.getMethodName());
		// Unlike the video list, the audio list does not depend on the action or the PIP state.
		String[] names = drawerLeft.getName1List_Audio();
		this.selectedIndex = 0;
		this.defaultIndex = 0;
		for(int i = 0; i < names.length; i++) {
			if(names[i].equals(oldValue)) {
				this.defaultIndex = i;
				break;
			}

		}
		this.selectedIndex = this.defaultIndex;
		final String[] newNames = names;
		new AlertDialog.Builder(context)
				.setTitle("Go To Audio")
				.setSingleChoiceItems(names, this.defaultIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedIndex = which;
					}
				})
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newValue = newNames[selectedIndex];
						gotoAudioText.setText(newValue);

						saveTargets();
					}
				})
				.setNegativeButton(context.getString(R.string.cancel), null)
				.show();

		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Set by applyPipState and refreshPipSources when a change has to wait, for example behind a
	 * retry prompt or a resetVideo2 call; applyReplaceInfo consumes it and clears it.
	 */
	private ReplaceInfo pendingInfo;

	/**
	 * Applies the deferred change once. If PIP was requested, first source one is refreshed when
	 * its own PIP is on; without PIP, source one is marked inactive when it is ready and not in
	 * PIP. Then every other video switch is updated, this panel's control is checked without
	 * events, and the activity applies Video2 PIP with the stored zOrder.
	 */
	public void applyReplaceInfo() {
		Logger.logDebug(Logger.getMethodName());
		Logger.logDebugFormat(Logger.getMethodName(),"replaceInfo:" + pendingInfo);
		if (pendingInfo == null) {
			return; // no replace is pending
		}

		if(pendingInfo.pip) {
			if(drawerBottom.isVideo1PipChecked()) {
				drawerBottom.refreshVideo1();
				drawerLeft.updateSourceState(false, AudioLabels.CAMERA1);
			}
		}
		else {
			if(!drawerBottom.isVideo1PipChecked() && drawerBottom.isVideo1Ready()) {
				drawerLeft.updateSourceState(false, AudioLabels.CAMERA1);
			}
		}
		// The same pip flag is passed as the "switch off" value for the other sources, so a PIP
		// request turns them off and a full-screen request keeps them on.
		boolean isVSwitchOff = pendingInfo.pip;
		drawerLeft.setVideoSwitchOffAll(isVSwitchOff);
		if(!pendingInfo.pip) {
			videoSwitch.setCheckedNoEvent(true);
		} else {
			// setChecked on the checkbox fires no click, so this does not loop back into
			// applyPipState.
			pipCheckBox.setChecked(true);
		}
		mainActivity.applyVideo2Pip(pendingInfo.zOrder, pendingInfo.pip, true);
		if(!pendingInfo.pip) {
			onPipStopped(pendingInfo.zOrder, pendingInfo.pip, true);
		}
		// In PIP mode the info overlays of both bottom-drawer video entries are hidden and the
		// draggable PIP view is shown.
		if(pendingInfo.pip) {
			drawerBottom.setVideo1Info(View.INVISIBLE, null);

			drawerBottom.setVideoInfo(View.INVISIBLE, null);
		}
		if (pendingInfo.pip) {
			showPipView(View.VISIBLE, drawerLeftItem.tagValue);
		}
		// Cleared at the end so a second call does nothing until a new pending change is stored.
		pendingInfo = null;
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Counts sources in three ways. Switch-on counts active drawer sources plus CAMERA1 when it is
	 * active. PIP-on counts drawer PIP sources plus video one's checkbox. Both counts sources that
	 * are PIP and active, with video one added only when it is also ready. For example, PIP 0 and
	 * switch 1 stores a pending ReplaceInfo and resets Video2. Combinations not listed below, such
	 * as two PIP sources, change nothing.
	 */
	public void refreshPipSources() {
		Logger.logDebug(Logger.getMethodName());
		int countAllVideoSourceSwitchOn = 0;
		int countAllVideoSourcePIPOn = 0;


		countAllVideoSourceSwitchOn += drawerLeft.countActiveVideoSources();
		boolean isFile = drawerLeft.isSourceActive(AudioLabels.CAMERA1);
		if(isFile) {
			countAllVideoSourceSwitchOn++;
		}
		countAllVideoSourcePIPOn += drawerLeft.countVideoPipOn();
		if(drawerBottom.isVideo1PipChecked()) {
			countAllVideoSourcePIPOn++;
		}
		int countAllVideoSourcePIPOn_AND_SwithOn = drawerLeft.countActivePipVideo();
		if(drawerBottom.isVideo1PipChecked() && drawerBottom.isVideo1Ready()) {
			countAllVideoSourcePIPOn_AND_SwithOn++;
		}
		Logger.logDebugFormat(Logger.getMethodName(),"countAllVideoSourcePIPOn:%d, countAllVideoSourceSwitchOn:%d, countAllVideoSourcePIPOn_AND_SwitchOn:%d", countAllVideoSourcePIPOn, countAllVideoSourceSwitchOn, countAllVideoSourcePIPOn_AND_SwithOn);

		if(countAllVideoSourcePIPOn == 0 && countAllVideoSourceSwitchOn == 0) {
			mainActivity.applyVideo2Pip(0, false, false);
			onPipStopped(0, false, false);
		}
		else if(countAllVideoSourcePIPOn == 1 && countAllVideoSourceSwitchOn == 0) {
			mainActivity.applyVideo2Pip(0, false, false);
			onPipStopped(0, false, false);
		}
		else if(countAllVideoSourcePIPOn == 0 && countAllVideoSourceSwitchOn == 1) {
			pendingInfo = new ReplaceInfo(0, false);
			mainActivity.mainLayout.getDrawerBottom().resetVideo2();
		}
		else if(countAllVideoSourcePIPOn == 1 && countAllVideoSourceSwitchOn == 1) {
			// With one PIP source and one switched-on source, if they are the same source Video2
			// is applied directly; otherwise the change is deferred.
			if(countAllVideoSourcePIPOn_AND_SwithOn == 1) {
				mainActivity.applyVideo2Pip(0, false, false);
				onPipStopped(0, false, false);
			}
			else {
				pendingInfo = new ReplaceInfo(0, false);
				mainActivity.mainLayout.getDrawerBottom().resetVideo2();
			}
		}
		else if(countAllVideoSourcePIPOn == 1 && countAllVideoSourceSwitchOn == 2) {
			pendingInfo = new ReplaceInfo(0, false);
			mainActivity.mainLayout.getDrawerBottom().resetVideo2();
		}
		Logger.logDebugFormat(Logger.getMethodName(),"replaceInfo:" + pendingInfo);
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Uses the same three counts as refreshPipSources to build a ReplaceInfo. Only what == 2
	 * chooses a target, the Off video; any other value leaves the name null before the lookups.
	 * Its third argument is 1 only when the one PIP source differs from the one switched-on
	 * source, or when one PIP source meets two switched-on sources. Other combinations return
	 * null.
	 */
	private ReplaceInfo buildInfo(int what) {
		Logger.logDebug(Logger.getMethodName());
		String focusedVideoName = null;
		ReplaceInfo ret = null;
		switch(what) {
			case 2:
				focusedVideoName = drawerLeftItem.extraState.offVideo;
				break;
		}
		String focusedNameKey = drawerLeft.findSourceIdByName(focusedVideoName);
		int focusedNum = MainActivity.videoSourceManager.indexOfId(focusedNameKey);
		boolean isChecking = pipCheckBox.isChecked();
		int countAllVideoSourceSwitchOn = drawerLeft.countActiveVideoSources();
		boolean isFile = drawerLeft.isSourceActive(AudioLabels.CAMERA1);
		if(isFile) {
			countAllVideoSourceSwitchOn++;
		}
		int countAllVideoSourcePIPOn = drawerLeft.countVideoPipOn();
		if(drawerBottom.isVideo1PipChecked()) {
			countAllVideoSourcePIPOn++;
		}
		int countAllVideoSourcePIPOn_AND_SwithOn = drawerLeft.countActivePipVideo();
		if(drawerBottom.isVideo1PipChecked() && drawerBottom.isVideo1Ready()) {
			countAllVideoSourcePIPOn_AND_SwithOn++;
		}
		if(countAllVideoSourcePIPOn == 0 && countAllVideoSourceSwitchOn == 0) {
			ret = new ReplaceInfo(focusedVideoName, focusedNum, 0, isChecking);
		}
		else if(countAllVideoSourcePIPOn == 1 && countAllVideoSourceSwitchOn == 0) {
			ret = new ReplaceInfo(focusedVideoName, focusedNum, 0, isChecking);
		}
		else if(countAllVideoSourcePIPOn == 0 && countAllVideoSourceSwitchOn == 1) {
			ret = new ReplaceInfo(focusedVideoName, focusedNum, 0, isChecking);
		}
		else if(countAllVideoSourcePIPOn == 1 && countAllVideoSourceSwitchOn == 1) {
			if(countAllVideoSourcePIPOn_AND_SwithOn == 1) {
				ret = new ReplaceInfo(focusedVideoName, focusedNum, 0, isChecking);
			}
			else {
				ret = new ReplaceInfo(focusedVideoName, focusedNum, 1, isChecking);
			}
		}
		else if(countAllVideoSourcePIPOn == 1 && countAllVideoSourceSwitchOn == 2) {
			ret = new ReplaceInfo(focusedVideoName, focusedNum, 1, isChecking);
		}
		Logger.logDebugFormat(Logger.getMethodName(),"replaceInfo:" + ret);
		Logger.logError(Logger.getMethodName());
		return ret;
	}

	/**
	 * Single entry point for both controls: isVSwitch is true when called from the switch and
	 * false from the checkbox. With no drawerLeftItem the call is ignored. When the event-action
	 * check refuses, the control is set back to its previous state; this goes through no-event or
	 * non-click setters, so it does not recurse.
	 */
	private void applyPipState(boolean isChecking, boolean isVSwitch) {
		Logger.logDebug(Logger.getMethodName());
		Logger.logDebugFormat(Logger.getMethodName(),"isChecking:%s, isVideoSwitch:%s", isChecking ? "true" : "false", isVSwitch ? "true" : "false");
		if(drawerLeftItem == null) {
			Logger.logDebugFormat(Logger.getMethodName(),"video2 drawerLeftItem is null");
			Logger.logError(Logger.getMethodName());
			return;
		}
		boolean canContinue = EventActionDispatcher.checkEventActions(context, drawerLeftItem.extraState);
		if(!canContinue) {
			if(isVSwitch)
				videoSwitch.setCheckedNoEvent(!isChecking);
			else
				this.setPip(!isChecking);
			return;
		}
		if(isChecking) {
			// Reads the checkbox directly, so for a switch change it is the current PIP choice,
			// while for a checkbox click it equals isChecking.
			boolean isPip = pipCheckBox.isChecked();
			int countAllVideoSourceSwitchOn = drawerLeft.countActiveVideoSources();
			boolean isFile = drawerLeft.isSourceActive(AudioLabels.CAMERA1);
			if(isFile) {
				countAllVideoSourceSwitchOn++;
			}
			int countAllVideoSourcePIPOn = drawerLeft.countVideoPipOn();
			if(drawerBottom.isVideo1PipChecked()) {
				countAllVideoSourcePIPOn++;
			}
			// Only a switch change counts Video2's own PIP checkbox among the PIP-on sources,
			// since a checkbox click is itself the PIP request being evaluated.
			if(isVSwitch) {
				if(drawerBottom.isVideo2PipChecked()) {
					countAllVideoSourcePIPOn++;
				}
			}

			int countAllVideoSourcePIPOn_AND_SwithOn = drawerLeft.countActivePipVideo();
			if(drawerBottom.isVideo1PipChecked() && drawerBottom.isVideo1Ready()) {
				countAllVideoSourcePIPOn_AND_SwithOn++;
			}
			Logger.logDebugFormat(Logger.getMethodName(),"countAllVideoSourcePIPOn:%d, countAllVideoSourceSwitchOn:%d, countAllVideoSourcePIPOn_AND_SwitchOn:%d", countAllVideoSourcePIPOn, countAllVideoSourceSwitchOn, countAllVideoSourcePIPOn_AND_SwithOn);

			// Nothing else is on: a PIP click succeeds only when singleSourcePip allows it, and
			// otherwise unchecks itself with a toast. A switch-on applies full-screen Video2 when
			// not in PIP, then finishes through onPipStopped.
			if(countAllVideoSourcePIPOn == 0 && countAllVideoSourceSwitchOn == 0) {
				if(!isVSwitch) {
					if(AppConfig.singleSourcePip) {
						showPipView(View.VISIBLE, drawerLeftItem.tagValue);
						mainActivity.applyVideo2Pip(0, isPip, false);
					}
					else {
						pipCheckBox.setChecked(false);

						((MainActivity) context).showToast(context, context.getString(R.string.You_cannot_activate_PIP_function_with_only_one_VIDEO02_source));
					}
				}
				else {
					if(!isPip)
						mainActivity.applyVideo2Pip(0, isPip, false);
					onPipStopped(0, isPip, false);
				}
			}
			else if(countAllVideoSourcePIPOn == 1 && countAllVideoSourceSwitchOn == 0) {
				if(!isVSwitch) {
					pipCheckBox.setChecked(false);
					pendingInfo = new ReplaceInfo(0, isPip);
					mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO01));
				}
				else {
					if(isPip) {
						onPipStopped(0, isPip, false);
					}
					else {
						mainActivity.applyVideo2Pip(0, isPip, false);
						onPipStopped(0, isPip, false);
					}
				}
			}
			else if(countAllVideoSourcePIPOn == 0 && countAllVideoSourceSwitchOn == 1) {
				if(!isVSwitch) {
					if(AppConfig.singleSourcePip) {
						showPipView(View.VISIBLE, drawerLeftItem.tagValue);
						mainActivity.applyVideo2Pip(1, isPip, false);
					}
				}
				else {
					videoSwitch.setCheckedNoEvent(false);
					pendingInfo = new ReplaceInfo(0, isPip);
					if (AppConfig.singleSourcePip)
						mainActivity.showRetryMessage(mainActivity.getString(R.string.Would_you_like_to_switch_USB_camera_as_main_screen));
					else
						mainActivity.mainLayout.getDrawerBottom().resetVideo2();
				}
			}
			else if(countAllVideoSourcePIPOn == 1 && countAllVideoSourceSwitchOn == 1) {
				if(countAllVideoSourcePIPOn_AND_SwithOn == 1) {
					if(!isVSwitch) {
						pipCheckBox.setChecked(false);
						pendingInfo = new ReplaceInfo(0, isPip);
						mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO01));
					}
					else {
						mainActivity.applyVideo2Pip(0, isPip, false);
						onPipStopped(0, isPip, false);
					}
				}
				else {
					if(!isVSwitch) {
						pipCheckBox.setChecked(false);
						pendingInfo = new ReplaceInfo(1, isPip);
						mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO01));
					}
					else {
						// With PIP chosen and different sources holding PIP and switch, the switch
						// goes ahead. It uses zOrder 1 unless singleSourcePip is set, in which
						// case only onPipStopped runs.
						if(isPip) {
							if(AppConfig.singleSourcePip) {
								onPipStopped(0, isPip, false);
							}
							else {
								mainActivity.applyVideo2Pip(1, isPip, false);
								onPipStopped(1, isPip, false);
							}
						} else {
							videoSwitch.setCheckedNoEvent(false);
							pendingInfo = new ReplaceInfo(0, isPip);
							mainActivity.showRetryMessage(mainActivity.getString(R.string.Would_you_like_to_switch_USB_camera_as_main_screen));
						}
					}
				}
			}
			else if(countAllVideoSourcePIPOn == 1 && countAllVideoSourceSwitchOn == 2) {
				if(!isVSwitch) {
					pipCheckBox.setChecked(false);
					pendingInfo = new ReplaceInfo(1, isPip);
					mainActivity.showRetryMessage(mainActivity.getString(R.string.PIP_function_has_been_activated_in_VIDEO01));
				}
				else {
					videoSwitch.setCheckedNoEvent(false);
					pendingInfo = new ReplaceInfo(0, isPip);
					mainActivity.showRetryMessage(mainActivity.getString(R.string.Would_you_like_to_switch_USB_camera_as_main_screen));
				}
			}

			// After a switch-on, the On audio target is dispatched as event 1 when one is set; a
			// failure is logged and does not undo the switch.
			try {
				if (isVSwitch && drawerLeftItem.extraState.onAudio != null) {
					EventActionDispatcher.dispatchEventAction(context, drawerLeftItem.extraState, 1, null);
				}
			} catch (Exception e) {
				Logger.logErrorFormat(Logger.getMethodName(),Logger.formatException(e));
			}
		}
		else if (isVSwitch) {
			if(isPipChecked()) {
				showPipView(View.INVISIBLE, null);
			}
			try {
				pendingInfo = buildInfo(2);
				Logger.logDebugFormat(Logger.getMethodName(),"replaceInfo:" + pendingInfo);
				// With no Off video target the external camera is unlinked. If PIP had been on,
				// the checkbox is set again and this method re-runs as a PIP click, so PIP setup
				// is redone after the unlink.
				if (drawerLeftItem.extraState.offVideo == null) {
					boolean wasPipOn = isPipChecked();
					mainActivity.unlinkExtCam();

					if(wasPipOn) {
						setPip(true);
						applyPipState(true, false);
					}
				}
				else {
					int whatItem = 2;
					// With an Off video target the action is dispatched as event 2 together with
					// pendingInfo. CAMERA2 is then marked inactive and not in PIP, and the
					// checkbox is cleared and made clickable again.
					EventActionDispatcher.dispatchEventAction(context, drawerLeftItem.extraState, whatItem, pendingInfo);
					drawerLeft.updateSourceState(false, AudioLabels.CAMERA2);
					drawerLeft.updateSourcePipState(false, AudioLabels.CAMERA2);
					pipCheckBox.setChecked(false);
					pipCheckBox.setClickable(true);
				}
				// The Off audio target is dispatched as event 3 whichever path ran above.
				if(drawerLeftItem.extraState.offAudio != null) {
					int whatItem = 3;
					EventActionDispatcher.dispatchEventAction(context, drawerLeftItem.extraState, whatItem, pendingInfo);
				}
			} catch (Exception e) {
				Logger.logErrorFormat(Logger.getMethodName(),Logger.formatException(e));
			}
		}
		else {
			// PIP unchecked from the checkbox: the external camera is unlinked and the overlay
			// removed.
			mainActivity.unlinkExtCam();
			showPipView(View.INVISIBLE, null);
		}
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * When finishing a PIP start that did not come from a replace, and singleSourcePip is set, the
	 * overlay's geometry is first copied to the camera node. Video2's switch state is then always
	 * applied, with zOrder 0 whatever is passed in.
	 */
	private void onPipStopped(int zOrder, boolean pip, boolean isFromReplace) {
		Logger.logDebug(Logger.getMethodName());
		if(pip) {
			if(!isFromReplace) {
				if (AppConfig.singleSourcePip) {
					applyVideoParams(LiveNodeManager.cameraNode);
				}
			}
		}
		mainActivity.applyVideo2Switch(0, pip, false);
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * The source geometry read here is only logged. VISIBLE creates the overlay on first use, then
	 * applies pipParams rotation and flips on every call. The tag-selected callback is
	 * re-registered whenever the overlay exists, and the view is finally attached or detached
	 * according to visibility.
	 */
	public void showPipView(int visibility, final String tag) {
		Logger.logDebug(Logger.getMethodName());
		Logger.logDebugFormat(Logger.getMethodName(), "visibility:" + visibility);
		Logger.logDebugFormat(Logger.getMethodName(), "hashCode:" + tag);
		double r = LiveNodeManager.nodeGraph.getRotation(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
		double x = LiveNodeManager.nodeGraph.getX(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
		double y = LiveNodeManager.nodeGraph.getY(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
		double w = LiveNodeManager.nodeGraph.getScaleX(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
		double h = LiveNodeManager.nodeGraph.getScaleY(LiveNodeManager.cameraSource, -1, NodeGraph.MAIN);
		Logger.logDebugFormat(Logger.getMethodName(), "VLiveComp.mIntCam r:%f, x:%f, y:%f, w:%f, h:%f", r, x, y, w, h);

		if(visibility == View.VISIBLE) {
			if(singleFingerView == null) {
				Logger.logDebugFormat(Logger.getMethodName(), "singleFingerView is null");
				// "480p" picks the SD background and any other resolution the HD one; the same
				// test is repeated in refreshPipBackground.
				int id = ((MainActivity) context).accountHelper.getResolution().equals("480p")
						?
						R.drawable.pip_bg_sd_v2
						:
						R.drawable.pip_bg_hd_v2;
				Logger.logDebugFormat(Logger.getMethodName(), "id:%s", (id == R.drawable.pip_bg_sd_v2) ? "SD" : "HD");
				Drawable drawable = context.getResources().getDrawable(id);
				Bitmap origBitmap = ((BitmapDrawable) drawable).getBitmap();

				int previewWidth = ((MainActivity) context).mainLayout.getMainTextureView().getWidth();
				int previewHeight = ((MainActivity) context).mainLayout.getMainTextureView().getHeight();

				singleFingerView = new SingleFingerRotateView(context);
				singleFingerView.setImageDrawable(drawable);
				// The initial offsets are the preview height and width minus half the bitmap's
				// height and width, in pixels.
				singleFingerView.setmTop(previewHeight - origBitmap.getHeight() / 2);
				singleFingerView.setmLeft(previewWidth - origBitmap.getWidth() / 2);
				singleFingerView.setImageWidth(origBitmap.getWidth());
				singleFingerView.setImageHeight(origBitmap.getHeight());
				int tempVolume;
				int tempCameraCount;
				// Fills the two static widths used later by refreshPipBackground. With a 1200 px
				// wide preview, SD gives pipWidthSd 1200 and pipWidthHd 1600, while HD gives 900
				// and 1200, using integer division.
				if(id == R.drawable.pip_bg_sd_v2) {
					tempCameraCount = previewWidth;
					tempVolume = previewWidth * 4 / 3;
				}
				else {
					if(id == R.drawable.pip_bg_hd_v2) {
						tempCameraCount = previewWidth * 3 / 4;
						tempVolume = previewWidth;
					}
					else {
						tempCameraCount = previewWidth * 3 / 4;
						tempVolume = previewWidth * 4 / 3;
					}
				}
				MainActivity.pipWidthSd = tempCameraCount;
				MainActivity.pipWidthHd = tempVolume;
				Logger.logDebugFormat(Logger.getMethodName(), "MainActivity.width:%d,%d", MainActivity.pipWidthSd, MainActivity.pipWidthHd);
				singleFingerView.setPipBg(id);

				// The tag is the camera node object, which onTagSelected receives as tag1.
				singleFingerView.setTag(LiveNodeManager.cameraNode);
			}
			singleFingerView.setRotation((float) (pipParams.rotation));
			singleFingerView.setSourceFlipVertically(pipParams.flipVertical);
			singleFingerView.setSourceFlipHorizontally(pipParams.flipHorizontal);
		}
		if(singleFingerView != null) {
			singleFingerView.setSingleFingerViewCallback(new SingleFingerRotateView.SingleFingerCallback() {
				@Override
				public void onTagSelected(Object tag1) {
					Logger.logDebug(Logger.getMethodName());
					Logger.logDebugFormat(Logger.getMethodName(),"tag:" + tag1);
					applyVideoParams(LiveNodeManager.cameraNode);
					stopPip(true);
					((MainActivity) context).mainLayout.getDrawerBottom().setSwitchVideo2(true);
					((MainActivity) context).mainLayout.getDrawerBottom().setVideo2Checked(true, false);
					attachPipView(View.INVISIBLE);
					Logger.logError(Logger.getMethodName());
				}
			});
		}
		attachPipView(visibility);
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Reapplies the background after a resolution change while keeping the overlay's place. When
	 * the background changes, the left offset is rescaled between the two stored widths. For
	 * example, with widths 900 and 1200, switching to SD moves left 600 to 450, and switching back
	 * moves 450 to 600.
	 */
	public void refreshPipBackground() {
		Logger.logDebug(Logger.getMethodName());
		if(singleFingerView != null) {
			int id = ((MainActivity) context).accountHelper.getResolution().equals("480p")
					?
					R.drawable.pip_bg_sd_v2
					:
					R.drawable.pip_bg_hd_v2;
			Logger.logDebugFormat(Logger.getMethodName(), "id:%s", (id == R.drawable.pip_bg_sd_v2) ? "SD" : "HD");
			Drawable drawable = context.getResources().getDrawable(id);
			Bitmap origBitmap = ((BitmapDrawable) drawable).getBitmap();

			int prevPipBg = singleFingerView.getPipBg();
			int prevTop = singleFingerView.getViewTop();
			int prevLeft = singleFingerView.getViewLeft();
			Logger.logDebugFormat(Logger.getMethodName(), "id:%d, pipBg:%d", id, prevPipBg);
			if(id != prevPipBg) {
				boolean isChanged169to43 = (id == R.drawable.pip_bg_sd_v2);
				int prevWidth = MainActivity.pipWidthHd;
				int currentWidth = MainActivity.pipWidthSd;
				if(isChanged169to43) {
					double ratio = prevLeft * 1.0 / prevWidth;
					Logger.logDebugFormat(Logger.getMethodName(), "ratio:%f", ratio);
					prevLeft = (int) (ratio * currentWidth);
				}
				else {
					double ratio = prevLeft * 1.0 / currentWidth;
					Logger.logDebugFormat(Logger.getMethodName(), "ratio:%f", ratio);
					prevLeft = (int) (ratio * prevWidth);
				}
			}
			// Keeps the displayed scale: new image size is bitmap size times current view height
			// over bitmap height, so a view 300 high over a 600 high bitmap draws the new bitmap
			// at half size.
			double ratio_wh = singleFingerView.getViewHeight() * 1.0 / origBitmap.getHeight();

			singleFingerView.setImageBackgroundDrawable(drawable);
			singleFingerView.setmTop(prevTop);
			singleFingerView.setmLeft(prevLeft);
			singleFingerView.setImageWidth(origBitmap.getWidth() * ratio_wh);
			singleFingerView.setImageHeight(origBitmap.getHeight() * ratio_wh);

			singleFingerView.setPipBg(id);

			// Cleared after the new size and position are set on the view.
			singleFingerView.setHasSetParamsForView(false);
		}
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Adds to or removes from the main texture view's layout. addView needs a view with no parent,
	 * so VISIBLE must not be requested while the overlay is already attached.
	 */
	private void attachPipView(int visibility) {
		if(singleFingerView != null) {
			if (visibility == View.VISIBLE) {
				((MainActivity) context).mainLayout.getMainTextureViewLayout().addView(singleFingerView);
			} else {
				((MainActivity) context).mainLayout.getMainTextureViewLayout().removeView(singleFingerView);
			}
		}
	}

	/**
	 * Converts the overlay's on-screen state into the normalized values kept in pipParams. Width
	 * is image width divided by pixel scale and then screen width; for example 960 / 1.5 / 1280
	 * gives 0.5. The overlay must already exist.
	 */
	private void saveViewState() {
		Logger.logDebug(Logger.getMethodName());
		Logger.logDebugFormat(Logger.getMethodName(), "X:%f, ViewWidth:%d", singleFingerView.getX(), singleFingerView.getViewWidth());
		Logger.logDebugFormat(Logger.getMethodName(), "Y:%f, ViewHeight:%d", singleFingerView.getY(), singleFingerView.getViewHeight());
		Logger.logDebugFormat(Logger.getMethodName(), "ImageWidth:%f, Aspect:%f, Resolution_Width:%d", singleFingerView.getImageWidth(), ((MainActivity) context).mainLayout.getWindowInfo().getPixelScale(), DisplayConstants.screenWidth);
		Logger.logDebugFormat(Logger.getMethodName(), "ImageHeight:%f, Aspect:%f, Resolution_Height:%d", singleFingerView.getImageHeight(), ((MainActivity) context).mainLayout.getWindowInfo().getPixelScale(), DisplayConstants.screenHeight);

		pipParams.rotation = singleFingerView.getRotation();
		pipParams.x = ((MainActivity) context).mainLayout.viewXToNormalized(singleFingerView.getX(), singleFingerView.getViewWidth());
		pipParams.y = ((MainActivity) context).mainLayout.viewYToNormalized(singleFingerView.getY(), singleFingerView.getViewHeight());
		pipParams.width = singleFingerView.getImageWidth() / ((MainActivity) context).mainLayout.getWindowInfo().getPixelScale() / DisplayConstants.screenWidth;
		pipParams.height = singleFingerView.getImageHeight() / ((MainActivity) context).getWindowInfo2().getPixelScale() / DisplayConstants.screenHeight;
		Logger.logDebugFormat(Logger.getMethodName(), "vsp:" + pipParams);
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * With isStop, removal of the overlay is posted to the UI thread from a short-lived thread, so
	 * it happens after this call returns. The camera node is then set active on the video codec
	 * and stopped in every case, with any exception printed.
	 */
	public void stopPip(boolean isStop) {
		Logger.logDebug(Logger.getMethodName());
		if(isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					((MainActivity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.logDebugFormat(Logger.getMethodName(),"singleFingerView remove Video2");
							attachPipView(View.INVISIBLE);
						}
					});
				}
			}).start();
		}
		try {
			LiveNodeManager.nodeGraph.setActive(LiveNodeManager.cameraNode, true, LiveNodeManager.videoCodec);
			LiveNodeManager.cameraNode.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.logError(Logger.getMethodName());
	}

	public void updateResolutionInfo() {
		Logger.logDebug(Logger.getMethodName());
		if(LiveNodeManager.cameraNode != null) {
			VideoFormat videoFormat = LiveNodeManager.cameraNode.getActiveFormat();
			String resolutionString = (videoFormat == null) ? "" : String.format("%dx%d",videoFormat.width,videoFormat.height);
			String aspectRatioString = "";
			if(videoFormat != null) {
				// Compares the aspect ratio by cross multiplication to avoid division: 1920x1080
				// gives 17280 on both sides and so "16:9", and 640x480 gives 1920 on both sides
				// and so "4:3". Any other size, such as 1280x1024, leaves the ratio label empty.
				if(videoFormat.height * 16 == videoFormat.width * 9) {
					aspectRatioString = "16:9";
				} else if(videoFormat.height * 4 == videoFormat.width * 3) {
					aspectRatioString = "4:3";
				}
			}
			videoInfo1Text.setText(resolutionString);
			videoInfo2Text.setText(aspectRatioString);
		}
		Logger.logError(Logger.getMethodName());
	}

	private void restoreEffects() {
		Logger.logDebug(Logger.getMethodName());
		EffectValue whiteBalanceEffectValue = EffectSettings.getEffectValue(EffectSettings.whiteBalance);
		int whiteBalanceAuto;
		// When white balance has a usable range, hue is sent as 0 before the defaults and its
		// stored default afterwards. On the single-thread executor the device therefore gets hue
		// 0, then each default, then the hue default last.
		if (whiteBalanceEffectValue.getMax() - whiteBalanceEffectValue.getMin() > 0) {
			sendEffectCommand(0, EffectSettings.hue);
			EffectSettings.setEffectCurrent(EffectSettings.hue, 0);
			whiteBalanceAuto = 1;
		} else {
			whiteBalanceAuto = 0;
		}
		EffectValue whiteBalanceAutoValue = EffectSettings.getEffectValue(EffectSettings.hue);
		final int whiteBalanceAutoDef = whiteBalanceAutoValue.getDefault();
		Logger.logDebugFormat(Logger.getMethodName(),"whiteBalanceAutoDef:%d", whiteBalanceAutoDef);
		int[] eids = new int[] {
				R.id.verticalSeekBar1,
				R.id.verticalSeekBar2,
				R.id.verticalSeekBar3,
				R.id.verticalSeekBar4,
				R.id.verticalSeekBar5,
				R.id.verticalSeekBar6

		};
		for(int i = 0; i < eids.length; i++) {
			int eid = eids[i];
			final int effectId = EffectSettings.effectIds[i];
			VerticalSeekBar verticalSeekBar = (VerticalSeekBar) findViewById(eid);
			EffectValue effectValue = EffectSettings.getEffectValue(effectId);
			Logger.logDebugFormat(Logger.getMethodName(), "effectValue:" + effectValue);
			// Effects with no range, where max equals min, are skipped. Setting progress to
			// default minus min matches the offset used by the slider listeners.
			if (effectValue.getMax() - effectValue.getMin() > 0) {
				verticalSeekBar.setProgress(effectValue.getDefault() - effectValue.getMin());
				sendEffectCommand(effectValue.getDefault(), effectId);
			}
		}
		if(whiteBalanceAuto == 1) {
			sendEffectCommand(whiteBalanceAutoDef, EffectSettings.hue);
			EffectSettings.setEffectCurrent(EffectSettings.hue, whiteBalanceAutoDef);
		}

		Logger.logError(Logger.getMethodName());
	}

	private void setupEffectSeekBars() {
		Logger.logDebug(Logger.getMethodName());
		int[] eids = new int[] {
				R.id.verticalSeekBar1,
				R.id.verticalSeekBar2,
				R.id.verticalSeekBar3,
				R.id.verticalSeekBar4,
				R.id.verticalSeekBar5,
				R.id.verticalSeekBar6

		};
		int[] imageIds = new int[] {
				R.id.imageViewEffect1,
				R.id.imageViewEffect2,
				R.id.imageViewEffect3,
				R.id.imageViewEffect4,
				R.id.imageViewEffect5,
				R.id.imageViewEffect6
		};
		// Slider i, image i and EffectSettings.effectIds[i] are matched by position, so the three
		// arrays must stay in the same order and length.
		for(int i = 0; i < eids.length; i++) {
			final int eid = eids[i];
			final int effectId = EffectSettings.effectIds[i];
			VerticalSeekBar verticalSeekBar = (VerticalSeekBar) findViewById(eid);
			verticalSeekBar.setProgressListener(new EffectPredicate() {
				@Override
				public boolean isValid(int progress, int action) {
					Logger.logDebugFormat(Logger.getMethodName(),"action:%d, progress:%d", action, progress);
					boolean ret = true;
					// A white balance move is blocked, with a dialog offering to turn hue off,
					// while hue's current value is 1.
					if(effectId == EffectSettings.whiteBalance) {
						int whiteBalanceAutoCur = EffectSettings.getEffectValue(EffectSettings.hue).getCurrent();
						if(whiteBalanceAutoCur == 1) {
							ret = false;
							showWhiteBalanceDialog();
						}
					}
					// Only action 1 sends a value, and the slider's zero-based progress is shifted
					// back by min. For example, progress 13 with min -10 sends 3. The method
					// returns true in every case; ret only decides whether a value is sent.
					if(ret && action == 1) {
						EffectValue effectValue = EffectSettings.getEffectValue(effectId);
						sendEffectCommand(progress + effectValue.getMin(), effectId);
					}
					return true;
				}
			}, effectId);
			ImageView imageView = (ImageView) findViewById(imageIds[i]);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int eid = EffectSettings.getEffectStringRes(effectId);
					String msg = getResources().getString(eid);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * The dialog is built once and then reshown. Yes sets hue to 0, stores that, and resends the
	 * current white balance value.
	 */
	private void showWhiteBalanceDialog() {
		Logger.logDebug(Logger.getMethodName());
		if(alertDialog == null) {
			alertDialog = new AlertDialog.Builder(context)
					.setMessage(R.string.white_balance_auto_change)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Logger.logDebug(Logger.getMethodName());
							sendEffectCommand(0, EffectSettings.hue);
							EffectSettings.setEffectCurrent(EffectSettings.hue, 0);
							EffectValue whiteBalanceEffectValue = EffectSettings.getEffectValue(EffectSettings.whiteBalance);
							sendEffectCommand(whiteBalanceEffectValue.getCurrent(), EffectSettings.whiteBalance);
							Logger.logError(Logger.getMethodName());
						}})
					.setNegativeButton(android.R.string.no, null).setCancelable(false).show();
		}
		else {
			alertDialog.show();
		}
		Logger.logError(Logger.getMethodName());
	}

	private void sendEffectCommand(final int value, final int effectId) {
		Logger.logDebug(Logger.getMethodName());
		Runnable r = ((new Runnable() {
			@Override
			public void run() {
				// Stays -1 when there is no camera node, so nothing is saved for that command.
				int ret = -1;
				// command header, effect id, index, then the value as low/high byte
				int[] bytes = new int[] {
						33,
						1,
						effectId,
						EffectSettings.getWIndex(),
						value & 0xff,
						value >> 8 & 0xff
				};
				Logger.logDebugFormat(Logger.getMethodName(),"%d %02X %02X %02X %02X %02X %02X", value, bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
				if(LiveNodeManager.cameraNode != null) {
					// The second argument is 1 for hue and 2 for every other effect.
					ret = LiveNodeManager.cameraNode.sendControlRequest(bytes, 2 - ((effectId == EffectSettings.hue) ? 1 : 0));
				}
				Logger.logDebugFormat(Logger.getMethodName(),"%d %02X %02X %02X %02X %02X %02X", value, bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
				Logger.logDebugFormat(Logger.getMethodName(),"ret:%d", ret);
				// The value is saved only when the camera node accepted the request, so stored
				// settings follow what the device took.
				if(ret >= 0) {
					EffectSettings.saveEffect(context, effectId, value);
				}
			}
		}));
		effectExecutor.execute(r);
		Logger.logError(Logger.getMethodName());
	}

	public void refreshEffectSeekBars() {
		Logger.logDebug(Logger.getMethodName());
		((MainActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Starts at 1 and adds one per visible slider row, so four usable effects give a
				// weight sum of 5.
				int weightSum = 1;
				int whiteBalanceAutoCur = 0;
				EffectValue whiteBalanceEffectValue = EffectSettings.getEffectValue(EffectSettings.whiteBalance);
				if (whiteBalanceEffectValue.getMax() - whiteBalanceEffectValue.getMin() > 0) {
					whiteBalanceAutoCur = EffectSettings.getEffectValue(EffectSettings.hue).getCurrent();
					sendEffectCommand(whiteBalanceAutoCur, EffectSettings.hue);
				}
				int[] eids = new int[] {
						R.id.verticalSeekBar1,
						R.id.verticalSeekBar2,
						R.id.verticalSeekBar3,
						R.id.verticalSeekBar4,
						R.id.verticalSeekBar5,
						R.id.verticalSeekBar6

				};
				int[] lids = new int[] {
						R.id.relativeLayoutSeekBar1,
						R.id.relativeLayoutSeekBar2,
						R.id.relativeLayoutSeekBar3,
						R.id.relativeLayoutSeekBar4,
						R.id.relativeLayoutSeekBar5,
						R.id.relativeLayoutSeekBar6
				};
				for(int i = 0; i < eids.length; i++) {
					final int effectId = EffectSettings.effectIds[i];
					int eid = eids[i];
					VerticalSeekBar verticalSeekBar = (VerticalSeekBar) findViewById(eid);
					EffectValue effectValue = EffectSettings.getEffectValue(effectId);
					// Each slider works on a zero-based range: min -10, max 10 and current 3 give
					// max 20 and progress 13.
					verticalSeekBar.setMax(effectValue.getMax() - effectValue.getMin());
					verticalSeekBar.setProgress(effectValue.getCurrent() - effectValue.getMin());
					int lid = lids[i];
					RelativeLayout relativeLayout = (RelativeLayout) findViewById(lid);
					relativeLayout.setVisibility((effectValue.getMax() - effectValue.getMin() > 0) ? View.VISIBLE : View.GONE);
					weightSum += (relativeLayout.getVisibility() == View.VISIBLE) ? 1 : 0;
					Logger.logDebugFormat(Logger.getMethodName(), "effectValue %d %d %d (%d), whiteBalanceAutoCur:%d", effectValue.getCurrent(), effectValue.getMin(), effectValue.getMax(), verticalSeekBar.getProgress(), whiteBalanceAutoCur);
					// Every visible effect is resent except white balance while hue is 1, so a
					// manual white balance is not pushed over the hue setting.
					if(relativeLayout.getVisibility() == View.VISIBLE && (effectId != EffectSettings.whiteBalance || (effectId == EffectSettings.whiteBalance && whiteBalanceAutoCur == 0))) {
						sendEffectCommand(effectValue.getCurrent(), effectId);
					}
				}

				menuEffectLayout.setWeightSum(weightSum);
			}
		});
		Logger.logError(Logger.getMethodName());
	}

	/**
	 * Reloads the effect values and then refreshes the sliders on the UI thread; called from
	 * initViews at construction.
	 */
	public void loadEffects() {
		Logger.logDebug(Logger.getMethodName());
		EffectSettings.initEffects(true);
		refreshEffectSeekBars();
		Logger.logError(Logger.getMethodName());
	}

	public void onDetach() {
	}
}
