/*
 * Shared base for the streaming screens. It fills in localized source labels, turns error codes
 * and server texts into dialogs, and maps known server errors to logout or stream-end handling. It
 * also checks network, account and camera state, and tears down the global capture pipeline. Most
 * listener callbacks are empty hooks for subclasses. Dialogs and toasts requested from any thread
 * are posted to the UI thread, and the OK button of each error dialog sends its text back into
 * handleServerError. Pipeline state lives in static fields of LiveNodeManager and MainActivity,
 * which this class reads and clears.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.vl;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.SettingActivity;
import com.dradalia.camerafi2.screen.ScreenCaptureService;

import java.util.List;

/**
 * Common base live streaming activity
 */
public class LiveBaseActivity extends Activity implements PlaybackListener, ConnectionListener {

    /**
     * Created in onCreate; the account checks, handleServerError and logout all read it, so they
     * must run after onCreate.
     */
    public AppConfig accountHelper;

    boolean firstRun = true;

    protected Handler handler;

    protected Runnable pendingTask;

    /**
     * Holds only the most recent custom toast, so hideCustomToast can cancel that one and no
     * earlier ones.
     */
    protected Toast toast;

    /**
     * Kept between calls so showDeviceMessage does not stack a second device dialog on top of one
     * that is still showing.
     */
    protected AlertDialog alertDialog;

    protected AlertDialog.Builder dialogBuilder;

    /**
     * Callback when the action is finished
     */
    public void onActionFinished(int actionCode) {
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        accountHelper = new AppConfig(LiveBaseActivity.this);

        // The labels are static, so whichever activity was created last sets them for the whole
        // process from its current locale's resources.
        AudioLabels.CAMERA1 = getResources().getString(R.string.video1);
        AudioLabels.CAMERA2 = getResources().getString(R.string.video2);
        AudioLabels.MICROPHONE = getResources().getString(R.string.audio1);
        AudioLabels.LINK_IN = getResources().getString(R.string.audio2);
        AudioLabels.FILTER = getResources().getString(R.string.filter);
        AudioLabels.IMAGE = getResources().getString(R.string.image);
        AudioLabels.TEXT = getResources().getString(R.string.text);
        AudioLabels.PLUGIN = getResources().getString(R.string.plugin);
        // The chat overlay and subtitle labels are prefixed with the plugin label, so they show as
        // the plugin text followed by their own name.
        AudioLabels.chatOverlay = AudioLabels.PLUGIN
                + getResources().getString(R.string.chat_overlay);
        AudioLabels.subtitle = AudioLabels.PLUGIN
                + getResources().getString(R.string.subtitle);
        AudioLabels.THEME = getResources().getString(R.string.theme);

        AudioLabels.VIDEO_SOURCE = getResources().getString(R.string.video);
        AudioLabels.AUDIO_SOURCE = getResources().getString(R.string.audio);
    }

    /**
     * Handle Error Code from server: re-authorization
     */
    protected void handleServerError(String errorString) {

        if (errorString == null)
            return;

        if (errorString.contains("user has not authorized application")) {

            logout();
        } else if (errorString.contains("Can only end running live videos")) {
            onLiveEnded();
            accountHelper.resetStreamState();
            onTextToggle("facebook", true);

        } else if (errorString.contains(getString(R.string.automatically_logged_out))) {

            logout();
            // After the account is cleared, the user is sent to server selection with argument 1
            // to log in again.
            ActivityLauncher.startServerSelect(LiveBaseActivity.this, 1);
        }
    }

    /**
     * Server-side error string is received from the callback listener.
     */
    @Override
    public void onServerError(String errorMessage) {

        // Every server error is shown as a dialog, and its OK button later passes the same text to
        // handleServerError.
        showDialogMessage(errorMessage);
    }

    @Override
    public void onTextReceived(String message) {
    }


    @Override
    public void onNotice(String message) {
    }

    @Override
    public void onTextToggle(String callingtab, boolean mode) {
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

    /**
     * Get account & authorization info
     */
    public boolean isAccountReady() {

        // True only when the account helper reports isGoogle; no other account state is checked.
        if (accountHelper.isGoogle())
            return true;

        return false;
    }

    public boolean isAccountAuthorized() {

        // Reports isFacebook2, which several readiness checks below also require.
        if (accountHelper.isFacebook2())
            return true;

        return false;
    }

    protected void setupActionBar() {
        if (getActionBar() != null) {
            // Replaces the standard title with a custom view, so the view lookups below find the
            // custom layout's widgets.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.actionbar_custom_layout);
            ((ImageView) findViewById(R.id.actionBarTitleImg)).setVisibility(View.GONE);

            TextView titleText = (TextView) findViewById(R.id.actionBarTitleText);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.SETTINGS));

            ((RelativeLayout) findViewById(R.id.actionBarBackBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    try {
                        // Also closes the settings screen held in a static field; any exception,
                        // such as when that field is null, is ignored so this activity still
                        // finishes.
                        SettingActivity.instance.finish();
                    } catch (Exception e) {
                    }

                    finish();
                }
            });

        }
    }

    public void enterFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Whether a supported USB device is attached
     */
    public boolean hasUsbDevice() {

        List<UsbDevice> usbDevices = LiveNodeManager.displayNode.getUsbDevices();

        // Returns on the first device the display node accepts; an empty list gives false.
        for (int i = 0; i < usbDevices.size(); i++) {
            UsbDevice device = (UsbDevice) usbDevices.get(i);

            if (LiveNodeManager.displayNode.isSupportedDevice(device))
                return true;
        }
        return false;
    }

    public boolean isBuiltInCameraSelected() {

        // The checks run in order so that node 0 is known to be non-null and named before its name
        // is compared. Node 0 is cast to BaseEncoder, and the result is true only when it is
        // "builtin_cam" and picture-in-picture 1 is off.
        if (accountHelper.isFacebook2()
                && LiveNodeManager.nodeGraph.getNodeAt(0) != null
                && ((BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(0)).getName() != null
                && ((BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(0)).getName().equals("builtin_cam")
                && !MainActivity.pip1Active) {
            return true;
        }

        return false;
    }

    public boolean isReadyForStreaming() {

        // Ready means the account reports isFacebook2 and no camera node has been created yet.
        return accountHelper.isFacebook2() && LiveNodeManager.cameraNode == null;
    }

    public boolean isBuiltInCameraIdle() {
        // The built-in camera is chosen and not yet running, because the camera node is still
        // null.
        return isBuiltInCameraSelected() && LiveNodeManager.cameraNode == null;
    }

    public void runActionOnUi(final int action, boolean bUi) {
        // In both branches onActionFinished runs later on the UI thread and never inside this
        // call. The false branch first goes through a new thread before posting.
        if (!bUi) {
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onActionFinished(action);
                        }
                    });
                }
            }.start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onActionFinished(action);
                }
            });
        }
    }

    public void showToast(final Context cont, final String str) {

        // Skipped when the activity is finishing. Otherwise a background thread posts the toast to
        // the UI thread, so this can be called from any thread.
        if (!AppUtils.isActivityFinishing(this)) {

            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cont, str, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }.start();
        }
    }

    private void showFacebookNoticeDialog(String errorString) {

        if (!AppUtils.isActivityFinishing(this)) {
            LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.dialog_facebook_faq, null);
            TextView moreInfoView = (TextView) layout.findViewById(R.id.more_information);
            // Makes links in the FAQ text clickable.
            moreInfoView.setMovementMethod(LinkMovementMethod.getInstance());

            final String errorString2 = errorString;

            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(com.kyleduo.switchbutton.R.string.notice)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Closing with OK sends the original error text through
                            // handleServerError, so a matching error still logs out or ends the
                            // stream.
                            handleServerError(errorString2);
                        }
                    }).setCancelable(false)
                    .create();
            dialog.show();
            // Tapping the more-information text dismisses the dialog without calling
            // handleServerError.
            moreInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void showErrorDialog(String errorString) {

        // The check must come before building the dialog, because showing a dialog for a finishing
        // activity can fail.
        if (!AppUtils.isActivityFinishing(this)) {

            final String errorString2 = errorString;

            new AlertDialog.Builder(this)
                    .setMessage(errorString)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            handleServerError(errorString2);

                        }
                    }).setCancelable(false)
                    .show();
        }
    }

    private void showRetryDialog(String errorString) {

        if (!AppUtils.isActivityFinishing(this)) {

            final String errorString2 = errorString;

            new AlertDialog.Builder(this)
                    .setMessage(errorString)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // OK applies the same server-error handling as the other dialogs.
                            handleServerError(errorString2);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Cancel goes to the onDialogDismissed hook instead, so a subclass can
                            // decide what declining a retry means.
                            onDialogDismissed(errorString2);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    protected void onDialogDismissed(String errorString) {
    }

    protected void refreshLayout() {
    }

    protected void updateLayout() {
    }

    protected void resetLayout() {
    }

    public void showErrorCode(int errorCode) {

        // Turns a numeric error code into a localized message, then shows it like a server error.
        final String errorString = new ErrorMessages().getErrorMessage(LiveBaseActivity.this, errorCode);
        showDialogMessage(errorString);

    }

    public void showDialogMessage(final String errorString) {

        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The specific notice text gets the FAQ dialog with its help link, and
                        // every other message gets the plain error dialog.
                        if (errorString == getString(R.string.not_a_condition_to_live_on_Facebook)) {
                            showFacebookNoticeDialog(errorString);
                        } else {
                            showErrorDialog(errorString);
                        }

                    }
                });
            }
        }.start();
    }

    public void showRetryMessage(final String errorString) {

        // Like showDialogMessage, it can be called from any thread, because the dialog is posted
        // to the UI thread.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRetryDialog(errorString);
                    }
                });
            }
        }.start();
    }

    public boolean checkNetwork() {

        // Returns true as soon as an active connected network exists.
        ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = con.getActiveNetworkInfo();
        if ((info != null) && (info.isConnected())) {
            return true;
        }

        // The warning dialog is posted to the UI thread, while the false result is returned at
        // once to the caller.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog(getString(R.string.warn_network_not_working));
            }
        });
        return false;
    }

    public void showCustomToast() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast, null);

        // Each call creates a new centered short toast and replaces the field, so only the latest
        // one can be cancelled.
        toast = new Toast(this);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void hideCustomToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onLiveEnded() {
    }

    @Override
    public void onStateChanged(boolean isReady) {
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onViewersChanged(String viewers) {
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onPause2() {
    }

    @Override
    public void onResume2() {
    }

    @Override
    public void onFinish2() {
    }

    protected void logout() {
        // Clears the saved account with empty values, removes the stored user id and deletes every
        // chat-session entry.
        accountHelper.saveAccount("", "", "");
        accountHelper.setFacebookId("");
        accountHelper.getChatSession().deleteAll();
    }

    public static void saveFirstRunFlag(Context context, boolean flag) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_first_run", flag);
        // commit writes synchronously, so the flag is on disk when this returns.
        editor.commit();
    }

    protected boolean releaseCaptureResources() {
        Logger.logDebug(Logger.getMethodName2());
        // While the screen-capture service is running, nothing is released and false is returned,
        // so the pipeline stays intact for that service.
        if (ScreenCaptureService.instance != null) {
            Log.d("bmw", "deleteVNode return;");
            return false;
        }
        try {
            // Output and codecs are released first. Then each source node is unlinked from its
            // graph, deactivated and nulled, so later null checks see them as gone.
            if (LiveNodeManager.liveOutput != null) {
                LiveNodeManager.liveOutput.release();
            }
            if (LiveNodeManager.audioCodec != null) {
                LiveNodeManager.audioCodec.release();
            }
            if (LiveNodeManager.videoCodec != null) {
                LiveNodeManager.videoCodec.release();
            }

            if (LiveNodeManager.cameraNode != null) {
                BaseEncoder.unlink(LiveNodeManager.cameraNode, LiveNodeManager.nodeGraph);
                LiveNodeManager.cameraNode.setActive(false);
                LiveNodeManager.cameraNode = null;
            }
            if (LiveNodeManager.screenSourceNode != null) {
                BaseEncoder.unlink(LiveNodeManager.screenSourceNode, LiveNodeManager.sourceGraph);
                LiveNodeManager.screenSourceNode.setActive(false);
                LiveNodeManager.screenSourceNode = null;
            }
            if (LiveNodeManager.cameraSource != null) {
                LiveNodeManager.cameraSource.release();
            }
            // Called whether or not a camera source exists.
            LiveNodeManager.stopCameraSource();
            if (MainActivity.drawingSource != null) {
                BaseEncoder.unlink(MainActivity.drawingSource, LiveNodeManager.nodeGraph);
                MainActivity.drawingSource.release();
                MainActivity.drawingSource = null;
            }
        } catch (Exception e) {
            vl.l(vl.getMethodName(), vl.getStackTraceToString(e));
        }
        Logger.logError(Logger.getMethodName2());
        return true;
    }

    protected void showDeviceMessage(String errorString) {

        LinearLayout mainlayout = new LinearLayout(this);
        TextView messageview = new TextView(this);
        mainlayout.addView(messageview);
        messageview.setTextSize(18);
        // After addView, the text view holds LinearLayout parameters, so this cast and the margin
        // changes apply to its place in the column.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageview.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.bottomMargin = 10;
        lp.leftMargin = 20;
        lp.rightMargin = 20;
        lp.topMargin = 20;
        messageview.setLayoutParams(lp);

        if (errorString == getString(R.string.device_cannot_be_supported)) {
            messageview.setText(R.string.device_cannot_be_supported);
        } else {
            messageview.setText(errorString);
        }
        // Makes links inside the message clickable.
        messageview.setMovementMethod(LinkMovementMethod.getInstance());

        // The builder is rebuilt on every call, but a dialog is created only when there is none
        // yet or the previous one has closed, so repeated calls show at most one dialog at a time.
        dialogBuilder = new AlertDialog.Builder(this).setView(mainlayout).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The message is treated as fatal: OK closes the whole app.
                exitApp();
            }
        })
                .setCancelable(false);

        if (alertDialog == null) {
            alertDialog = dialogBuilder.create();
            alertDialog.show();
        } else if (!alertDialog.isShowing()) {
            alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }

    protected void exitApp() {
        moveTaskToBack(true);
        finish();
        // The task is sent to the background and finished first, then the process is killed, so
        // nothing after this call runs.
        Process.killProcess(Process.myPid());
    }
}
