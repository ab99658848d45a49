package unnamed;

import android.content.Context;

import java.io.File;

public class YouTubeTaskManager {
    private static YouTubeTaskManager instance = null;
    private InsertBroadcastTask liveStreamTask = null;
    private LiveResultTask createBroadcastTask = null;
    private ProfileOriginalTask listBroadcastsTask = null;
    private ProfileTask bindBroadcastTask = null;
    private TransitionStatusTask transitionStatusTask = null;
    private BroadcastUpdateTask broadcastUpdateTask = null;
    private StatusTask transitionTask = null;
    private ViewerCountTask insertLiveStreamTask = null;
    private InsertChatBansTask liveBroadcastTask = null;
    private ThumbnailUploadTask2 thumbnailUploadTask = null;
    private GetBroadcastListTask listUpcomingTask = null;
    private InsertAndBindStreamTask streamBindTask = null;
    private CompleteTransitionTask createLiveEventTask = null;
    private SuperChatEventsTask chatTask = null;
    private GetBroadcastInfoTask liveChatTask = null;

    private YouTubeTaskManager() {
        // no-op
    }

    public static YouTubeTaskManager getInstance() {
        if (instance == null) {
            instance = new YouTubeTaskManager();
        }

        return instance;
    }

    public synchronized void startCreateLiveEvent(Context context, String accountId, String broadcastId,
                                                  final YouTubeAsyncTask.Callback callback) {
        if (createLiveEventTask != null &&
                createLiveEventTask.isRunning()) {
            return;
        }

        createLiveEventTask = new CompleteTransitionTask(context, accountId, broadcastId, callback);
        createLiveEventTask.execute();
    }

    public synchronized void startLiveStream(Context context, String accountId, String title,
                                             String description, String latencyPreference,
                                             String scheduledStartTime, boolean chatIsEnabled,
                                             final YouTubeAsyncTask.Callback callback) {
        if (liveStreamTask != null &&
                liveStreamTask.isRunning()) {
            return;
        }

        liveStreamTask = new InsertBroadcastTask(context, accountId, title,
                description, latencyPreference, scheduledStartTime, chatIsEnabled,
                callback);
        liveStreamTask.execute();
    }

    public synchronized void startCreateBroadcast(Context context, String accountId, String youtubeUrl,
                                                  String postUrl, final YouTubeAsyncTask.Callback callback) {
        if (createBroadcastTask != null &&
                createBroadcastTask.isRunning()) {
            return;
        }

        createBroadcastTask = new LiveResultTask(context, accountId, youtubeUrl,
                postUrl, callback);
        createBroadcastTask.execute();
    }

    public synchronized void startListBroadcasts(Context context, String accountId,
                                                 final YouTubeAsyncTask.Callback callback) {
        if (listBroadcastsTask != null &&
                listBroadcastsTask.isRunning()) {
            return;
        }

        listBroadcastsTask = new ProfileOriginalTask(context, accountId, callback);
        listBroadcastsTask.execute();
    }

    public synchronized void startBindBroadcast(Context context, String accountId, String broadcastId,
                                                final YouTubeAsyncTask.Callback callback) {
        if (bindBroadcastTask != null &&
                bindBroadcastTask.isRunning()) {
            return;
        }

        bindBroadcastTask = new ProfileTask(context, accountId, broadcastId, callback);
        bindBroadcastTask.execute();
    }

    public synchronized void startTransitionStatus(Context context, String accountId,
                                                   LiveStatusChanger transition,
                                                   final YouTubeAsyncTask.Callback callback) {
        if (transitionStatusTask != null &&
                transitionStatusTask.isRunning()) {
            return;
        }

        transitionStatusTask = new TransitionStatusTask(context, accountId, transition, callback);
        transitionStatusTask.execute();
    }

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

        broadcastUpdateTask = new BroadcastUpdateTask(context, accountId, broadcastId,
                fieldName, newValue, callback);
        broadcastUpdateTask.execute();
    }

    public synchronized void startTransition(Context context, String accountId, String broadcastId,
                                             YouTubeAsyncTask.Callback callback) {
        if (transitionTask != null &&
                transitionTask.isRunning()) {
            return;
        }

        transitionTask = new StatusTask(context, accountId, broadcastId, callback);
        transitionTask.execute();
    }

    public synchronized void startInsertLiveStream(Context context, String accountId, String broadcastId,
                                                   YouTubeAsyncTask.Callback callback) {
        if (insertLiveStreamTask != null &&
                insertLiveStreamTask.isRunning()) {
            return;
        }

        insertLiveStreamTask = new ViewerCountTask(context, accountId, broadcastId, callback);
        insertLiveStreamTask.execute();
    }

    public synchronized void startLiveBroadcast(Context context, String accountId, String broadcastId,
                                                int videoPositionMs, String commentText,
                                                YouTubeAsyncTask.Callback callback) {
        if (liveBroadcastTask != null &&
                liveBroadcastTask.isRunning()) {
            return;
        }

        liveBroadcastTask = new InsertChatBansTask(context, accountId, broadcastId, videoPositionMs,
                commentText, callback);
        liveBroadcastTask.execute();
    }

    public synchronized void startThumbnailUpload(Context context, String accountId, String videoId,
                                                  File imageFile, YouTubeAsyncTask.Callback callback) {
        if (thumbnailUploadTask != null &&
                thumbnailUploadTask.isRunning()) {
            return;
        }

        thumbnailUploadTask = new ThumbnailUploadTask2(context, accountId, videoId, imageFile, callback);
        thumbnailUploadTask.execute();
    }

    public synchronized void startUpcomingList(Context context, String accountId, String part,
                                               String pageToken, YouTubeAsyncTask.Callback callback) {
        if (listUpcomingTask != null &&
                listUpcomingTask.isRunning()) {
            return;
        }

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

    public boolean isCreateLiveEventRunning() {
        return createLiveEventTask != null && createLiveEventTask.isRunning();
    }

    public boolean isCreateBroadcastRunning() {
        return createBroadcastTask != null && createBroadcastTask.isRunning();
    }

    public synchronized void startChatTask(Context context, String accountId, String videoId,
                                           final YouTubeAsyncTask.Callback callback) {
        if (chatTask != null &&
                chatTask.isRunning()) {
            return;
        }

        chatTask = new SuperChatEventsTask(context, accountId, videoId, callback);
        chatTask.execute();
    }

    public synchronized void startLiveChat(Context context, String accountId, String liveChatId,
                                           String pageToken, final YouTubeAsyncTask.Callback callback) {
        if (liveChatTask != null &&
                liveChatTask.isRunning()) {
            return;
        }

        liveChatTask = new GetBroadcastInfoTask(context, accountId, liveChatId, pageToken, callback);
        liveChatTask.execute();
    }
}
