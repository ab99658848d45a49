/*
 * Lazily created single instance that starts each kind of YouTube background task and keeps a
 * reference to the most recent task of each kind. Every start method is synchronized and returns
 * at once while the previous task of its kind reports isRunning. As a result, at most one task per
 * kind runs through this manager at a time, and a call made meanwhile is dropped without its
 * callback being called. Otherwise the method builds a new task and executes it. The kept
 * references also back isCompleteTransitionRunning, isLiveResultRunning and setTransitionRunning.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class YouTubeTaskManager {
    private static YouTubeTaskManager instance = null;
    /**
     * Each field holds the last task of one kind; finished tasks stay referenced until the next
     * start of that kind replaces them, and none is ever set back to null.
     */
    private InsertBroadcastTask insertBroadcastTask = null;
    private LiveResultTask liveResultTask = null;
    private ProfileOriginalTask profileOriginalTask = null;
    private ProfileTask profileTask = null;
    private TransitionStatusTask transitionStatusTask = null;
    private BroadcastUpdateTask broadcastUpdateTask = null;
    private StatusTask statusTask = null;
    private ViewerCountTask viewerCountTask = null;
    private InsertChatBansTask insertChatBansTask = null;
    private ThumbnailUploadTask2 thumbnailUploadTask = null;
    private GetBroadcastListTask listUpcomingTask = null;
    private InsertAndBindStreamTask streamBindTask = null;
    private CompleteTransitionTask completeTransitionTask = null;
    private SuperChatEventsTask superChatEventsTask = null;
    private GetBroadcastInfoTask getBroadcastInfoTask = null;

    private YouTubeTaskManager() {
        // no-op
    }

    /**
     * Created on first use and then returned on every later call.
     */
    public static YouTubeTaskManager getInstance() {
        if (instance == null) {
            instance = new YouTubeTaskManager();
        }

        return instance;
    }

    public synchronized void startCompleteTransition(Context context, String accountId, String broadcastId,
                                                  final YouTubeAsyncTask.Callback callback) {
        // This isRunning check drops a duplicate request: a second call while the first task runs
        // returns here, and its broadcastId and callback are ignored.
        if (completeTransitionTask != null &&
                completeTransitionTask.isRunning()) {
            return;
        }

        completeTransitionTask = new CompleteTransitionTask(context, accountId, broadcastId, callback);
        completeTransitionTask.execute();
    }

    public synchronized void startInsertBroadcast(Context context, String accountId, String title,
                                             String description, String latencyPreference,
                                             String scheduledStartTime, boolean chatIsEnabled,
                                             final YouTubeAsyncTask.Callback callback) {
        if (insertBroadcastTask != null &&
                insertBroadcastTask.isRunning()) {
            return;
        }

        // All arguments go straight to the task constructor; nothing is checked here.
        insertBroadcastTask = new InsertBroadcastTask(context, accountId, title,
                description, latencyPreference, scheduledStartTime, chatIsEnabled,
                callback);
        insertBroadcastTask.execute();
    }

    public synchronized void startLiveResult(Context context, String accountId, String youtubeUrl,
                                                  String postUrl, final YouTubeAsyncTask.Callback callback) {
        if (liveResultTask != null &&
                liveResultTask.isRunning()) {
            return;
        }

        // isLiveResultRunning reads this same field, so it reports on the task started here.
        liveResultTask = new LiveResultTask(context, accountId, youtubeUrl,
                postUrl, callback);
        liveResultTask.execute();
    }

    public synchronized void startProfileOriginal(Context context, String accountId,
                                                 final YouTubeAsyncTask.Callback callback) {
        if (profileOriginalTask != null &&
                profileOriginalTask.isRunning()) {
            return;
        }

        // Needs no broadcast id, unlike startProfile below; the two kinds are tracked in separate
        // fields, so one of each can run at once.
        profileOriginalTask = new ProfileOriginalTask(context, accountId, callback);
        profileOriginalTask.execute();
    }

    public synchronized void startProfile(Context context, String accountId, String broadcastId,
                                                final YouTubeAsyncTask.Callback callback) {
        if (profileTask != null &&
                profileTask.isRunning()) {
            return;
        }

        profileTask = new ProfileTask(context, accountId, broadcastId, callback);
        profileTask.execute();
    }

    public synchronized void startTransitionStatus(Context context, String accountId,
                                                   LiveStatusChanger transition,
                                                   final YouTubeAsyncTask.Callback callback) {
        if (transitionStatusTask != null &&
                transitionStatusTask.isRunning()) {
            return;
        }

        // The task reads the broadcast id from the LiveStatusChanger rather than from an argument,
        // and keeps that changer to report progress to.
        transitionStatusTask = new TransitionStatusTask(context, accountId, transition, callback);
        transitionStatusTask.execute();
    }

    /**
     * Acts on the most recent transition task even if it has already finished, and does nothing
     * when none was ever started; TransitionStatusTask checks the flag before each poll.
     */
    public void setTransitionRunning(boolean running) {
        if (transitionStatusTask != null) {
            transitionStatusTask.setRunning(running);
        }
    }

    public synchronized void startUpdateBroadcast(Context context, String accountId, String broadcastId,
                                                  String fieldName, String newValue,
                                                  YouTubeAsyncTask.Callback callback) {
        if (broadcastUpdateTask != null &&
                broadcastUpdateTask.isRunning()) {
            return;
        }

        // Only one field update can be in flight, so changing the title and then the privacy in
        // quick succession drops the second request while the first still runs.
        broadcastUpdateTask = new BroadcastUpdateTask(context, accountId, broadcastId,
                fieldName, newValue, callback);
        broadcastUpdateTask.execute();
    }

    public synchronized void startStatus(Context context, String accountId, String broadcastId,
                                             YouTubeAsyncTask.Callback callback) {
        if (statusTask != null &&
                statusTask.isRunning()) {
            return;
        }

        // Repeated calls never stack up: a call made while the last status request is running is
        // skipped, not queued.
        statusTask = new StatusTask(context, accountId, broadcastId, callback);
        statusTask.execute();
    }

    public synchronized void startViewerCount(Context context, String accountId, String broadcastId,
                                                   YouTubeAsyncTask.Callback callback) {
        if (viewerCountTask != null &&
                viewerCountTask.isRunning()) {
            return;
        }

        // Tracked in its own field, apart from statusTask, so a viewer count request and a status
        // request can run together.
        viewerCountTask = new ViewerCountTask(context, accountId, broadcastId, callback);
        viewerCountTask.execute();
    }

    public synchronized void startInsertChatBans(Context context, String accountId, String liveChatId,
                                                int isPermanent, String bannedChannelId,
                                                YouTubeAsyncTask.Callback callback) {
        if (insertChatBansTask != null &&
                insertChatBansTask.isRunning()) {
            return;
        }

        insertChatBansTask = new InsertChatBansTask(context, accountId, liveChatId, isPermanent,
                bannedChannelId, callback);
        insertChatBansTask.execute();
    }

    public synchronized void startThumbnailUpload(Context context, String accountId, String videoId,
                                                  File imageFile, YouTubeAsyncTask.Callback callback) {
        if (thumbnailUploadTask != null &&
                thumbnailUploadTask.isRunning()) {
            return;
        }

        // One upload at a time across all videos: a thumbnail for a second video started during an
        // upload is dropped.
        thumbnailUploadTask = new ThumbnailUploadTask2(context, accountId, videoId, imageFile, callback);
        thumbnailUploadTask.execute();
    }

    public synchronized void startUpcomingList(Context context, String accountId, String part,
                                               String pageToken, YouTubeAsyncTask.Callback callback) {
        if (listUpcomingTask != null &&
                listUpcomingTask.isRunning()) {
            return;
        }

        // Only part and pageToken vary from call to call; the other two task arguments are fixed
        // here.
        listUpcomingTask = new GetBroadcastListTask(context, accountId, "upcoming", part, 5L, pageToken, callback);
        listUpcomingTask.execute();
    }

    public synchronized void startStreamBind(Context context, String accountId, String title,
                                             String ipStreamAddress, boolean useIncomingStream,
                                             YouTubeAsyncTask.Callback callback) {
        if (streamBindTask != null &&
                streamBindTask.isRunning()) {
            return;
        }

        streamBindTask = new InsertAndBindStreamTask(context, accountId, title,
                ipStreamAddress, useIncomingStream, callback);
        streamBindTask.execute();
    }

    /**
     * False when no complete-transition task has been started yet.
     */
    public boolean isCompleteTransitionRunning() {
        return completeTransitionTask != null && completeTransitionTask.isRunning();
    }

    public boolean isLiveResultRunning() {
        return liveResultTask != null && liveResultTask.isRunning();
    }

    public synchronized void startSuperChatEvents(Context context, String accountId, String videoId,
                                           final YouTubeAsyncTask.Callback callback) {
        if (superChatEventsTask != null &&
                superChatEventsTask.isRunning()) {
            return;
        }

        // There is one slot for all videos, so a request for a second video while one runs is
        // skipped.
        superChatEventsTask = new SuperChatEventsTask(context, accountId, videoId, callback);
        superChatEventsTask.execute();
    }

    public synchronized void startGetBroadcastInfo(Context context, String accountId, String liveChatId,
                                           String pageToken, final YouTubeAsyncTask.Callback callback) {
        if (getBroadcastInfoTask != null &&
                getBroadcastInfoTask.isRunning()) {
            return;
        }

        // The slot is per kind only, so a request for another liveChatId is dropped while this one
        // runs.
        getBroadcastInfoTask = new GetBroadcastInfoTask(context, accountId, liveChatId, pageToken, callback);
        getBroadcastInfoTask.execute();
    }
}
