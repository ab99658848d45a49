package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.WebviewActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Controller for managing YouTube live streaming operations.
 * Handles broadcast creation, status updates, and UI interaction during live streaming.
 */
public class LiveStreamController implements YouTubeAsyncTask.Callback, DonutProgressDialog.CancelListener {

    /**
     * Callback interface for dialog events
     */
    public interface LiveCallback {
        void onDialogShown();
        void onAlmostEnd();
        void onDialogDismissed();
    }

    /**
     * Callback for UI updates from the controller
     */
    private ConnectionListener uiCallback;

    /**
     * Callback for dialog events
     */
    private LiveCallback callback;

    /**
     * Application context
     */
    private Context context;

    /**
     * Application configuration
     */
    private AppConfig accountSettings;

    /**
     * Current YouTube user ID
     */
    private String userId;

    /**
     * Current YouTube channel name
     */
    private String channelName;

    /**
     * Current YouTube account name
     */
    private String accountName;

    /**
     * URL to watch the live stream
     */
    private String watchUrl;

    /**
     * Current YouTube live chat ID
     */
    private String liveChatId;

    /**
     * Current viewer count as string
     */
    private String viewerCountText = "0";

    /**
     * Maximum number of viewers recorded
     */
    private long maxViewers = 0;

    /**
     * List of viewer count samples
     */
    private ArrayList<Long> viewerCounts = new ArrayList<>();

    /**
     * Loading dialog shown during operations
     */
    private static DonutProgressDialog loadingDialog;

    /**
     * Broadcast status changer for managing state transitions
     */
    private static LiveStatusChanger liveBroadcast;

    /**
     * Window manager for overlay mode
     */
    private WindowManager windowManager;

    /**
     * Floating window for overlay mode
     */
    private FloatingWindow layout;

    /**
     * Context used for the live result dialog and reports
     */
    private Context appContext;

    /**
     * Passed to the live result dialog
     */
    private Refreshable overlayMode;

    String pendingText = "";

    /**
     * Listener for LiveResultDialog selections
     */
    LiveResultDialog.PositionSelectionListener transitionListener = new LiveResultDialog.PositionSelectionListener() {
        @Override
        public void onPositionSelected(int position) {
            position = LiveResultDialog.STATUS_NONE;
        }
    };

    public LiveStreamController(Context context, AppConfig accountSettings) {
        this.context = context;
        this.accountSettings = accountSettings;
    }

    /**
     * Shows a loading dialog with the specified message
     * @param context Activity context
     * @param msg Message to display
     * @param withWindow Whether to use window manager for overlay
     */
    private void showDialog(Context context, String msg, boolean withWindow) {
        LiveStreamController.loadingDialog = new DonutProgressDialog(context, android.R.style.Theme_Translucent_NoTitleBar, withWindow, this);

        if (withWindow) {
            LiveStreamController.loadingDialog.attachTo(windowManager, layout);
        } else {
            LiveStreamController.loadingDialog.show();
        }

        LiveStreamController.loadingDialog.startTimer();
        LiveStreamController.loadingDialog.setText(msg);
        callback.onDialogShown();
    }

    /**
     * Posts the loading dialog to a handler unless it is already showing
     * @param context Activity context
     * @param message Message to display
     * @param hasPip Whether to use window manager for overlay
     */
    private void showDialogSafely(final Context context, final String message, final boolean hasPip) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    showDialog(context, message, hasPip);
                } catch (WindowManager.BadTokenException e) {
                    Log.d("bmw", "BadTokenException : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Dismisses the loading dialog
     */
    private void dismissDialog() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.detach();
                    loadingDialog.dismiss();
                    LiveStreamController.this.callback.onDialogDismissed();
                }
            }
        });

        if (loadingDialog != null) {
            loadingDialog.stopTimer();
        }
    }

    /**
     * Starts the live streaming process using activity dialog
     * @param context Activity context
     * @param callback Dialog event callback
     * @param arrayCallback UI update callback
     */
    public void startWithCallback(Context context, LiveCallback callback, ConnectionListener arrayCallback){
        this.callback = callback;
        this.uiCallback = arrayCallback;

        if (accountSettings.isGoogleWithoutBroadcast() && !accountSettings.isLiveComplete()){
            if (liveBroadcast != null) {
                liveBroadcast.stopTransitionTask();
                liveBroadcast = null;
            }

            LiveStreamController.liveBroadcast = new LiveStatusChanger(context, accountSettings.getGmail(), accountSettings.getBroadcastId(), this);
            LiveStreamController.liveBroadcast.startTransition();
            showDialogSafely(context, "", false);
        }
    }

    /**
     * Starts the live streaming process using window manager dialog
     * @param context Activity context
     * @param windowManager Window manager for overlay
     * @param layout Floating window layout
     * @param callback Dialog event callback
     * @param arrayCallback UI update callback
     */
    public void startWithWindow(Context context, WindowManager windowManager, FloatingWindow layout, LiveCallback callback, ConnectionListener arrayCallback){
        this.windowManager = windowManager;
        this.layout = layout;
        this.callback = callback;
        this.uiCallback = arrayCallback;

        if (accountSettings.isGoogleWithoutBroadcast() && !accountSettings.isLiveComplete()) {
            if (liveBroadcast != null) {
                liveBroadcast.stopTransitionTask();
                liveBroadcast = null;
            }

            liveBroadcast = new LiveStatusChanger(context, accountSettings.getGmail(), accountSettings.getBroadcastId(), this);
            LiveStreamController.liveBroadcast.startTransition();
            showDialogSafely(context, "", true);
        }
    }

    /**
     * Attaches a callback to the controller
     * @param callback Dialog event callback
     */
    public void attachCallback(LiveCallback callback) {
        this.callback = callback;

        if(accountSettings.isLiveStartedOrComplete() && !accountSettings.isLiveComplete()){
            if (liveBroadcast != null) {
                if (loadingDialog == null) {
                    this.callback.onDialogDismissed();
                }
                liveBroadcast.stopTransitionTask();
                dismissDialog();
            }
        }
    }

    /**
     * Dismisses the dialog if a transition task exists
     */
    private void stopIfRunning() {
        if (liveBroadcast != null) {
            dismissDialog();
        }
    }

    /**
     * Hides the current dialog if showing
     */
    public void hideDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.detach();
            loadingDialog.dismiss();
        }
    }

    /**
     * Notifies UI that the live stream has ended
     * @param showRequest flag forwarded to the UI
     */
    private void notifyLiveEnded(boolean showRequest) {
        uiCallback.onLiveEnded();
        notifyGoogleSignIn(showRequest);
    }

    /**
     * Resets the live state and notifies the UI for the Google account
     * @param showRequest flag forwarded to the UI
     */
    private void notifyGoogleSignIn(boolean showRequest) {
        accountSettings.resetStreamState();
        uiCallback.onTextToggle("google", showRequest);
    }

    /**
     * Starts a request for the given broadcast and account name
     * @param context Activity context
     * @param broadcastId YouTube broadcast ID
     * @param accountName YouTube account name
     */
    private void insertChatMessage(Context context, String broadcastId, String accountName) {
        YouTubeTaskManager.getInstance().startLiveResult(context, accountSettings.getGmail(), broadcastId, accountName, this);
    }

    /**
     * Shows the broadcast result after stream ends
     * @param context Activity context
     * @param data Broadcast session data
     */
    private void showBroadcastResult(Context context, SessionData data) {
        if (!AppUtils.isActivityFinishing(context)) {
            LiveResultDialog alertDialog = new LiveResultDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, overlayMode);
            LoadingDialog loadingDialog = new LoadingDialog(context, accountSettings);

            ArrayList<Long> viewerCounts = loadingDialog.getDataSizes(false);
            alertDialog.setShareText("https://www.youtube.com/watch?v=" + data.getSessionId());
            alertDialog.setShareSubject(data.getUserName());
            alertDialog.setDataSizes(viewerCounts);
            alertDialog.setLikes(data.getLowerBound());
            alertDialog.setDislikes(data.getUpperBound());
            alertDialog.setViewCount(data.getStepSize());
            alertDialog.setDuration(data.getNextPageToken());
            alertDialog.setThumbnailUrl(data.getPrevPageToken());
            alertDialog.show();
        }
    }

    /**
     * Dismisses the dialog and notifies the UI
     */
    @Override
    public void onFinish3() {
        dismissDialog();
        uiCallback.onLiveEnded();
    }

    /**
     * Called when an operation fails
     */
    @Override
    public void onError(String methodName, int responseCode, String errorMessage) {
        if (errorMessage == null) {
            return;
        }

        if (errorMessage.contains("The user is not enabled for live streaming.")) {
            showSignupDialog();
        }
        else if (errorMessage.contains(ErrorCodes.QUOTA_EXCEEDED_MESSAGE)) {
            uiCallback.onServerError(context.getString(R.string.request_cannot_be_completed_quotaExceeded));
        }
        else if (errorMessage.contains(ErrorCodes.INVALID_INDEX_MESSAGE)) {
            uiCallback.onServerError(context.getString(R.string.broadcast_has_end));
            notifyGoogleSignIn(true);
        }
        else if (errorMessage.contains(ErrorCodes.NO_ADDRESS_MESSAGE)) {
            uiCallback.onServerError(context.getString(R.string.warn_network_not_smooth));
        }
        else if (responseCode == ErrorCodes.ERROR_CODE_PRIMARY) {
            uiCallback.onServerError(context.getString(R.string.an_error_has_occurred_in_the_user_authentication) + "\n(" + errorMessage + ")");
        } else {
            uiCallback.onServerError(ErrorMessages.getFailureMessage(context, errorMessage));
        }
    }

    /**
     * Updates the viewer count text
     * @param count String representation of viewer count
     */
    private void setViewerCountText(String count) {
        this.viewerCountText = count;
    }

    /**
     * Called when an operation succeeds
     */
    @Override
    public void onSuccess(String methodName, DataModel result) {
        if (methodName == "GetLiveResult") {
            if (result != null) {
                SessionData sessionData = (SessionData) result;
                showBroadcastResult(appContext, sessionData);
                String sessionId = sessionData.getSessionId();
                String sessionUrl = sessionData.getPrevPageToken();

                LiveReportClient liveReportClient = new LiveReportClient(appContext);
                liveReportClient.sendLiveUpdate(sessionId, liveChatId, sessionUrl, maxViewers, viewerCounts, "End");

                setViewerCountText("0");
                maxViewers = 0;
                viewerCounts.clear();
            }
        } else if (methodName == "CompleteTransition") {
            userId = accountSettings.getGmail();
            liveChatId = accountSettings.getChatId();
            channelName = accountSettings.getName();
            accountName = accountSettings.getGmail();
            watchUrl = "https://www.youtube.com/watch?v=" + accountSettings.getBroadcastId();

            insertChatMessage(appContext, accountSettings.getBroadcastId(), accountSettings.getGmail());
            uiCallback.onLiveEnded();
            notifyGoogleSignIn(true);
        } else if (methodName == "AlmostEndTransition") {
            if (!(accountSettings.isLiveStartedOrComplete())) {
                accountSettings.setLiveStatusLive();
                accountSettings.setScheduledStartTime(System.currentTimeMillis());
                stopIfRunning();

                callback.onAlmostEnd();

                if (accountSettings.getChatId() == null || accountSettings.getChatId().isEmpty()){
                    YouTubeTaskManager.getInstance().startGetBroadcastInfo(context, accountSettings.getGmail(), accountSettings.getBroadcastId(), "snippet", this);
                }
            }
        } else if (methodName == "EndTransition") {
            if (!(accountSettings.isLiveComplete())) {
                accountSettings.setLiveStatusComplete();

                if (accountSettings.getScheduledStartTime() == 0) {
                    accountSettings.setScheduledStartTime(System.currentTimeMillis());
                }

                stopIfRunning();
                callback.onAlmostEnd();
            }
        }
        else if (methodName == "InsertChatBans") {
            Log.d("bmw", "ChatBans Success");
        }
        else if (methodName == "GetCurrentViewers") {
            CountedItem countedItem = (CountedItem) result;
            if ("".equals(countedItem.getTitle())) {
                uiCallback.onViewersChanged("");
                setViewerCountText("0");
            } else {
                uiCallback.onViewersChanged(countedItem.getTitle());
                setViewerCountText(countedItem.getTitle());
                long viewerCount = Long.valueOf(countedItem.getTitle());
                viewerCounts.add(viewerCount);
                if (maxViewers < viewerCount) {
                    maxViewers = viewerCount;
                }

                LiveReportClient liveReportClient = new LiveReportClient(context);
                liveReportClient.sendLiveStatus(accountSettings.getBroadcastId(), maxViewers, viewerCounts, "Onair");
            }
        }
        else if (methodName == "GetStatus") {
            CountedItem countedItem = (CountedItem) result;
        }
        else if (methodName == "InsertCuepoints") {
            CountedItem countedItem = (CountedItem) result;
        }
        else if (methodName == "UploadThumbnail") {
            // nothing to do
        }
        else if (methodName == "GatBroadcastInfo") {
            BroadcastStreamPair stream = (BroadcastStreamPair) result;
            if (stream.getBroadcast() != null){
                if (stream.getBroadcast().getSnippet() != null){
                    accountSettings.setChatId(stream.getBroadcast().getSnippet().getLiveChatId());
                }
            }
        }
    }

    /**
     * Called when an operation starts
     */
    @Override
    public void onStart(String methodName) {

    }

    /**
     * Called when an operation is cancelled
     */
    @Override
    public void onCancel() {
        dismissDialog();
        uiCallback.onLiveEnded();
    }

    /**
     * Fetches the live result if the broadcast started, otherwise ends the session
     * @param context Application context
     * @param overlayMode Refreshable passed to the result dialog
     * @param arrayCallback UI update callback
     */
    public void startWithManager(Context context, Refreshable overlayMode, final ConnectionListener arrayCallback) {
        this.appContext = context;
        this.overlayMode = overlayMode;
        this.uiCallback = arrayCallback;

        if (accountSettings.isLiveStartedOrComplete()) {
            YouTubeTaskManager.getInstance().startCompleteTransition(context, accountSettings.getGmail(), accountSettings.getBroadcastId(), this);
        } else {
            notifyLiveEnded(false);
        }

    }

    public void resumeWithManager(Context context, Refreshable overlayMode, final ConnectionListener arrayCallback){

        this.overlayMode = overlayMode;
        this.uiCallback = arrayCallback;

        YouTubeTaskManager.getInstance().startStatus(context, accountSettings.getGmail(), accountSettings.getBroadcastId(), this);
    }

    public void fetchStatus(Context context, final ConnectionListener arrayCallback){
        this.uiCallback = arrayCallback;

        YouTubeTaskManager.getInstance().startViewerCount(context, accountSettings.getGmail(), accountSettings.getBroadcastId(), this);
    }

    public void banChatUser(Context context, int isPermanent, String bannedChannelId, final ConnectionListener arrayCallback){
        this.uiCallback = arrayCallback;

        YouTubeTaskManager.getInstance().startInsertChatBans(context, accountSettings.getGmail(), accountSettings.getChatId(), isPermanent, bannedChannelId, this);
    }

    private void showSignupDialog(){
        if (AppUtils.isActivity(context)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getString(R.string.youtube_live_streaming_signup));
            alertDialog.setMessage(context.getString(R.string.your_channel) + " (" + accountSettings.getName() + ") " + context.getString(R.string.signup_youtube_live_streaming));
            alertDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent signupIntent = new Intent(context, WebviewActivity.class);
                    signupIntent.putExtra("email", accountSettings.getGmail());
                    context.startActivity(signupIntent);
                }
            });
            alertDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.create().show();
        }
    }

    public void setCallback(Context context, String job, final ConnectionListener arrayCallback){

        this.uiCallback = arrayCallback;
    }

    public void uploadThumbnail(Context context, File file, final ConnectionListener arrayCallback){

        this.uiCallback = arrayCallback;
        YouTubeTaskManager.getInstance().startThumbnailUpload(context, accountSettings.getGmail(), accountSettings.getBroadcastId(), file, this);
    }


}
