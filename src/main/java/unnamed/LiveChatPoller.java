/*
 * Polls live chat on a timer and feeds the results into list adapters, a super chat list and the
 * running theme poll. One shared instance holds a Handler and one Runnable, and each poll starts
 * an async task. When that task answers through onSuccess, onResult2 or an onError method,
 * scheduleNextPoll posts the Runnable again after a delay, but only while running is set and the
 * config reports a chat mode without broadcast. config.isGoogle chooses between the YouTube chat
 * path, which reads pages of LiveChatMessage objects, and the reaction path, which reads GroupList
 * results. The adapters and the layout callback live in static fields, so later polls update
 * whatever the latest download call passed in.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.api.services.youtube.model.ChannelProfileDetails;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageSnippet;
import com.google.api.services.youtube.model.LiveChatSuperChatDetails;
import com.google.api.services.youtube.model.SuperChatEvent;
import com.google.api.services.youtube.model.SuperChatEventSnippet;
import com.dradalia.camerafi2.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class LiveChatPoller implements YoutubeAuthHelper.YoutubeCallback, FacebookAuthHelper.FacebookCallback {

    //interface for live comments
    public interface ReactionListener {
        /**
         * Receives each non-empty batch of reactions after the adapters have been updated.
         */
        void onReactionsLoaded(GroupList response);
    }

    private static LiveChatPoller instance;
    private static Handler handler;
    private static Runnable pollRunnable;
    private static ChatMessagesTask downloadTask;
    /**
     * Shared guard for the start methods: they do nothing while it is set. Once stopPolling clears
     * it, a result that arrives afterwards does not schedule another poll.
     */
    private static boolean running;
    /**
     * Token handed to the next ChatMessagesTask; scheduleNextPoll stores it before each repost.
     */
    private String nextPageToken;

    private static ChatListAdapter chatAdapter;
    private static ChatListAdapter chatMirrorAdapter;

    private static SuperChatAdapter superChatStore;
    private static CommentsAdapter reactionAdapter;
    private static CommentsAdapter reactionMirrorAdapter;
    private ReactionListener reactionListener;
    /**
     * Size of the last chat batch given to collectUnresolvedIndices, used to find that batch at
     * the end of chatAdapter.
     */
    private int pendingMessageCount;
    private ChatLayoutCallback refreshController;
    private Context context = null;
    /**
     * Positions, within that batch, of messages that had no snippet and are still waiting for
     * super chat details.
     */
    private ArrayList<Integer> unresolvedIndices = new ArrayList<>();
    private AppConfig config;

    private LiveChatPoller(Context context) {
        this.context = context;
        this.config = new AppConfig(context);
        handler = new Handler();
        // Each tick reuses the controller, adapters and token recorded by the most recent download
        // call. A path must therefore have been started once with real adapters before
        // startPolling does anything useful.
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("hyun8889", String.format("mHandler started"));
                if (config.isGoogle())
                    runChatDownload(refreshController, nextPageToken, chatAdapter, chatMirrorAdapter, superChatStore);
                else
                    runReactionDownload(refreshController, reactionAdapter, reactionMirrorAdapter);
            }
        };
    }

    /**
     * Creates the shared poller on the first call; the context passed on later calls is ignored.
     */
    public static LiveChatPoller getInstance(Context context) {
        if(instance == null) {
            instance = new LiveChatPoller(context);
        }
        return instance;
    }

    /**
     * Starts the chat path once; while running is set, further calls are ignored.
     */
    public void startChatSync(ChatLayoutCallback chatLayout, String nextPageToken, ChatListAdapter adapter, ChatListAdapter mirrorAdapter, SuperChatAdapter storeAdapter) {
        if (!running) {
            running = true;
            runChatDownload(chatLayout, nextPageToken, adapter, mirrorAdapter, storeAdapter);
        }
    }

    /**
     * Asks YouTubeTaskManager for super chat events with this object as the callback. The answer
     * comes back through onSuccess under the "GetSuperChatEventList" task name.
     */
    private void fetchLiveChatDetails() {
        String broadcastId = config.getBroadcastId();

        YouTubeTaskManager y = YouTubeTaskManager.getInstance();
        y.startSuperChatEvents(context, config.getGmail(), null, this);
    }

    /**
     * Stores the adapters and controller in the shared fields before starting the task, so
     * onSuccess and later ticks update these same objects.
     */
    private void runChatDownload(ChatLayoutCallback chatLayout, String nextPageToken, ChatListAdapter chatAdapter, ChatListAdapter chatMirrorAdapter, SuperChatAdapter superChatStore) {
        Log.d("hyun8889", String.format("download S"));
        refreshController = chatLayout;
        LiveChatPoller.chatAdapter = chatAdapter;
        LiveChatPoller.chatMirrorAdapter = chatMirrorAdapter;
        LiveChatPoller.superChatStore = superChatStore;
        String broadcastId = config.getBroadcastId();
        String liveChatId = config.getChatId();

        downloadTask = new ChatMessagesTask(context, config.getGmail(), nextPageToken, liveChatId, this);
        downloadTask.execute();
    }

    public void startReactionSync(ChatLayoutCallback chatLayout, CommentsAdapter adapter, CommentsAdapter mirrorAdapter) {
        if (!running) {
            running = true;
            runReactionDownload(chatLayout, adapter, mirrorAdapter);
        }
    }

    /**
     * Unlike startReactionSync, this starts a reaction load without storing any adapters. Results
     * therefore reach only what earlier calls stored, plus reactionListener.
     */
    public void startReactionPolling() {
        if (!running) {
            running = true;
            String broadcastId = config.getFacebookId();
            String pid = config.getBroadcastId();
            int token = config.getRequesterType();
            LiveCommentsLoader task = new LiveCommentsLoader(context, broadcastId, pid, token, this);
            task.load();
        }
    }

    private void runReactionDownload(ChatLayoutCallback chatLayout, CommentsAdapter adapter, CommentsAdapter mirrorAdapter) {
        Log.d("hyun8889", String.format("download S"));
        refreshController = chatLayout;
        reactionAdapter = adapter;
        reactionMirrorAdapter = mirrorAdapter;

        String broadcastId = config.getFacebookId();
        String pid = config.getBroadcastId();
        int tokenMode = config.getRequesterType();
        LiveCommentsLoader task = new LiveCommentsLoader(context, broadcastId, pid, tokenMode, this);
        task.load();
    }

    /**
     * The token is stored even when no repost happens, so a later startPolling resumes from it.
     */
    private void scheduleNextPoll(long delay, String nextToken) {
        // Schedule the next poll
        nextPageToken = nextToken;
        if ((config.isGoogleWithoutBroadcast() || config.isFacebookWithoutBroadcast()) && running)
            handler.postDelayed(pollRunnable, delay);
    }

    /**
     * Clearing running stops in-flight results from rescheduling, and removeCallbacks drops a tick
     * already waiting in the queue.
     */
    public void stopPolling() {
        running = false;
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Sets running and posts a tick with no delay; the tick then picks its path from the config.
     */
    public void startPolling() {
        running = true;
        handler.postDelayed(pollRunnable, 0);
    }

    @Override
    public void onSuccess(String taskName, DataModel result) {
        Log.d("hyun8889", String.format("taskName:%s, result:" + result, taskName));

        // handle chat message part.
        if (taskName == "GetChatMsgAsyncTask") {
            // Chat page result: the new messages are appended to the main adapter, their super
            // chats are copied into the store, and the mirror adapter is updated if present.
            // chatAdapter and superChatStore must already have been set by runChatDownload.
            if (result != null) {
                ChatMessageBundle chatData = (ChatMessageBundle) result;
                Log.d("hyun8889", String.format("chatData.getNewLiveChatMessageList().size():%d,", chatData.getMessages().size()) + MainActivity.themePoll.isRunning());

                if (chatData.getMessages().size() > 0) {
                    if (chatAdapter.getItems() != null) {
                        chatAdapter.getItems().addAll(chatData.getMessages());
                        chatAdapter.notifyDataSetChanged();

                        appendSuperChats(chatData);

                        if (chatMirrorAdapter != null && chatMirrorAdapter.getItems() != null) {
                            chatMirrorAdapter.getItems().addAll(chatData.getMessages());
                            chatMirrorAdapter.notifyDataSetChanged();
                        }
                    }

                    //add count
                    if (MainActivity.themePoll.isRunning()) {
                        MainActivity.themePoll.processComments(chatData.getMessages(), chatData.getMessages().size(), 1);
                        MainActivity.themePoll.sendSnapshot();
                    }

                    // Tells the layout whether any super chat is stored at all, not only in this
                    // batch.
                    if (superChatStore.getSuperChats().size() > 0)
                        refreshController.onDownloadCompleted(true);
                    else {
                        refreshController.onDownloadCompleted(false);
                    }
                }
                long waitTime;
                // Polls every 2 seconds while the chat overlay or chat window is visible, and
                // every 3 seconds otherwise. The value from getVideoId becomes the next page
                // token.
                if (MainActivity.isChatOverlayShown || MainActivity.isChatWindowShown) {
                    waitTime = 2000;
                } else {
                    waitTime = 3000;
                }
                scheduleNextPoll(waitTime, chatData.getVideoId());
            }
        }
        else if(taskName == "GetSuperChatEventList") {
            // Super chat event result: an event is added only if it was created at or after
            // config.getLatestRx and is newer than the last stored event. A latestRx of 0 skips
            // every event.
            if(result != null) {
                SuperChatBatch superChats = (SuperChatBatch) result;
                List<SuperChatEvent> superChatList = superChats.getEvents();
                int unresolvedSuperChatIdx = 0;
                int superChatStoreSize = superChatStore.getSuperChats().size();
                int chatMsgSize = chatAdapter.getItems().size();
                int unresolvedIdxSize = unresolvedIndices.size();
                // Creation time of the newest stored super chat, or 0 when the store is empty, so
                // that any event passes the newer-than check.
                long lastTimeStamp = superChatStoreSize > 0 ? superChatStore.getSuperChats().get(superChatStoreSize - 1).getSnippet().getCreatedAt().getValue() : 0l;

                for (int i = 0; i < superChatList.size(); i++) {
                    if(superChatList.get(i) == null || superChatList.get(i).getSnippet() == null || superChatList.get(i).getSnippet().getCreatedAt() == null)
                        continue;

                    long lastTTSTimeStamp = config.getLatestRx();
                    long curSuperchatStamp = superChatList.get(i).getSnippet().getCreatedAt().getValue();

                    if (lastTTSTimeStamp == 0l || curSuperchatStamp < lastTTSTimeStamp)
                        continue;

                    if (curSuperchatStamp > lastTimeStamp) {
                        superChatStore.getSuperChats().add(superChatList.get(i));

                        if(unresolvedIdxSize > 0 && unresolvedSuperChatIdx < unresolvedIdxSize) {
                            // Finds the batch message in the adapter, assuming that batch was the
                            // last one appended. For example, with 50 items, a pendingMessageCount
                            // of 5 and an unresolved position of 2, the message at 50 - (5 - 2) =
                            // 47 gets the details. Events are paired with positions in order, one
                            // each, until the positions run out.
                            LiveChatMessage msg = (LiveChatMessage) chatAdapter.getItems().get(chatMsgSize - (pendingMessageCount - unresolvedIndices.get(unresolvedSuperChatIdx)));
                            attachSuperChatDetails(msg, superChatList.get(i));
                            unresolvedSuperChatIdx++;
                        }
                    }
                }

                // The batch bookkeeping is cleared once the events are applied, so the positions
                // are never reused for a later batch.
                pendingMessageCount = 0;
                unresolvedIndices.clear();
                superChatStore.notifyDataSetChanged();
                chatAdapter.notifyDataSetChanged(); //refresh adapter after input sc data
            }
        }
    }

    // 오류 발생 시
    @Override
    public void onError(String taskName, int responseCode, String token) {
        Log.d("hyun8889", String.format("onAsyncTaskRequestError taskName:%s, errorNumber:%d, errorBody:%s", taskName, responseCode, token));

        // A failed chat request retries after 10 seconds with the same page token.
        scheduleNextPoll(10000, nextPageToken);
    }

    @Override
    public void onStart(String taskName) {

    }

    @Override
    public void onCompleted() {
    }

    //reaction page track function
    @Override
    public void onResult2(int taskNumber, DataModel result) {
        Log.d("hyun8889", String.format("taskNumber:%d, result:" + result, taskNumber));

        // handle reaction part.
        if (result != null) {
            // Reaction result: the items go to both adapters, to the theme poll (mode 0, and only
            // when its count is 1), to the listener, to the chat database when recording is on,
            // and to the layout callback. An empty batch only schedules the next poll.
            GroupList reactionData = (GroupList) result;

            if (reactionData.getItems().size() > 0) {
                if (reactionAdapter != null) {
                    if (reactionAdapter.getItems() != null) {
                        reactionAdapter.getItems().addAll(reactionData.getItems());
                        reactionAdapter.notifyDataSetChanged();

                        if (reactionMirrorAdapter != null && reactionMirrorAdapter.getItems() != null) {
                            reactionMirrorAdapter.getItems().addAll(reactionData.getItems());
                            reactionMirrorAdapter.notifyDataSetChanged();
                        }
                    }

                    //add count
                    if (MainActivity.themePoll.isRunning() && MainActivity.themePoll.getCount() == 1) {
                        MainActivity.themePoll.processComments(reactionData.getItems(), reactionData.getItems().size(), 0);
                        MainActivity.themePoll.sendSnapshot();
                    }
                }

                if (reactionListener != null) reactionListener.onReactionsLoaded(reactionData);

                // the live's comments are kept for its statistics
                if (LiveSession.recordingEnabled) {
                    for (GroupInfo comment : reactionData.getItems()) {
                        // Each comment is saved with getMessage in the name column and getPicture
                        // in the message column.
                        ChatDatabase.getInstance(context, ChatDatabase.DATABASE_VERSION).insertMessage(comment.getMessage(), comment.getPicture());
                    }
                }

                if (refreshController != null) refreshController.onDownloadCompleted(false);
            }
            // Reactions are polled every 3 seconds whether or not the batch had items; a null
            // result schedules nothing.
            scheduleNextPoll(3000, null);
        }
    }

    // 오류 발생 시
    @Override
    public void onError(int tag, int responseCode, String token) {
        Log.d("hyun8889", String.format("taskName:%d, errorNumber:%d, errorBody:%s", tag, responseCode, token));

        // A failed reaction request retries after 3 seconds.
        scheduleNextPoll(3000, null);
    }

    @Override
    public void onFinish3() {

    }

    /**
     * Must be called after the batch is appended to chatAdapter, because onSuccess finds these
     * messages by counting back pendingMessageCount items from the end. Events are fetched only
     * when at least one message lacks a snippet.
     */
    private void collectUnresolvedIndices(ChatMessageBundle chatData) {
        pendingMessageCount = chatData.getMessages().size();
        for (int i = 0; i < chatData.getMessages().size(); i++) {
            if (chatData.getMessages().get(i).getSnippet() == null) {
                unresolvedIndices.add(i);
            }
        }
        if(unresolvedIndices.size() > 0)
            fetchLiveChatDetails();
    }

    /**
     * Gives the message a new snippet holding only the event's amount, currency, display string
     * and comment, then returns the event itself. An event without a snippet leaves the message
     * unchanged.
     */
    private SuperChatEvent attachSuperChatDetails(LiveChatMessage message, SuperChatEvent scEvent) {
        if(scEvent.getSnippet() != null) {
            SuperChatEventSnippet superChatDetails = scEvent.getSnippet();
            LiveChatSuperChatDetails details = new LiveChatSuperChatDetails();
            details.setAmountDisplayString(superChatDetails.getDisplayString());
            details.setAmountMicros(superChatDetails.getAmountMicros());
            details.setCurrency(superChatDetails.getCurrency());
            details.setUserComment(superChatDetails.getCommentText());
            LiveChatMessageSnippet snippet = new LiveChatMessageSnippet();
            snippet.setSuperChatDetails(details);
            message.setSnippet(snippet);
        }

        return scEvent;
    }

    /**
     * For every message that carries super chat details and author details, adds a converted event
     * to the store, then refreshes the store's list once.
     */
    private void appendSuperChats(ChatMessageBundle fetchedChatData){
        for (int i = 0; i < fetchedChatData.getMessages().size(); i++) {
            LiveChatMessage msg = fetchedChatData.getMessages().get(i);

            if(msg.getSnippet() == null || msg.getSnippet().getSuperChatDetails() == null)
                continue;

            SuperChatEvent superChat = toSuperChatEvent(msg);

            if (superChat != null) {
                superChatStore.getSuperChats().add(superChat);
            }
        }
        superChatStore.notifyDataSetChanged();
    }

    /**
     * Returns null when the message has no author details, so appendSuperChats skips that message.
     * The tier is copied into the event's message type.
     */
    private SuperChatEvent toSuperChatEvent(LiveChatMessage message) {
        SuperChatEventSnippet superChatEventSnippet = new SuperChatEventSnippet();
        SuperChatEvent superChatEvent = null;

        if(message.getSnippet().getSuperChatDetails() != null) {
            LiveChatSuperChatDetails details = message.getSnippet().getSuperChatDetails();
            superChatEventSnippet.setAmountMicros(details.getAmountMicros());
            superChatEventSnippet.setCommentText(details.getUserComment());
            superChatEventSnippet.setCurrency(details.getCurrency());
            superChatEventSnippet.setDisplayString(details.getAmountDisplayString());
            superChatEventSnippet.setMessageType(details.getTier());
        }

        if (message.getAuthorDetails() != null) {
            // Create and set a snippet to the result object
            superChatEvent = new SuperChatEvent();
            ChannelProfileDetails authorDetails = new ChannelProfileDetails();
            authorDetails.setChannelId(message.getAuthorDetails().getChannelId());
            authorDetails.setChannelUrl(message.getAuthorDetails().getChannelUrl());
            authorDetails.setDisplayName(message.getAuthorDetails().getDisplayName());
            authorDetails.setProfileImageUrl(message.getAuthorDetails().getProfileImageUrl());

            superChatEventSnippet.setSupporterDetails(authorDetails);
            superChatEvent.setSnippet(superChatEventSnippet);
        }

        return superChatEvent;
    }

    public void setReactionListener(ReactionListener listener) {
        this.reactionListener = listener;
    }
}
