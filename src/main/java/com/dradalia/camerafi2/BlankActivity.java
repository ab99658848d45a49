/*
 * Helper activity that shows one screen-capture dialog or runs one capture step, chosen by the
 * integer "mode" extra. It reports outcomes to its starter by sending bundles with a "KEY_MESSAGE"
 * string through the ResultReceiver passed in the intent. Depending on mode, it shows the
 * broadcast creation dialog or a close, continue, error, block-user or notice dialog; prepares the
 * screen capture source; exits the app; releases capture; or shows a file size. The screen-capture
 * permission result arrives in onActivityResult, which fits the capture source to the broadcast
 * size and then creates the broadcast, starts a local recording or signals the starter to begin.
 * State is shared with the capture service through static fields of ScreenCaptureService,
 * LiveNodeManager and AppConfig.
 */
package com.dradalia.camerafi2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.WindowManager;

import com.dradalia.camerafi2.screen.ScreenCaptureService;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AvcEncoderSource;
import unnamed.BroadcastCreateDialog;
import unnamed.LiveNodeManager;
import unnamed.DisplayConstants;
import unnamed.LiveBaseActivity;
import unnamed.Logger;
import unnamed.Refreshable;
import unnamed.ScreenCastNode;
import unnamed.BulkTransfer;
import unnamed.YouTubeAsyncTask;

public class BlankActivity extends LiveBaseActivity implements BroadcastCreateDialog.CreateDialogListener, Refreshable {
    private BroadcastCreateDialog startDialog;
    private AlertDialog closeDialog;
    private AlertDialog continueDialog;
    private int mode;
    private ResultReceiver resultReceiver;

    /**
     * Set in onCreate and cleared in onDestroy, so it points at the live instance or is null;
     * startScreenCapture uses it to find the storage directory.
     */
    public static Activity currentActivity;
    /**
     * When true, sendFinishMessage reports "finish" to the starter once and then clears the flag.
     * The close dialog also passes it to stopRecording.
     */
    private boolean dismissAfterService = false;

    private int errorNum;
    private String exceptionMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Logger.logDebug("BlankActivity:" + Logger.getMethodName2());
        currentActivity = this;

        Intent intent = getIntent();
        // A missing extra gives 0, which shows the broadcast creation dialog. Values outside 0 to
        // 9 show nothing and leave the activity open.
        mode = intent.getIntExtra("mode", 0);
        dismissAfterService = intent.getBooleanExtra("serviceWillBeDismissed", false);
        Logger.logDebugFormat("BlankActivity:" + Logger.getMethodName2(), "mode:%d", mode);

        // Every path that sends a message uses this receiver without a null check, so the starter
        // must put a ResultReceiver under "KEY_RECEIVER".
        resultReceiver = getIntent().getParcelableExtra("KEY_RECEIVER");
        // The dialog gets this activity for both callbacks it takes, and orientation selection is
        // turned on before it is shown.
        if (mode == 0) {
            startDialog = new BroadcastCreateDialog(this, R.style.CreateDialogTheme, accountHelper);
            startDialog.setCallbacks(this, this);
            startDialog.setOrientationEnabled(true);
            startDialog.show();
        } else if (mode == 1) {
            // Mode 1 asks the user to confirm ending the session, with text that depends on
            // AppConfig.recordMode. Cancel only closes this screen.
            closeDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(AppConfig.recordMode ? R.string.warn_close_recording : R.string.warn_close_live))
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            closeActivity();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // In record mode the activity closes right away; in live mode this button
                        // leaves it open.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            stopCapture(dismissAfterService);
                            if (AppConfig.recordMode) {
                                closeActivity();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create();
            closeDialog.show();
            AppUtils.setDialogBackgroundFromParent(closeDialog);
            // Recording info is stored only when a muxer exists, using the video codec's width.
            if (LiveNodeManager.muxer != null) {
                BulkTransfer.setRecordingInfo(this, LiveNodeManager.videoCodec.getWidth());
            }
        } else if (mode == 2) {
            startCreate();
        } else if (mode == 3) {
            errorNum = intent.getIntExtra("errorNum", 0);
            exceptionMsg = intent.getStringExtra("exceptionMsg");

            // Error code -1024 shows exceptionMsg directly; any other code is logged first and
            // then shown the same way.
            if (errorNum == -1024) {
                showErrorDialog(exceptionMsg);
            } else {
                Log.d("bmw", "BlankActivity AlertDialog errorNum: " + errorNum);
                showErrorDialog(exceptionMsg);
            }
        } else if (mode == 4) {
            String displayName, channelId;
            displayName = intent.getStringExtra("displayName");
            channelId = intent.getStringExtra("channelId");
            // The channel id is what gets banned if the user confirms; the display name is only
            // shown.
            showBlockDialog(displayName, channelId);
        } else if (mode == 5) {
            // Mode 5 asks whether to keep broadcasting. OK closes the screen and signals the
            // starter to start; Cancel calls stopCapture(false) and leaves the activity open.
            continueDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.is_continue_broadcast))
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            stopCapture(false);
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            closeActivity();
                            sendStartMessage();
                        }
                    })
                    .setCancelable(false)
                    .create();
            continueDialog.show();
        } else if (mode == 6) {
            String title = intent.getStringExtra(("name"));
            String channelId = intent.getStringExtra("displayString");
            String msg = intent.getStringExtra(("message"));
            // The title joins the "name" and "displayString" extras with a space; if either extra
            // is missing, Java string concatenation inserts "null".
            new AlertDialog.Builder(this).setTitle(title + " " + channelId).setMessage(msg).setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closeActivity();
                        }
                    }).setCancelable(false).show();
        } else if (mode == 7) {
            // The app exits only when MainActivity.exitDialogEnabled is false; this screen closes
            // in both cases.
            if (!MainActivity.exitDialogEnabled) {
                exitApp();
            }
            closeActivity();
        } else if (mode == 8) {
            // Mode 8 releases capture only if the service instance exists, and it does not close
            // this activity.
            if (!(ScreenCaptureService.instance == null)) {
                ScreenCaptureService.instance.releaseCapture();
            }
        } else if (mode == 9) {
            // The size defaults to 0 when the extra is missing.
            long fileSize = intent.getLongExtra("fileSize", 0);
            AppUtils.showFileSize(BlankActivity.this, fileSize);
        }

        Logger.logError("BlankActivity:" + Logger.getMethodName2());
    }

    /**
     * In record mode it stops the file recording on ScreenCaptureService.instance, which must
     * exist. Otherwise it branches on account state: a ready account goes through
     * streamer.startWithManager and an authorized one through rtmpStreamer.connect. Each call is
     * skipped if its streamer is null, and this activity is passed for every callback.
     */
    private void stopCapture(boolean dismissAfterService) {
        if (AppConfig.recordMode) {
            ScreenCaptureService.instance.stopRecording(dismissAfterService);
        }else {
            if (isAccountReady()) {
                if (ScreenCaptureService.streamer != null) {
                    ScreenCaptureService.streamer.startWithManager(this, this, this);
                }
            } else if (isAccountAuthorized()) {
                if (ScreenCaptureService.rtmpStreamer != null) {
                    ScreenCaptureService.rtmpStreamer.connect(this, this, this);
                }
            }
        }
    }

    /**
     * Closes first, then sends "finish" only if dismissAfterService is set.
     */
    @Override
    public void onCancel() {
        closeActivity();
        sendFinishMessage();
    }

    /**
     * Tells the starter to begin by sending "onClickStartBtn"; the activity itself is not closed
     * here.
     */
    @Override
    public void onDismissed() {
        Log.d("bmw", "onCreateCompleted()");
        sendStartMessage();
    }

    /**
     * Always sends "onDeleted". When replaceAll is false it also closes and may send "finish", so
     * the starter can receive two messages in a row.
     */
    @Override
    public void onTextToggle(String syncText, boolean replaceAll) {
        Log.d("bmw", "onDeleted S->");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_MESSAGE", "onDeleted");
        resultReceiver.send(Activity.RESULT_OK, bundle);
        if (!replaceAll) {
            closeActivity();
            sendFinishMessage();
        }
        Log.d("bmw", "onDeleted <-E");
    }

    /**
     * Reports "stopStreaming" but leaves this activity open.
     */
    @Override
    public void onLiveEnded() {
        Log.d("bmw", "forceStopStreaming S->");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_MESSAGE", "stopStreaming");
        resultReceiver.send(Activity.RESULT_OK, bundle);
        Log.d("bmw", "forceStopStreaming <-E");
    }

    @Override
    public void onNotice(String noticeText) {
    }

    /**
     * Lets the base class handle the error first, then closes and may send "finish".
     */
    @Override
    public void handleServerError(String message) {
        super.handleServerError(message);
        closeActivity();
        sendFinishMessage();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * The guard and the reset make this send at most once per true setting of the flag; for
     * example, onCancel after onTextToggle does not send "finish" twice.
     */
    private void sendFinishMessage() {
        if (dismissAfterService) {
            Bundle result = new Bundle();
            result.putString("KEY_MESSAGE", "finish");
            resultReceiver.send(Activity.RESULT_OK, result);
            dismissAfterService = false;
        }
    }

    /**
     * Clears the static reference before the base teardown so it never points at a destroyed
     * activity, and dismisses any YouTubeAsyncTask progress dialog.
     */
    @Override
    public void onDestroy() {
        Logger.logDebug("BlankActivity:" + Logger.getMethodName2());
        currentActivity = null;
        YouTubeAsyncTask.dismissProgressDialog();
        Logger.logError("BlankActivity:" + Logger.getMethodName2());
        super.onDestroy();
    }

    @Override
    public void onServerError(String errorMsg) {
        super.onServerError(errorMsg);
    }

    @Override
    public void onUpgradeRequested() {

    }

    // LiveBaseActivity keeps its error dialog to itself (the camera screen's sign-in has that name)
    private void showErrorDialog(String message) {
        showDialogMessage(message);
    }

    /**
     * OK bans the user and closes; Cancel only closes. Either button ends the activity.
     */
    private void showBlockDialog(String displayName, final String channelId) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.you_want_to_block))
                .setMessage(displayName)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onStart(channelId);
                        closeActivity();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        closeActivity();
                    }
                }).show();
    }

    /**
     * Overloads the lifecycle onStart() by taking a String, so the framework never calls it. It
     * needs ScreenCaptureService.streamer to be non-null.
     */
    private void onStart(String channelId) {
        ScreenCaptureService.streamer.banChatUser(this, 0, channelId, this);
    }

    /**
     * Sent unconditionally, unlike "finish", which depends on dismissAfterService.
     */
    private void sendStartMessage() {
        Bundle result = new Bundle();
        result.putString("KEY_MESSAGE", "onClickStartBtn");
        resultReceiver.send(Activity.RESULT_OK, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug("BlankActivity:" + Logger.getMethodName2());
        Logger.logDebugFormat("BlankActivity:" + Logger.getMethodName2(), "requestCode:%d", requestCode);

        // screen capture permission request
        if (requestCode == ScreenCastNode.REQUEST_CODE) {
            // Only the screen capture request is handled, and result codes other than OK and
            // CANCELED do nothing.
            if (resultCode == Activity.RESULT_OK) {

                // A failure in the screen cast handler is logged and swallowed, so
                // startScreenCapture still runs.
                try {
                    if (LiveNodeManager.getScreenCast() != null) {
                        LiveNodeManager.getScreenCast().handleActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                    Log.d("bmw", "handleOnActivityResult: " + e.getMessage());
                    e.printStackTrace();
                }
                startScreenCapture(requestCode, resultCode, data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A denied permission unlinks the recorder and closes the activity without
                // messaging the starter.
                LiveNodeManager.unlinkScreenRecorder();
                closeActivity();
            }
        }
        Logger.logError("BlankActivity:" + Logger.getMethodName2());
    }

    /**
     * Compares the device display, taken from ScreenCaptureService.instance, with the broadcast
     * size after both are turned to the requested orientation. It then picks the side the capture
     * source is fitted to and continues the flow chosen by mode.
     */
    private void startScreenCapture(int requestCode, int resultCode, Intent data) {
        int screenWidth = BulkTransfer.getDisplaySize(ScreenCaptureService.instance).x;
        int screenHeight = BulkTransfer.getDisplaySize(ScreenCaptureService.instance).y;
        int broadcastWidth = DisplayConstants.screenWidth;
        int broadcastHeight = DisplayConstants.screenHeight;

        // Portrait swaps the display pair if it is wider than tall and reads the broadcast size
        // swapped from DisplayConstants. Landscape swaps the display pair only when it is taller
        // than wide, and other orientations keep both as read.
        if (accountHelper.getRequestOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (screenWidth > screenHeight) {
                int tmp = screenHeight;
                screenHeight = screenWidth;
                screenWidth = tmp;
            }

            broadcastWidth = DisplayConstants.screenHeight;
            broadcastHeight = DisplayConstants.screenWidth;
        } else if(accountHelper.getRequestOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if(screenWidth < screenHeight) {
                int tmp = screenHeight;
                screenHeight = screenWidth;
                screenWidth = tmp;
            }
        }

        // Ratios of broadcast size to screen size for each side; the smaller ratio marks the
        // tighter fit.
        float wZoom = (float)broadcastWidth / (float)screenWidth;
        float hZoom = (float)broadcastHeight / (float)screenHeight;
        Log.d("bmw", String.format("screenWH: %dx%d, broadcastWH: %dx%d, zoom: %fx%f", screenWidth, screenHeight, broadcastWidth, broadcastHeight, wZoom, hZoom));
        // For example, a 1080x2340 display and a 720x1280 target give wZoom 0.667 and hZoom 0.547,
        // so the height branch is taken; equal ratios also take the height branch.
        if(wZoom < hZoom){
            LiveNodeManager.nodeGraph.setAspectFitWidth(LiveNodeManager.getScreenCast(), true, LiveNodeManager.videoCodec);
            Log.d("bmw", "setSourceMaintainAspectRatioBasedOnW mVSourceVideoScreenRecorder mNodeEncV");
        }else{
            LiveNodeManager.nodeGraph.setAspectFitHeight(LiveNodeManager.getScreenCast(), true, LiveNodeManager.videoCodec);
            Log.d("bmw", "setSourceMaintainAspectRatioBasedOnH mVSourceVideoScreenRecorder mNodeEncV");
        }

        // Mode 0 hands over to the creation dialog, mode 2 records or signals the start, and other
        // modes stop once the fit is set.
        if (mode == 0) {
            startDialog.createBroadcast();
        } else if (mode == 2) {
            if (AppConfig.recordMode) {
                Logger.logDebugFormat(Logger.getMethodName2(), "mSharedPref.getRequestOrientation():%d", accountHelper.getRequestOrientation());
                // Landscape keeps DisplayConstants as width by height; any other orientation, such
                // as portrait, swaps them.
                int width = accountHelper.getRequestOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? DisplayConstants.screenWidth : DisplayConstants.screenHeight;
                int height = accountHelper.getRequestOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? DisplayConstants.screenHeight : DisplayConstants.screenWidth;
                if (AvcEncoderSource.isResolutionSupported(width, height)) {
                    Logger.logDebugFormat(Logger.getMethodName2(), "VSinkVideoCodec.isSupportedResolution(width, height):true, width:%d, height:%d", width, height);

                    // Saves to external storage only when the save location equals
                    // "save_location_ext". The file goes under CameraFi2/video with a name from
                    // BulkTransfer.newFileName().
                    boolean isExt = accountHelper.getSaveLocation().equals("save_location_ext");
                    String filePath = String.format("%s/CameraFi2/video/%s.mp4", BulkTransfer.getStorageDir(currentActivity, isExt), BulkTransfer.newFileName());
                    Logger.logDebugFormat(Logger.getMethodName2(), "filePath:%s", filePath);
                    ScreenCaptureService.instance.startRecording(filePath);
                    closeActivity();
                } else {
                    Logger.logDebugFormat(Logger.getMethodName2(), "VSinkVideoCodec.isSupportedResolution(width, height):false, width:%d, height:%d", width, height);

                    // The message shows the size in DisplayConstants order, whatever the
                    // orientation.
                    String message = String.format("%s (%d X %d)",
                            getString(R.string.The_device_does_not_support_resolution_of2),
                            DisplayConstants.screenWidth,
                            DisplayConstants.screenHeight);
                    showDialogMessage(message);
                    ScreenCaptureService.instance.stopRecording(false);
                    closeActivity();
                }
            } else {
                // Live mode does not record here; it only closes the activity and sends
                // "onClickStartBtn".
                closeActivity();
                sendStartMessage();
            }
        }
    }

    /**
     * Prepares the screen capture node by unlinking it if it is already started, setting its
     * format for the requested orientation, attaching this activity as its context and linking it
     * again. Nothing happens when LiveNodeManager has no screen cast.
     */
    @Override
    public void startCreate() {
        Logger.logDebug(Logger.getMethodName2());
        Log.d("bmw", "onScreenCaptureStart()");

        if(LiveNodeManager.getScreenCast() != null) {
            if (LiveNodeManager.getScreenCast().isStarted()) {
                LiveNodeManager.unlinkScreenRecorder();
            }

            // Portrait uses 720 by 1280 and landscape 1280 by 720; any other orientation leaves
            // the previous format.
            if (accountHelper.getRequestOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                LiveNodeManager.getScreenCast().setFormat(720, 1280, 30, 256);
            } else if (accountHelper.getRequestOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                LiveNodeManager.getScreenCast().setFormat(1280, 720, 30, 256);
            }

            // A failed attach is only logged, and linking still goes ahead.
            try {
                LiveNodeManager.nodeContext.attachContext(this);
            } catch (Exception e) {
                Log.d("bmw", "mNodeCtx.setContext e: " + e);
                e.printStackTrace();
            }

            LiveNodeManager.linkScreenRecorder();
            Logger.logDebugFormat(Logger.getMethodName2(), "VLiveComp.linkScreenRcorder();");
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Reads the configuration from MainActivity.instance, so that static instance must be set.
     */
    public Configuration getAppConfiguration() {
        return MainActivity.instance.getResources().getConfiguration();
    }

    @Override
    public void onResolutionChanged() {

    }

    @Override
    public void onFinished() {
    }
}
