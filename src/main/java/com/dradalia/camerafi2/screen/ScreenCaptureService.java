/*
 * Runs as a foreground Android service that either records the screen to a file or streams it to
 * an RTMP/RTSP output, with a floating overlay as its control surface. onCreate builds the
 * controllers and the static LiveNodeManager pipeline, registers RecordingManager as a listener on
 * the muxer and live output, and starts tracking display rotation. onStartCommand then reacts to
 * the notification's menu and exit actions. A start request goes through onGoToggled, which either
 * opens a dialog activity whose answer comes back through MessageReceiver, or checks the network
 * and hands off to RecordingManager. A once-a-second CountDownTimer advances the elapsed time and
 * posts codes to uiHandler, which refreshes the overlay and enforces the recording file-size
 * limits; much of this state is static and shared across the process.
 */
package com.dradalia.camerafi2.screen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.dradalia.camerafi2.BlankActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ServerSelectActivity;

import java.io.File;
import java.util.Random;

import unnamed.CameraHolder;
import unnamed.FloatingWindow;
import unnamed.AudioLabels;
import unnamed.VaultMoPubView;
import unnamed.NotificationBuilder;
import com.dradalia.camerafi2.MainActivity;
import unnamed.LiveNodeManager;
import unnamed.DisplayConstants;
import unnamed.LiveReportClient;
import unnamed.RecordingManager;
import unnamed.DownloadWorker;
import unnamed.StateListener;
import unnamed.PollingManager;
import unnamed.Flags;
import unnamed.ActivityLauncher;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AnalyticsTracker;
import unnamed.Logger;
import unnamed.LiveSession;
import unnamed.LiveStreamController;
import unnamed.OverlayController;
import unnamed.FacebookBroadcaster;
import unnamed.ConnectionListener;
import unnamed.LiveStreamController.LiveCallback;
import unnamed.OverlayController.OverlayListener;

/**
 * Acts as the listener for the stream controllers, the overlay and RecordingManager, so most
 * callbacks here are invoked by those objects rather than by Android.
 */
public class ScreenCaptureService extends Service implements ConnectionListener, LiveCallback, OverlayListener, StateListener {


    private static final int NOTIFICATION_ID = 9906;
    /**
     * Set in onCreate and cleared in onDestroy; many calls below pass it as their Context, so they
     * expect the service to be alive.
     */
    public static ScreenCaptureService instance;
    public static LiveStreamController streamer;
    public static FacebookBroadcaster rtmpStreamer;
    /**
     * Static, so at most one elapsed-time timer is referenced; onAlmostEnd cancels the previous
     * timer before replacing it.
     */
    public static CountDownTimer streamTimer;
    public static final int NONE = -1;
    public static final String RECEIVER_KEY = "KEY_RECEIVER";
    public static final String MESSAGE_KEY = "KEY_MESSAGE";
    public static final String EXTRA_RESULT_INTENT = "resultIntent";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    static final String ACTION_EXIT = "CameraFiLive.EXIT";
    static final String ACTION_MENU = "CameraFiLive.MENU";
    public static final int SERVER_PORT = 59706;
    /**
     * The first notification must go through startForeground; once that has happened, later builds
     * only replace it under the same id.
     */
    private boolean notificationShown = false;
    private boolean foregroundPending = false;
    private int resultCodeValue;
    private Intent resultIntent;
    private AppConfig settings;
    private OverlayController captureController;
    public LiveSession chatHelper;
    /**
     * hours, minutes and seconds are written by each timer tick and read by uiHandler when message
     * 2 arrives.
     */
    private int seconds;
    private int hours;
    private int minutes;
    /**
     * Starts at -1 so the first real rotation always counts as a change.
     */
    int lastRotation = -1;
    private long startTime;
    private TimeListener timeListener;
    private String filePath;
    private OrientationEventListener orientListener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with no action is the initial start that carries the screen-capture permission
        // result; the notification actions always carry an action.
        if (intent.getAction() == null) {
            resultCodeValue = intent.getIntExtra(EXTRA_RESULT_CODE, 1337);
            resultIntent = intent.getParcelableExtra(EXTRA_RESULT_INTENT);
            try {
                showNotification(!foregroundPending);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            foregroundPending = false;
        } else if (ACTION_MENU.equals(intent.getAction())) {
            // Closing the system dialogs collapses the notification shade, so the overlay menu is
            // not hidden behind it.
            captureController.showMenu();
            Intent itCloseDialog = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            getApplicationContext().sendBroadcast(itCloseDialog);
        } else if (ACTION_EXIT.equals(intent.getAction())) {
            // While live output is running or a recording is in progress, exit goes through the
            // confirmation path; otherwise the process is ended at once.
            if (LiveNodeManager.liveOutput != null && LiveNodeManager.liveOutput.isRunning()) {
                onExitClicked(true);
            } else if (Flags.recording) {
                onExitClicked(true);
            } else {
                terminate();
            }
        }
        // Not sticky: if the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Created without a Looper, so it binds to the thread that constructs the service (the main
     * thread). The overlay calls below therefore run on the UI thread even when the message was
     * posted from a background thread. Codes: 2 is a timer tick, 3 is stopped, 4 is started and 5
     * is deleted.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                captureController.setTime(hours, minutes, seconds);
                long fileSize = filePath == null ? 0 : new File(filePath).length(); // no file while only streaming
                // size is in KiB, so the limits below are KiB counts: 3.5*1024*1024 KiB is 3.5 GiB
                // and 2.0*1024*1024 KiB is 2 GiB.
                double size = (double) fileSize / 1024;

                // Past 3.5 GiB the recording is stopped as a manual stop (auto=false), so the
                // process stays alive.
                if (size > 3.5 * 1024 * 1024) {
                    stopRecording(false);
                } else if (size > 2.0 * 1024 * 1024 && !RecordingManager.getInstance().isRecordingPending()) {
                    RecordingManager.getInstance().setRecordingPending(true);
                    notifyFileSize(fileSize);
                }
                Logger.logDebugFormat(Logger.getMethodName2(), "filePath:%s, fileSize:%fMB",
                        filePath, size / 1024);
            } else if (msg.what == 3) {
                captureController.updateStopState(false);
            } else if (msg.what == 4) {
                captureController.updateStartState(false);
            } else if (msg.what == 5) {
                captureController.handleDeleted();
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d("bmw", "ScreenCaptureService.onDestroy S->");
        // Disabled first so that no rotation callback reaches the overlay after it has been
        // destroyed.
        if (orientListener != null) {
            orientListener.disable();
        }
        stopStreaming();
        stopForeground(true);

        LiveNodeManager.releaseNodes();
        LiveNodeManager.releaseMic();

        // From here on, code that uses instance as its Context gets null.
        instance = null;
        captureController.destroy();

        // Closes any dialog activity this service opened, so it does not outlive the service.
        if (BlankActivity.currentActivity != null) {
            BlankActivity.currentActivity.finish();
        }

        CameraHolder.release();

        super.onDestroy();
        Log.d("bmw", "ScreenCaptureService.onDestroy <-E");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; any bind attempt fails with this exception.
        throw new IllegalStateException("go away");//binding not allowed
    }

    private void showNotification(boolean startForeground) {
        Notification notification = NotificationBuilder.getInstance().build(
                this,
                "comment",
                getString(R.string.app_name),
                getString(R.string.notify_menu),
                getString(R.string.notify_exit),
                R.drawable.ic_launcher,
                R.mipmap.ic_launcher,
                R.drawable.ic_eject_white_24dp,
                R.drawable.ic_eject_white_24dp,
                createServiceIntent(ScreenCaptureService.ACTION_MENU),
                createServiceIntent(ScreenCaptureService.ACTION_EXIT),
                Color.parseColor("#e74f61")
        );
        // After the first call, the notification is updated in place under NOTIFICATION_ID instead
        // of calling startForeground again.
        if (notificationShown) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
            notificationShown = true;
        }
    }

    private PendingIntent createServiceIntent(String action) {
        Intent intent = new Intent(this, this.getClass());
        intent.setAction(action);
        // Both actions use request code 0. Their PendingIntents stay distinct because Intent
        // equality compares the action, which differs between MENU and EXIT.
        return PendingIntent.getService(this, 0, intent, 0);
    }


    /**
     * Synchronized so that two start requests cannot run the network check and the
     * RecordingManager start at the same time.
     */
    private synchronized void checkNetworkAndStart() {
        if (!AppUtils.isNetworkConnected(instance)) {
            // no network
            notifyError(-501, "");
            this.stopCapture();
        } else {
            // For Facebook without a broadcast, polling data is fetched before the start is handed
            // to RecordingManager.
            if (settings.isFacebookWithoutBroadcast()) {
                PollingManager.getInstance(this).fetchData();
            }
            RecordingManager.getInstance().start3(this, this);
        }
    }

    public void startRecording(String FilePath) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "CurrentState.isRecording:%s", Flags.recording);
        // The path is stored even when a recording is already running, which makes uiHandler's
        // size checks follow the newest path.
        filePath = FilePath;
        // Setup runs only on the transition from not recording to recording; a repeat call only
        // updates filePath.
        if (Flags.recording == false) {
            Flags.recording = true;
            // Ad autorefresh is disabled while recording; stopRecording sets it back from the same
            // flag.
            VaultMoPubView.autorefreshDisabled = Flags.recording;
            prepareStreaming();
            captureController.updateGoButton(true);
            Toast.makeText(ScreenCaptureService.instance, getString(R.string.recording_started), Toast.LENGTH_SHORT).show();
            try {
                Flags.screenRecording = true;
                // 4 is View.INVISIBLE, which hides the floating button while recording.
                captureController.setFloatingVisibility(4);
                // Resets the elapsed time that the timer started by prepareStreaming counts up
                // from.
                settings.setStreamingTime(0L);

                int orientation = captureController.getConfiguration().orientation;
                Logger.logDebugFormat(Logger.getMethodName2(), "orientation:%d", orientation);
                // The encoder follows the overlay orientation. With screenWidth 1920 and
                // screenHeight 1080, landscape encodes 1920x1080 and any other orientation encodes
                // 1080x1920.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LiveNodeManager.videoCodec.setWidth(DisplayConstants.screenWidth);
                    LiveNodeManager.videoCodec.setHeight(DisplayConstants.screenHeight);
                } else {
                    LiveNodeManager.videoCodec.setWidth(DisplayConstants.screenHeight);
                    LiveNodeManager.videoCodec.setHeight(DisplayConstants.screenWidth);
                }
                Logger.logDebugFormat(Logger.getMethodName2(), "LiveCam %d:%d", DisplayConstants.screenWidth, DisplayConstants.screenHeight);
                Logger.logDebugFormat(Logger.getMethodName2(), "VLiveComp.mNodeEncV %d:%d, getBitrate():%d", LiveNodeManager.videoCodec.getWidth(), LiveNodeManager.videoCodec.getHeight(), LiveNodeManager.videoCodec.getBitrate());

                // The watermark is repositioned against the encoder size just set, with a 0.050f
                // offset on each axis, so it must come after the width and height are applied.
                if (LiveNodeManager.getWatermark() != null) {
                    DownloadWorker
                            .adjustSourcePosition(LiveNodeManager.nodeGraph, LiveNodeManager.getWatermark(), 0.050f, 0.050f, LiveNodeManager.nodeGraph.getSource(0, false), LiveNodeManager.videoCodec, LiveNodeManager.videoCodec.getWidth(), LiveNodeManager.videoCodec.getHeight());
                }

                // Both codecs are started before the muxer receives its output path and starts.
                LiveNodeManager.videoCodec.start();
                LiveNodeManager.audioCodec.start();

                LiveNodeManager.muxer.setOutputPath(FilePath);
                LiveNodeManager.muxer.start();
                setActive(false);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));

                stopRecording(false);
                stopCapture();
            }

        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Controls banner autorefresh: false while recording, true again on stop.
     */
    private void setActive(boolean active) {
        ServerSelectActivity.getAdManager(this).setBannerAutorefresh(active);
    }

    private synchronized void stopStreaming() {
        Log.d("bmw", "stopStreaming");
        // Synchronized like checkNetworkAndStart, so a restart of RecordingManager does not
        // overlap a start.
        RecordingManager.getInstance().restart(this);
    }

    public void stopRecording(boolean auto) {
        Logger.logDebug(Logger.getMethodName2());
        // Guarded by the flag, so a second stop is a no-op apart from logging.
        if (Flags.recording == true) {
            Flags.recording = false;
            VaultMoPubView.autorefreshDisabled = Flags.recording;
            if (!AppUtils.isBackgroundMode()) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE; these run only when the app is not in
                // background mode.
                captureController.setFloatingVisibility(0);
                captureController.setFloatingVisibility(4);
                setActive(true);
            }
            stopCapture();

            captureController.updateGoButton(false);
            Toast.makeText(ScreenCaptureService.instance, getString(R.string.recording_stopped), Toast.LENGTH_SHORT).show();

            try {
                // A manual stop (auto false) passes true to each stop call; an automatic stop
                // passes false and then ends the process.
                LiveNodeManager.videoCodec.stop(auto ? false : true);
                LiveNodeManager.audioCodec.stop(auto ? false : true);
                LiveNodeManager.muxer.stop(auto ? false : true);

                // An automatic stop ends the whole process once the pipeline has stopped.
                if (auto)
                    terminate();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
            }
        }
        Logger.logError(Logger.getMethodName2());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsTracker.getInstance(ServerSelectActivity.activeInstance).sendScreenView("Screen Mode");
        Logger.logDebugFormat(ScreenCaptureService.class.getSimpleName() + ":" + Logger.getMethodName2(), "");
        // instance is set before the controllers are built, because they receive it and later
        // calls use it as their Context.
        instance = this;
        settings = new AppConfig(this);

        streamer = new LiveStreamController(instance, settings);
        rtmpStreamer = new FacebookBroadcaster(instance, settings);
        captureController = new OverlayController(ScreenCaptureService.this, settings, ScreenCaptureService.this);
        captureController.create();

        // If pipeline initialisation fails, the exception is only printed and prepareScreenMode
        // still runs.
        try {
            LiveNodeManager.init(this);
            LiveNodeManager.muxer.addListener(RecordingManager.getInstance());
            LiveNodeManager.liveOutput.addListener(RecordingManager.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LiveNodeManager.prepareScreenMode();

        // Maps display rotation to an overlay orientation: ROTATION_0 gives 90, 90 gives 0, 180
        // gives 270 and 270 gives 180. Only a change from lastRotation is applied.
        orientListener = new OrientationEventListener(ScreenCaptureService.this) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (lastRotation != rotation) {
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            Log.i("bmw", "setCameraDisplayOrientation >>> portrait");
                            captureController.setOrientation(90);
                            break;
                        case Surface.ROTATION_90:
                            Log.i("bmw", "setCameraDisplayOrientation >>> landscape");
                            captureController.setOrientation(0);
                            break;
                        case Surface.ROTATION_180:
                            Log.i("bmw", "setCameraDisplayOrientation >>> reverse portrait");
                            captureController.setOrientation(270);
                            break;
                        case Surface.ROTATION_270:
                            Log.i("bmw", "setCameraDisplayOrientation >>> reverse landscape");
                            captureController.setOrientation(180);
                            break;
                        default:
                            break;
                    }
                }
                // Logs a rotation change whose parity is unchanged, such as 1 to 3 (landscape to
                // reverse landscape). Because -1 & 1 is 1, a first reading of 1 or 3 also logs.
                if (rotation != lastRotation && (rotation & 0x1) == (lastRotation & 0x1)) {
                    Log.i("bmw", "unhandled orientation changed >>> " + rotation);
                }
                lastRotation = rotation;
            }
        };
        // Listening starts only when the device has a usable orientation sensor.
        if (orientListener.canDetectOrientation()) {
            orientListener.enable();
        }

        // When 480p is not allowed, a saved 480p choice is streamed at 360p; any other resolution
        // is used as saved.
        if (AudioLabels.allow480p == false && settings.getResolution().equals("480p")) {
            settings.setStreamResolution("360p");
        } else {
            settings.setStreamResolution(settings.getResolution());
        }

        // The watermark is added only when MainActivity is neither live nor screen recording.
        if (MainActivity.liveActive == false && MainActivity.screenRecording == false) {
            try {
                LiveNodeManager.addCameraWatermark(this);
            } catch (Exception e) {
                Log.d("bmw", "addCameraFiWaterMark  e: " + e);
                e.printStackTrace();
            }
        }

        // Dialog 5 is shown for Google without a broadcast, or for Facebook without a broadcast
        // whose live output exists and is not running.
        if (settings.isGoogleWithoutBroadcast() || (settings.isFacebookWithoutBroadcast() && LiveNodeManager.liveOutput != null && !LiveNodeManager.liveOutput.isRunning())) {
            showDeletedDialog();
        }
        // The chat session is created only when recording is enabled, so chatHelper can be null
        // elsewhere.
        if (LiveSession.recordingEnabled) {
            chatHelper = new LiveSession(this, LiveSession.TYPE_SERVICE);
        }
        try {
            LiveNodeManager.attachMic();
        } catch (Exception e) {
            Log.d("bmw", "ScreenCaptureService linkIntMic e:" + e.getMessage());
            e.printStackTrace();
        }
    }



    public WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }


    public FloatingWindow getFloatingButton() {
        return captureController.getFloatingButton();
    }


    @Override
    public void onError(int result, String url) {
        Log.d("bmw", "onStarted");
        // A result of 0 lets streaming proceed; any other value is shown as an error together with
        // the URL.
        if (result == 0) {
            prepareStreaming();
            streamer.startWithWindow(instance, getWindowManager(), getFloatingButton(), this, this);

            captureController.updateGoButton(true);
            // For servers other than Google and Facebook, the id is the server name joined with a
            // random int, for example "rtmp" and -12345 giving "rtmp-12345". It is stored so that
            // onFinish4 can report the end under the same id.
            if (!settings.isGoogle() && !settings.isFacebook2()) {

                Random generator = new Random();
                String idForStream = settings.getSelectedServer() + generator.nextInt();
                settings.setOtherServerBroadcastId(idForStream);
                new LiveReportClient(instance).sendLiveInsert(
                        idForStream,
                        settings.getSelectedServer(),
                        settings.getResolution(),
                        null,
                        null,
                        settings.getTitle(),
                        null,
                        null, 0);
            }
        } else {
            notifyError(result, url);
        }
    }

    @Override
    public void onPrepare() {
        Log.d("bmw", "onPreStart");
    }

    @Override
    public void onFinish4() {
        Log.d("bmw", "onStoped");
        // Stops the timer first; for other servers the end is then reported with the id saved in
        // onError.
        this.stopCapture();
        captureController.updateGoButton(false);
        if (!settings.isGoogle() && !settings.isFacebook2()) {
            new LiveReportClient(instance).sendLiveUpdate(settings.getOtherServerBroadcastId(), null, null, 0L, null, "End");
        }
        // The process is ended only when the overlay reports itself active.
        if (captureController.getActive()) {
            terminate();
        }
    }

    private void startMainNewTask() {
        // Opens dialog 0 with its answers routed back through a new MessageReceiver.
        ActivityLauncher.startBlankWithReceiver(
                ScreenCaptureService.instance,
                0,
                new MessageReceiver(), false);
    }

    @Override
    public void onSettingsClicked() {
        ActivityLauncher.startSettingsWithReceiver(this, new MessageReceiver());
    }

    @Override
    public void onShareClicked() {
        String url;
        // Google shares a watch link built from the broadcast id. Other servers share the Facebook
        // host plus the stored permalink, with Facebook excluded as a share target.
        if (settings.isGoogle()) {
            url = "https://www.youtube.com/watch?v=" + settings.getBroadcastId();
            AppUtils.shareText(instance, settings, url);
        } else {
            url = "https://www.facebook.com" + settings.getPermalinkUrl();
            AppUtils.shareTextExcludingFacebook(instance, settings, url);
        }
    }

    @Override
    public void onStartClicked() {
        onGoToggled();
    }

    @Override
    public void onGoToggled() {
        Logger.logDebug(Logger.getMethodName2());
        // Record mode is a simple toggle: stop if recording, otherwise save the orientation and
        // open start dialog 2.
        if (AppConfig.recordMode) {
            Logger.logDebugFormat(Logger.getMethodName2(), "CurrentState.isRecording:%s", Flags.recording);
            if (Flags.recording == true) {
                stopRecording(false);
            } else {

                int orientation = captureController.getConfiguration().orientation;
                Logger.logDebugFormat(Logger.getMethodName2(), "orientation:%d", orientation);
                // Requested orientation is 0 for landscape and 1 for any other orientation.
                settings.setRequestOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1);

                showStartDialog();
            }
        } else if (AppConfig.recordMode == false) {
            if (!prepareStreamUrl()) {
                ActivityLauncher.startMainNewTask(this);
                Toast.makeText(ScreenCaptureService.instance, getString(R.string.rtmp_url_is_null), Toast.LENGTH_SHORT).show();
                return;
            }

            // An empty selected server stops the timer, returns to the main screen and shows the
            // missing-URL toast.
            if (settings.getSelectedServer().equals("")) {
                this.stopCapture();
                ActivityLauncher.startMainNewTask(this);
                Toast.makeText(ScreenCaptureService.instance, getString(R.string.rtmp_url_is_null), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Flows that create a broadcast go to dialog 0. Otherwise a screen cast that
                // exists but has not started asks first, and any other case starts directly.
                if (settings.isGoogleWithBroadcast() || settings.isFacebookWithBroadcast()) {
                    Log.d("bmw", "showBroadcastCreateDialog()");
                    startMainNewTask();
                } else {
                    if (LiveNodeManager.getScreenCast() != null && !LiveNodeManager.getScreenCast().isStarted()) {
                        Log.d("bmw", "showScreenCaptureStartDialog()");
                        showStartDialog();
                    } else {
                        checkNetworkAndStart();
                    }
                }
            }
        }
        Logger.logError(Logger.getMethodName2());
    }

    @Override
    public void onExitClicked(boolean serviceWillBeDismissed) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "serviceWillBeDismissed:%s", serviceWillBeDismissed);

        // Record mode and the Google/Facebook flows ask for confirmation; any other server stops
        // the broadcast without asking.
        if (AppConfig.recordMode) {
            confirmExit(serviceWillBeDismissed);
        } else if (settings.isGoogle() || settings.isFacebook2()) {
            Log.d("bmw", "showBroadcastCloseDialog");
            confirmExit(serviceWillBeDismissed);
        } else {
            captureController.stopBroadcast(serviceWillBeDismissed);
            stopStreaming();
        }
        Logger.logDebug(Logger.getMethodName2());
    }

    private void confirmExit(boolean serviceWillBeDismissed) {
        if (AppConfig.recordMode) {
            // In record mode the exit dialog opens only while recording. Outside record mode it
            // opens only for the without-broadcast variants; any other case does nothing.
            if (Flags.recording) {
                ActivityLauncher.startBlankWithReceiver(instance, 1, new MessageReceiver(), serviceWillBeDismissed);
            }
        } else if (settings.isGoogleWithoutBroadcast() || settings.isFacebookWithoutBroadcast()) {
            ActivityLauncher.startBlankWithReceiver(instance, 1, new MessageReceiver(), serviceWillBeDismissed);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int i = newConfig.orientation;
        }
    }


    public void notifyError(int errorCode, String description) {
        ActivityLauncher.startErrorBlank(instance, errorCode, description);
    }

    public void onFileSizeChanged(long fileSize) {
        ActivityLauncher.startFileSizeBlank(instance, fileSize);
    }

    private boolean prepareStreamUrl() {
        String rtmpUrl;


        if (settings.isGoogle()) {
            // Google uses a fixed ingest prefix plus the stream key, Facebook stores the full URL
            // as its key, and other servers use the live status string.
            rtmpUrl = "rtmp://a.rtmp.youtube.com/live2/" + settings.getStreamKey();
        } else if (settings.isFacebook2()) {
            rtmpUrl = settings.getStreamKey();
        } else {
            rtmpUrl = settings.getLiveStatus();
        }


        if (rtmpUrl != "" && rtmpUrl != null && (rtmpUrl == null || !rtmpUrl.equals(""))) {
            settings.getStreamKey().equals("");
        }
        if (LiveNodeManager.liveOutput != null) {
            // The URL goes into output slot 2 for rtsp and slot 1 for every other server.
            if (settings.getSelectedServer().equals("rtsp")) {
                LiveNodeManager.liveOutput.replaceUrl(2, rtmpUrl);
            } else  {
                LiveNodeManager.liveOutput.replaceUrl(1, rtmpUrl);
            }
        }
        return true;
    }

    public void setTimeListener(TimeListener timeListener) {
        this.timeListener = timeListener;
    }

    public void releaseCapture() {
        if (captureController != null) {
            captureController.releaseCapture();
        }
    }

    public void stopTimer() {
        settings.getSelectedServer().equals("rtsp");

        // Cancels the timer, then sends message 3 so the overlay returns to its stopped state.
        if (streamTimer != null) {
            streamTimer.cancel();
        }
        sendUiMessage(3, false);
    }

    public void notifyFileSize(long fileSize) {
        onFileSizeChanged(fileSize);
    }

    public void setFloatingVisibility(int visibility) {
        captureController.setFloatingVisibility(visibility);
    }

    private void sendUiMessage(final int what, final boolean onCurrentThread) {
        // When not on the current thread, a short-lived thread only posts the message; either way
        // the handling runs on uiHandler's thread.
        if (!onCurrentThread) {
            new Thread() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(what);
                }
            }.start();
        } else {
            uiHandler.sendEmptyMessage(what);
        }
    }

    @Override
    public void onAlmostEnd() {
        Logger.logDebug(Logger.getMethodName2());
        Log.d("bmw", "startStreamingTimeTimer");
        settings.getSelectedServer().equals("rtsp");
        // Starts the elapsed-time timer, cancelling any earlier one so that only one ticks.
        if (streamTimer != null) {
            streamTimer.cancel();
        }
        // 60*60*60*1000 is 216,000,000 ms (60 hours) with a 1000 ms tick; onFinish does nothing,
        // so ticking stops at that point.
        streamTimer = new CountDownTimer(60 * 60 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // elapsed time is kept in milliseconds
                long totalSeconds = settings.getStreamingTime() / 1000;
                // Example: a stored 3,725,000 ms gives 3725 s, hours 1, remainder 125, minutes 2
                // and seconds 5.
                hours = (int) (totalSeconds / 3600);
                long secondsOfHour = totalSeconds % 3600;
                minutes = (int) (secondsOfHour / 60);
                seconds = (int) secondsOfHour % 60;

                sendUiMessage(2, false);

                if (settings.isGoogle()
                        && minutes != 0
                        && minutes % 5 == 0) {
                    int currentSeconds = seconds;
                }

                // The status poll runs whenever seconds is a multiple of 30, including 0, so it
                // also runs on the first tick.
                if (seconds % 30 == 0) {
                    startStreamByType();
                }
                if (seconds != 0 && seconds % 35 == 0) {
                    settings.isFacebookWithoutBroadcast();
                }

                if (timeListener != null) {
                    timeListener.onTimeChanged(totalSeconds);
                }
                // Time is advanced after it has been read, so the first tick after a reset shows
                // 0:00:00.
                settings.setStreamingTime(settings.getStreamingTime() + 1000);
            }

            @Override
            public void onFinish() {
            }
        };
        streamTimer.start();

        // Message 4 switches the overlay to its started state.
        sendUiMessage(4, false);
        Logger.logError(Logger.getMethodName2());
    }

    private void prepareStreaming() {
        Logger.logDebug(Logger.getMethodName2());
        // Record mode always starts the timer. In streaming mode, any non-Google server starts it,
        // and Google does so only without a broadcast and with stream info; Google with a
        // broadcast starts nothing here.
        if (AppConfig.recordMode) {
            onAlmostEnd();
        } else if (!settings.isGoogle() || (!settings.isStreamInfoEmpty() && settings.isGoogleWithoutBroadcast())) {
            // The chat state is reset and reloaded before the timer starts, and the chat window is
            // shown after it.
            if (LiveSession.recordingEnabled && MainActivity.previewing && chatHelper != null) {
                chatHelper.reset();
                chatHelper.loadPrefs("facebook_data", "facebook_chat");
            }
            onAlmostEnd();
            if (LiveSession.recordingEnabled && MainActivity.previewing) {
                captureController.showChatWindow();
            }
        }
        Logger.logDebug(Logger.getMethodName2());
    }

    @Override
    public void onDialogShown() {
        Log.d("bmw", "dismissShotImage");
        captureController.hideOverlay();
    }

    @Override
    public void onDialogDismissed() {
        Log.d("bmw", "showShotImage");
        captureController.showOverlay();
    }


    public void stopCapture() {
        stopTimer();
        // Stops the timer and attaches this service as the streamer's callback again.
        streamer.attachCallback(this);
    }

    private void terminate() {
        // The process is killed right after stopSelf, so code after this call does not run.
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onServerError(String errorMessage) {
        // Server errors are reported under code 404 with the server message as the description.
        notifyError(404, errorMessage);
    }

    @Override
    public void onLiveEnded() {
        stopStreaming();
    }

    private void startStreamByType() {
        // Polls live status for Google and for Facebook; other servers have nothing to poll.
        if (this.settings.isGoogle()) {
            streamer.fetchStatus(this, this);
        } else if (this.settings.isFacebook2()) {
            rtmpStreamer.fetchLiveStatus(this, this);
        }
    }

    public interface TimeListener {
        void onTimeChanged(long time);
    }

    @Override
    public void onViewersChanged(String content) {
        captureController.setViewerCount(content);
    }

    /**
     * Created with no Handler, so results are delivered on whatever thread sends them rather than
     * on the main thread. Overlay updates therefore go through message 5 where needed.
     */
    public class MessageReceiver extends ResultReceiver {

        public MessageReceiver() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Logger.logDebug(Logger.getMethodName2());
            // Only a resultCode of -1 (Activity.RESULT_OK) carries a message; anything else is
            // ignored.
            if (resultCode != -1) {
                return;
            }

            String result = resultData.getString(MESSAGE_KEY);
            Logger.logDebugFormat(Logger.getMethodName2(), "message:%s", result);

            if (result == "onClickStartBtn") {
                onGoToggled();
            } else if (result == "stopStreaming") {
                stopStreaming();
            } else if (result == "finish") {
                terminate();
            } else if (result == "onDeleted") {
                // Routed through uiHandler so that handleDeleted runs on the UI thread.
                sendUiMessage(5, false);
            } else if (result == "setScreenFloatingActionButton") {
                // The floating icon reflects whether the live output is currently running.
                if (LiveNodeManager.liveOutput != null && LiveNodeManager.liveOutput.isRunning()) {
                    captureController.updateIcon(true);
                } else {
                    captureController.updateIcon(false);
                }
            }
            Logger.logError(Logger.getMethodName2());
        }
    }

    @Override
    public void onTextToggle(String event, boolean allowWhileLive) {
    }

    private void showDeletedDialog() {
        // Opens dialog 5 with its answer routed back through a new MessageReceiver.
        ActivityLauncher.startBlankWithReceiver(
                instance,
                5,
                new MessageReceiver(), false);
    }

    private void showStartDialog() {
        Logger.logDebug(Logger.getMethodName2());
        // Dialog 2 returns "onClickStartBtn" to re-enter onGoToggled, or other messages handled by
        // MessageReceiver.
        ActivityLauncher.startBlankWithReceiver(
                instance,
                2,
                new MessageReceiver(), false);
        Logger.logError(Logger.getMethodName2());
    }


    @Override
    public void onNotice(String message) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onStreamStarted() {
    }

    @Override
    public void onStreamStopped() {
    }

    @Override
    public void onStreamCanceled() {
    }

    @Override
    public void onDismissed() {
    }
}
