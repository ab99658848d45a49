/*
 * The main screen activity: it wires the layout to the overlay, source and playback managers and
 * drives the live broadcast lifecycle. onCreate builds two confirmation dialogs once. The continue
 * dialog offers to resume an unfinished broadcast when the activity starts or returns to the
 * foreground, and the close dialog confirms ending one. onAlmostEnd starts a one-second timer that
 * advances the stored streaming time, updates the UI and periodically polls chat, status and
 * comments through the YouTube and Facebook helpers; stopTimer cancels it. The managers and the
 * timer are static, so each onCreate replaces the ones left by an earlier instance.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.MainLayout;
import com.dradalia.camerafi2.ui.SideLayout;
import com.dradalia.camerafi2.ui.layout.PluginLayout;

@SuppressLint("NewApi")
public class MainUiActivity extends GoogleDeviceLoginActivity implements
		LiveStreamController.LiveCallback, BroadcastCreateDialog.CreateDialogListener, Refreshable {

	/**
	 * Points at the most recently created instance; onCreate sets it and nothing here clears it.
	 */
	public static Activity activity;

	public MainLayout mainLayout;
	public SideLayout sideLayout;

	public View rootView;
	public static WatermarkManager watermarkManager;
	public static VideoSourceManager videoSourceManager;
	public static PlaybackController playbackController;
	public static CustomTextOverlays textOverlays;
	public LiveStreamController youtubeHelper;
	public FacebookBroadcaster facebookHelper;

	public static PluginRegistry pluginState = new PluginRegistry();

	protected AlertDialog.Builder continueDialogBuilder;
	protected AlertDialog continueDialog;

	protected AlertDialog.Builder closeDialogBuilder;
	protected AlertDialog closeDialog;

	/**
	 * Optional; each timer tick passes it the elapsed streaming time in whole seconds.
	 */
	private TickListener tickListener;

	/**
	 * Static, so it is shared across instances; onAlmostEnd cancels any existing timer before
	 * replacing it.
	 */
	public static CountDownTimer liveTimer;
	long startTime;
	/**
	 * Each tick splits the elapsed streaming time into these; minutes and seconds stay below 60,
	 * while hours has no upper limit.
	 */
	protected int hours;
	protected int seconds;
	protected int minutes;
	
	/**
	 * Static and shared across instances; showFacebookDialog dismisses the previous dialog before
	 * replacing it.
	 */
	private static BroadcastCreateDialog facebookDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Logger.logDebug("MainUiActivity " + Logger.getMethodName2() );

		// The continue dialog's OK resumes through onConnecting, and Cancel ends the broadcast
		// through onDisconnected; setCancelable(false) leaves those buttons as the only way to
		// close it.
		continueDialogBuilder = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.is_continue_broadcast))
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								onDisconnected();
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								onConnecting();
							}
						}).setCancelable(false);

		closeDialogBuilder = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.warn_close_live))
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								onDisconnected();
							}
						}).setCancelable(false);

		// The continue check uses only the account helper and the dialog builders, so it can run
		// before the layout is set.
		checkContinueBroadcast();
		setContentView(R.layout.activity_main);
		
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// API 21
			Window window = this.getWindow();
			window.setStatusBarColor(Color.BLACK);
		}
		activity = this;

		mainLayout = (MainLayout) findViewById(R.id.base_layout);
				
		mainLayout.setMainInterface(this);
			
		// These static managers are rebuilt on every onCreate and share mainLayout, so mainLayout
		// must be looked up first.
		watermarkManager = new WatermarkManager(this, mainLayout);
		videoSourceManager   = new VideoSourceManager(this, mainLayout);
		playbackController     = new PlaybackController(this, mainLayout);
		textOverlays = new CustomTextOverlays(this);

		textOverlays
				.setListener(mainLayout.getDrawerRight().textListener);
		
		youtubeHelper = new LiveStreamController(this, accountHelper);

		sideLayout = (SideLayout) mainLayout.getSideRelativeLayout();
		sideLayout.setBlockHandler(youtubeHelper);
		
		mainLayout.setBaseDrawerLayout(sideLayout);
				
		// Each watermark view is added once to the preview texture layout, in index order.
		int viewCount = watermarkManager.getViewCount();
		for (int i = 0; i < viewCount; i++) {
			mainLayout.getMainTextureViewLayout().addView(watermarkManager.getView(i));
		}
		
		// The chat overlay button appears only if the plugin is added, and it is marked on only
		// when the plugin is also enabled.
		if(pluginState.getChatOverlayPlugin().isAdded()) {
			mainLayout.getDrawerRight().addPluginButton(R.drawable.chat_overlay, PluginLayout.chatOverlayLabel);
			if(pluginState.getChatOverlayPlugin().isEnabled()) {
				mainLayout.getDrawerRight().setItemStateByTag(true, AudioLabels.chatOverlay);
			}
		}
				
		Logger.logError("MainUiActivity " + Logger.getMethodName2() );		
	}

	/**
	 * onUserLeaveHint sets this when the user leaves the app by their own action, so onResume
	 * re-offers the continue dialog only after such an exit, not after every pause.
	 */
	private boolean leftForeground = false;

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		leftForeground = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (leftForeground) {			
			leftForeground = false;
			checkContinueBroadcast();
		}
	}

	/** Going live (the continue dialog's OK); the camera screen starts its stream. */
	public void onConnecting() {
	}

	public CameraOptionsModel getWindowInfo2() {
		return mainLayout.getWindowInfo();
	}

	@Override
	public void onAlmostEnd() {
		
		// When the RTSP server is selected, the resolved output URL is shown while live.
		if (accountHelper.getSelectedServer().equals("rtsp")) {
			mainLayout.rtspUrlText.setVisibility(View.VISIBLE);
			mainLayout.rtspUrlText.setText(LiveNodeManager.liveOutput.getResolvedUrl());
		}
		
		if(liveTimer != null) {
			liveTimer.cancel();
		}
		
		// 60 × 60 × 1000 × 60 ms is 216,000,000 ms, so with one tick per second the timer runs for
		// up to 60 hours; onFinish does nothing.
		liveTimer = new CountDownTimer(60L * 60 * 1000 * 60, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				// Elapsed time comes from the stored streaming time, which each tick raises by
				// 1000 ms at its end, so restarting the timer does not reset it. Example:
				// 3,725,000 ms is 3725 s, which gives 1 hour with 125 s left, so 2 minutes and 5
				// seconds.
				long duration = accountHelper.getStreamingTime();
				long videoLength = duration / 1000;

				hours = (int) (videoLength / 3600);
				videoLength %= 3600;
				minutes = (int) (videoLength / 60);
				seconds = (int) (videoLength % 60);

				runActionOnUi(2, false);

				if (MainActivity.liveFlag && Flags
						.streaming) {

				}

				// When the account is ready, the YouTube chat is polled every five minutes at
				// second 0, skipping the top of each hour, where minutes is 0.
				if (isAccountReady() && minutes != 0
						&& minutes % 5 == 0 && seconds == 0) {
					pollYoutubeChat();
				}

				// Status is polled at seconds 0 and 30, including the first tick of a fresh
				// stream.
				if ((seconds % 30) == 0) {
					pollComments();
				}
				
				
				// seconds is below 60, so seconds % 59 == 0 with seconds != 0 holds only at second
				// 59, and Facebook comments are polled once a minute.
				if(accountHelper.isFacebookWithoutBroadcast() && seconds != 0 && seconds % 59 == 0) {
					pollFacebookComments();
				}
				
				// The listener sees the time from before this tick's 1000 ms is added, so the
				// first tick of a fresh stream reports 0.
				if (tickListener != null)
					tickListener.onTick2(duration / 1000);
				accountHelper.setStreamingTime(accountHelper.getStreamingTime() + 1000L);
			}

			@Override
			public void onFinish() {
			}
		};

		liveTimer.start();

		runActionOnUi(4, false);
	}

	private void pollFacebookComments() {
		facebookHelper.fetchComments(this, this);
	}
	
	private void pollYoutubeChat() {
		youtubeHelper.resumeWithManager(this, this, this);
	}

	private void pollComments() {
		if (accountHelper.isGoogle()) {
			youtubeHelper.fetchStatus(this, this);
		}
		else if (accountHelper.isFacebook2()) {
			facebookHelper.fetchLiveStatus(this, this);
		}
	}

	@Override
	public void onViewersChanged(final String viewers) {

		// The extra thread only posts back to the UI thread, where the side panel text is set, so
		// the update happens after this method returns.
		Thread numberOfViewerThread = new Thread() {
			public void run() {
				MainUiActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sideLayout.setTextCurrentViewers(viewers);
					}
				});
			}
		};

		numberOfViewerThread.start();
	}

	/**
	 * Cancels the timer but leaves the stored streaming time as it is.
	 */
	public void stopTimer() {

		Logger.logDebug(Logger.getMethodName2());
		
		if (accountHelper.getSelectedServer().equals("rtsp")) {
			mainLayout.rtspUrlText.setVisibility(View.GONE);
		}
		
		if(liveTimer != null) {
			liveTimer.cancel();
		}
		
		runActionOnUi(3, false);	
		
		Logger.logError(Logger.getMethodName2());
	}

	/**
	 * A ready or authorized account refreshes the channel info; otherwise the photo is reset and
	 * the YouTube info panel hidden. The server icon is updated in both cases.
	 */
	protected void refreshControls() {
		if (isAccountReady() || isAccountAuthorized()) {
			refreshChannelInfo();
		} 
		else {
			mainLayout.resetUserPhoto();
			// user is logged out
			sideLayout.setVisible_youtube_channel_info_layout(View.GONE);
		}

		mainLayout.updateServerIcon();
	}

	protected void refreshShareText() {
		if (isAccountReady() || isAccountAuthorized()) {
			refreshChannelInfo();
			sideLayout.setVisible_share_text(View.VISIBLE);
		}
	}

	/**
	 * The photo loads asynchronously. The info panel for the account's service is shown only when
	 * that service's WithoutBroadcast check passes, and hidden otherwise.
	 */
	public void refreshChannelInfo() {
		mainLayout.setImgAccoutPhoto_asynctask(accountHelper
				.getPhotoUri());

		sideLayout.setTextTitle(accountHelper.getName());
		sideLayout.setAdapters();
		
		if(accountHelper.isGoogle()) {
    		if(accountHelper.isGoogleWithoutBroadcast()) {
    			sideLayout.setVisible_youtube_channel_info_layout(View.VISIBLE);
    		} else {
    			sideLayout.setVisible_youtube_channel_info_layout(View.GONE);
    		}	
		} else if(accountHelper.isFacebook2()) {
			if(accountHelper.isFacebookWithoutBroadcast()) {
    			sideLayout.setVisible_facebook_channel_info_layout(View.VISIBLE);
    		} else {
    			sideLayout.setVisible_facebook_channel_info_layout(View.GONE);
    		}
		}
		
	}
	
	public void showFacebookDialog() {
		// Going live on Facebook is refused with a message while the built-in camera is idle.
		if(isBuiltInCameraIdle()) {
			showDialogMessage(getString(R.string.not_a_condition_to_live_on_Facebook));
			return;
		}
        
		// A running poll is cleared before a new broadcast: its values are zeroed, its voter sets
		// emptied, and the empty chart pushed.
		if (MainActivity.themePoll.isRunning()) {
			MainActivity.themePoll.getStats().setAllValues(0L);
			MainActivity.themePoll.reset();
			MainActivity.themePoll.sendSnapshot();
		}
		
        // Dismissing first keeps a single dialog on screen, since the static field is about to be
        // replaced.
        dismissFacebookDialog();
        facebookDialog = new BroadcastCreateDialog((MainActivity)this, R.style.CreateDialogTheme, accountHelper);
        facebookDialog.setCallbacks(this, this);
        facebookDialog.show();
	}
	
	public void dismissFacebookDialog() {
		if (facebookDialog != null) {
			if (facebookDialog.isShowing()) facebookDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(String type, DataModel data) {
		super.onSuccess(type, data);
		mainLayout.setImgAccoutPhoto_asynctask(accountHelper
				.getPhotoUri());
	}

	@Override
	public void onUpgradeRequested() {
		mainLayout.updatePrivacyIcon();
	}

	@Override
	public void onDialogDismissed() {
		mainLayout.updateCaptureMode(MainActivity.currentCaptureMode);
		mainLayout.shotButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDialogShown() {
		mainLayout.shotButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTextToggle(String message, boolean usingStaticMSG) {
		runActionOnUi(9, false);
	}

	@Override
	public void onResolutionChanged() {
		mainLayout.updateResolutionIcon();
	}

	@Override
	public void onServerError(String message) {
		super.onServerError(message);
	}

	/**
	 * The dialog appears only while not streaming, for a YouTube account with stored stream info
	 * or a Facebook account with nonzero streaming time. A new dialog is built only if none is
	 * showing, so repeated calls never stack dialogs.
	 */
	protected void checkContinueBroadcast() {

		Logger.logDebug(Logger.getMethodName2());
		
		// can youtube continue?
		if (accountHelper.isGoogleWithoutBroadcast()
				&& !accountHelper.isStreamInfoEmpty()
				&& !Flags.streaming) 
		{

			if (continueDialog == null) {
				continueDialog = continueDialogBuilder.create();
				continueDialog.show();

				Logger.logDebugFormat(Logger.getMethodName2(),
						"isContinueBroadcastDialog.show(); 1");

			}
			else {
				// already continueDialog exists
				if (!continueDialog.isShowing()) {
					continueDialog = continueDialogBuilder.create();
					continueDialog.show();
					
					Logger.logDebugFormat(Logger.getMethodName2(),
							"isContinueBroadcastDialog.show(); 2");
				}
			}
		} 
		// can facebook continue?
		else if(accountHelper.isFacebookWithoutBroadcast() 
				&& accountHelper.getStreamingTime() != 0
				&& !Flags.streaming) 
		{

			if (continueDialog == null) {
				continueDialog = continueDialogBuilder.create();
				continueDialog.show();

				Logger.logDebugFormat(Logger.getMethodName2(),
						"isContinueBroadcastDialog.show(); 1");

			}
			else {
				// already continueDialog exists
				if (!continueDialog.isShowing()) {
					continueDialog = continueDialogBuilder.create();
					continueDialog.show();
					
					Logger.logDebugFormat(Logger.getMethodName2(),
							"isContinueBroadcastDialog.show(); 2");
				}
			}
		}
		
		Logger.logError(Logger.getMethodName2());
	}

	/**
	 * Only the two WithoutBroadcast account states get a confirmation, and any other state makes
	 * this call do nothing; as with the continue dialog, a new one is built only when none is
	 * showing.
	 */
	public void checkCloseLive() {
		
		if(accountHelper.isGoogleWithoutBroadcast() 
			|| accountHelper.isFacebookWithoutBroadcast()) 
		{
			if (closeDialog == null) {
				closeDialog = closeDialogBuilder.create();
				closeDialog.show();
			} else {
				if (!closeDialog.isShowing()) {
					closeDialog = closeDialogBuilder.create();
					closeDialog.show();
				}
			}
		}	
	}

	public void setTickListener(TickListener listener) {
		tickListener = listener;
	}

	public interface TickListener {
		public void onTick2(long tickLength);
	}

	@Override
	public void startCreate() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onDismissed() {
		onConnecting(); // the create dialog's "Go live": the broadcast is made, the stream starts
	}

	@Override
	public void onFinished() {
	}
}
