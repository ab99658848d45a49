/*
 * Single shared entry point that starts one Graph task per kind of operation and keeps the last
 * task of each kind in a field. Each start method is synchronized and returns silently when the
 * previous task of that kind still reports busy; otherwise it creates a new task and runs it, and
 * results come back only through the caller's TaskCallback. logIn registers a login callback, asks
 * for publish permissions and, once login succeeds, chains into fetchAccountInfo.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookTaskManager {

    private static FacebookTaskManager instance;
    private AccountInfoTask accountInfoTask;
    private PublishLiveVideoTask publishTask;
    private PermalinkLoader liveTask;
    private LiveVideoStatsLoader statusTask;
    private LiveViewsLoader pollTask;
    private StatusLoader updateTask;
    private ThumbnailUploadTask thumbnailTask;
    private BroadcastListTask broadcastListTask;
    private EndLiveVideoTask endLiveTask;
    private StatusPoster liveStatusTask;

    private FacebookTaskManager() {

    }

    /**
     * Created on first use; the static field is never cleared.
     */
    public static FacebookTaskManager getInstance() {
        if (instance == null) {
            instance = new FacebookTaskManager();
        }
        return instance;
    }

    /** Facebook login with the permissions that going live on a page or a group needs, then the account dialog. */
    public void logIn(final Activity activity, final FacebookGraphTask.TaskCallback callback) {
        // Login outcomes go to the caller's callback: success starts fetchAccountInfo, cancel maps
        // to onCompleted, and failure maps to onError with request type 0, matching
        // AccountInfoTask's tag, and code 190.
        LoginManager.getInstance().registerCallback(CallbackManager.Factory.create(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                fetchAccountInfo(activity, callback);
            }

            @Override
            public void onCancel() {
                callback.onCompleted();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(0, 190, error.getMessage());
            }
        });
        // Requests the three permissions checked before publishing to pages and groups.
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("manage_pages", "publish_pages", "publish_to_groups"));
    }

    public synchronized void fetchAccountInfo(Context context, FacebookGraphTask.TaskCallback callback) {

        // Example: a second call while the first account fetch waits for Facebook is dropped, and
        // its callback is never called.
        if (accountInfoTask != null && accountInfoTask.isBusy()) {
            return;
        }

        // Each run gets a fresh task; the previous one is replaced only once it is no longer busy.
        accountInfoTask = new AccountInfoTask(context, callback);
        accountInfoTask.execute();
    }

    public synchronized void publishLiveVideo(Context context, String targetId, String name, String description,
                                              String privacy, int mode, FacebookGraphTask.TaskCallback callback) {

        if (publishTask != null && publishTask.isBusy()) {
            return;
        }

        // privacy must not be null, because the task's constructor calls equals on it.
        publishTask = new PublishLiveVideoTask(context, targetId, name, description, privacy, mode, callback);
        publishTask.execute();
    }

    public synchronized void startLive(Context context, String targetId, String videoId, int mode, FacebookGraphTask.TaskCallback callback) {

        if (liveTask != null && liveTask.isBusy()) {
            return;
        }

        liveTask = new PermalinkLoader(context, targetId, videoId, mode, callback);
        liveTask.execute();
    }

    public synchronized void endLive(Context context, String targetId, String videoId, int mode, FacebookGraphTask.TaskCallback callback) {

        if (endLiveTask != null && endLiveTask.isBusy()) {
            return;
        }

        endLiveTask = new EndLiveVideoTask(context, targetId, videoId, mode, callback);
        endLiveTask.execute();
    }

    public synchronized void checkStatus(Context context, String targetId, String videoId, int mode, FacebookGraphTask.TaskCallback callback) {

        if (statusTask != null && statusTask.isBusy()) {
            return;
        }

        statusTask = new LiveVideoStatsLoader(context, targetId, videoId, mode, callback);
        statusTask.execute();
    }

    public synchronized void startPoll(Context context, String targetId, String videoId, int mode, FacebookGraphTask.TaskCallback callback) {

        if (pollTask != null && pollTask.isBusy()) {
            return;
        }

        pollTask = new LiveViewsLoader(context, targetId, videoId, mode, callback);
        pollTask.execute();
    }

    public synchronized void startUpdate(Context context, String targetId, String videoId, int mode, FacebookGraphTask.TaskCallback callback) {
        if (updateTask != null && updateTask.isBusy()) {
            return;
        }
        updateTask = new StatusLoader(context, targetId, videoId, mode, callback);
        updateTask.execute();
    }

    /**
     * The thumbnail bytes are passed through unchanged to the upload task.
     */
    public synchronized void uploadThumbnail(Context context, String targetId, String videoId,
                                             byte[] thumbnail, int mode, FacebookGraphTask.TaskCallback callback) {

        if (thumbnailTask != null && thumbnailTask.isBusy()) {
            return;
        }

        thumbnailTask = new ThumbnailUploadTask(context, targetId, videoId, thumbnail, mode, callback);
        thumbnailTask.execute();
    }

    public synchronized void fetchBroadcasts(Context context, String targetId, int mode, FacebookGraphTask.TaskCallback callback, String statusFilter) {

        if (broadcastListTask != null && broadcastListTask.isBusy()) {
            return;
        }
        broadcastListTask = new BroadcastListTask(context, targetId, mode, callback);
        // The filter goes to execute rather than to the constructor.
        broadcastListTask.execute(statusFilter);
    }

    public boolean isEndingLive() {

        // True from the moment endLive creates its task until the Graph reply or a failed
        // permission check clears busy.
        return (endLiveTask != null && endLiveTask.isBusy());
    }

    public boolean isCheckingStatus() {

        // Reports whether the last status-check task still counts as busy.
        return (statusTask != null && statusTask.isBusy());
    }

    public synchronized void updateLiveStatus(Context context, String targetId, String videoId, String status, int mode, FacebookGraphTask.TaskCallback callback) {

        if (liveStatusTask != null && liveStatusTask.isBusy()) {
            return;
        }

        liveStatusTask = new StatusPoster(context, targetId, videoId, status, mode, callback);
        liveStatusTask.execute();
    }
}
