/*
 * Drives one Facebook live broadcast through FacebookTaskManager and reacts to its callbacks.
 * connect, fetchComments, fetchLiveStatus and startWithImage store the listener and start a task,
 * the first three only when isFacebookWithoutBroadcast holds, and onResult2 and onError receive
 * the outcomes by event type. Event 2 saves the stream details and asks for the status, event 3
 * reports the end when the status is no longer LIVE, event 5 builds the summary dialog and end
 * report, and event 8 records viewer counts. maxViewers and viewerCounts build up across event 8
 * calls and are cleared after event 5 sends them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.statistics.ListViewMultiChartActivity;

import java.math.BigInteger;
import java.util.ArrayList;

public class FacebookBroadcaster implements FacebookGraphTask.TaskCallback {

    /**
     * Set by the constructor and used for strings, reports, databases and the chart intent, while
     * appContext below comes only from connect and serves the task call in event 2 and the result
     * dialog.
     */
    private Context context;
    private AppConfig settings;
    private Context appContext;
    private Refreshable statusTracker;
    /**
     * Highest nonzero viewer count since the last event 5, raised in event 8.
     */
    private long maxViewers = 0L;

    private String broadcastId;
    private String streamKey;
    private String rtmpUrl;
    private String watchUrl;
    private long elapsedTime;
    private ViewerCountListener countListener;
    /**
     * Every nonzero viewer count from event 8, in arrival order; sent with each on-air report and
     * with the end report, then cleared.
     */
    private ArrayList<Long> viewerCounts = new ArrayList<>();
    private ConnectionListener viewListener;

    /**
     * Set from the session user name when recording is on; dialogListener passes it as the chart
     * title and it names the CSV exports.
     */
    String title = "";

    public FacebookBroadcaster(Context context, AppConfig settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Must run before event 2 or the result dialog, since appContext and statusTracker are set
     * only here.
     */
    public void connect(final Context context, Refreshable statusTracker, ConnectionListener listener) {
        this.appContext = context;
        this.statusTracker = statusTracker;
        this.viewListener = listener;

        // When the setting is off no task starts, but the context, tracker and listener are still
        // stored.
        if (settings.isFacebookWithoutBroadcast()) {
            FacebookTaskManager.getInstance().endLive(appContext, settings.getFacebookId(), settings.getBroadcastId(), settings.getRequesterType(), this);
        }
    }

    public void fetchComments(final Context context, ConnectionListener listener) {
        this.viewListener = listener;

        if (settings.isFacebookWithoutBroadcast()) {
            FacebookTaskManager.getInstance().startUpdate(context, settings.getFacebookId(), settings.getBroadcastId(), settings.getRequesterType(), this);
        }
    }

    public void fetchLiveStatus(final Context context, ConnectionListener listener) {
        this.viewListener = listener;

        if (settings.isFacebookWithoutBroadcast()) {
            FacebookTaskManager.getInstance().startPoll(context, settings.getFacebookId(), settings.getBroadcastId(), settings.getRequesterType(), this);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onResult2(int eventType, DataModel dataModel) {
        if (eventType == 2) {
            // Event 2 fills the four stream fields from settings, with watchUrl built as the site
            // address plus the permalink path; it then starts the status check, tells the listener
            // the live ended and finishes as success.
            broadcastId = settings.getResolution();
            streamKey = settings.getStreamKey();
            rtmpUrl = settings.getLiveStatus();
            watchUrl = "https://www.facebook.com" + settings.getPermalinkUrl();
            FacebookTaskManager.getInstance().checkStatus(this.appContext, settings.getFacebookId(), settings.getBroadcastId(), settings.getRequesterType(), this);
            viewListener.onLiveEnded();
            onFinished(true);
        } else if (eventType == 3) {
            // Live status fetched
            PageInfo pageInfo = (PageInfo) dataModel;
            // The status is read from the getAccessToken field of the returned PageInfo; a null
            // status leaves everything unchanged.
            String status = pageInfo.getAccessToken();
            // Only a non-null status other than LIVE, while the without-broadcast setting holds,
            // ends the broadcast; a status of exactly LIVE does nothing.
            if (status != null && !status.equals("LIVE") && settings.isFacebookWithoutBroadcast()) {
                LiveReportClient report = new LiveReportClient(context);
                report.sendLog("UpdateStatus", "status: " + status);
                Log.d("bmw", "FetchStatus: " + status);
                if (viewListener != null) {
                    viewListener.onServerError(context.getString(R.string.broadcast_has_end));
                    viewListener.onLiveEnded();
                }
                // Runs whether or not a listener was set above.
                onFinished(true);

            }
        } else if (eventType == 5) {
            // Broadcast ended: show the summary and report it
            PageInfo pageInfo = (PageInfo) dataModel;
            // The summary packs page fields into SessionData: name as session id, rtmpUrl as user
            // name, talking-about count as lower bound, the parsed link as upper bound and fan
            // count as step size.
            SessionData sessionData = new SessionData();
            String title = pageInfo.getName();
            String description = pageInfo.getAbout();
            String thumbnailUrl = pageInfo.getWebsite();
            String viewCount = Integer.toString(pageInfo.getFanCount());
            BigInteger likeCount = BigInteger.valueOf(pageInfo.getTalkingAbout());
            // When present, getLink must hold a decimal long, or Long.parseLong throws
            // NumberFormatException; with no link the upper bound is null.
            BigInteger dislikeCount = pageInfo.getLink() != null ? BigInteger.valueOf(Long.parseLong(pageInfo.getLink())) : null;
            sessionData.setSessionId(title);
            sessionData.setUserName(rtmpUrl);
            sessionData.setLowerBound(likeCount);
            sessionData.setUpperBound(dislikeCount);
            sessionData.setStepSize(new BigInteger(viewCount));

            // Streaming time is in milliseconds; for example 3725000 ms gives 3725 s, then 1 h, 2
            // min and 5 s, formatted as 01:02:05.
            long totalSeconds = settings.getStreamingTime() / 1000;
            int hours = (int) (totalSeconds / 3600);
            int minutes = (int) ((totalSeconds % 3600) / 60);
            int seconds = (int) (totalSeconds % 60);
            String duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);

            // Duration and thumbnail ride in the page-token fields, which showResultDialog reads
            // back out.
            sessionData.setNextPageToken(duration);
            sessionData.setPrevPageToken(thumbnailUrl);
            showResultDialog(sessionData, watchUrl);

            LiveReportClient report = new LiveReportClient(context);
            // The end report needs the totals built during the broadcast, so it is sent before
            // they are cleared below.
            report.sendLiveUpdate(title, description, thumbnailUrl, maxViewers, viewerCounts, "End");

            // Clearing here starts the next broadcast's peak and history from empty.
            maxViewers = 0;
            viewerCounts.clear();


        } else if (eventType == 8) {
            // Viewer count update while on air
            PageInfo pageInfo = (PageInfo) dataModel;
            int viewerCount = pageInfo.getFanCount();

            // The listener gets the count as text, so 42 becomes "42".
            viewListener.onViewersChanged(viewerCount+"");
            if (LiveSession.recordingEnabled) {
                // a new statistics sample; the reactions poll fills in its reaction totals
                StatsDatabase.getInstance(context, StatsDatabase.DATABASE_VERSION).insertRow(settings.getStreamingTime(), viewerCount, new long[6]);
            }
            // A zero count is still shown and stored in the database, but stays out of the peak,
            // the history and the on-air report.
            if(viewerCount != 0) {
                // Long.valueOf(String.valueOf(n)) gives the same value as the int widened to long.
                viewerCounts.add(Long.valueOf(String.valueOf(viewerCount)));
                if(maxViewers < viewerCount)
                    maxViewers = viewerCount;

                LiveReportClient report = new LiveReportClient(context);
                report.sendLiveStatus(settings.getBroadcastId(), maxViewers, viewerCounts, "Onair");
            }

            // The optional count listener hears every count, zero included.
            if (countListener != null) {
                countListener.onViewerCount(viewerCount);
            }
        }
    }

    @Override
    public void onError(int eventType, int errorCode, String reason) {
        // Checks run in order, so a reason matching several phrases takes the first branch; only
        // this first branch also looks at the event type.
        if (eventType == 3 && reason.contains("No address associated with hostname")) {
            // transient lookup failure while polling the live status; the next poll retries
        } else if (reason.contains("could not construct request body")) {
            viewListener.onServerError(context.getString(R.string.warn_network_not_smooth));
        } else if (reason.contains("Object with ID") && reason.contains("does not exist")) {
            // A missing object or missing edit rights finish as failure without a message to the
            // listener.
            onFinished(false);
        } else if (reason.contains("Insufficient privileges to edit the given object")) {
            onFinished(false);
        } else if (reason.contains("not allowed to broadcast with less than 10 friends")) {
            viewListener.onServerError(context.getString(R.string.not_allowed_to_broadcast_with_less_than_10_friends));
        } else {
            // Any other reason is turned into a message by ErrorMessages.
            viewListener.onServerError(ErrorMessages.getFailureMessage(context, reason));
        }
    }

    /**
     * Shared end step: marks the live status complete in settings, then reports the facebook
     * toggle with the success flag; it needs viewListener set.
     */
    private void onFinished(boolean success) {
        settings.setLiveStatusComplete();
        viewListener.onTextToggle("facebook", success);
    }

    private void showResultDialog(SessionData sessionData, String watchUrl) {
        // When the activity behind appContext is finishing, no dialog is shown and the CSV export
        // below is skipped as well.
        if (AppUtils.isActivityFinishing(appContext)) {
            return;
        }

        LiveResultDialog dialog = new LiveResultDialog(appContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, statusTracker);

        ArrayList<Long> dataSizes = (new LoadingDialog(appContext, settings)).getDataSizes(false);

        dialog.setShareText(watchUrl);
        dialog.setShareSubject(sessionData.getUserName());
        dialog.setDataSizes(dataSizes);
        dialog.setLikes(sessionData.getLowerBound());
        dialog.setDislikes(sessionData.getUpperBound());
        dialog.setViewCount(sessionData.getStepSize());
        dialog.setDuration(sessionData.getNextPageToken());
        dialog.setThumbnailUrl(sessionData.getPrevPageToken());

        /* If recording was enabled, offer a chart for live statistics */
        if (LiveSession.recordingEnabled) {
            // The chart title is the session user name, which event 5 took from rtmpUrl.
            title = sessionData.getUserName();
            dialog.setSelectedIndex(LiveResultDialog.STATUS_ACTIVE);
            dialog.setResultListener(dialogListener);
        }
        dialog.show();

        // Export needs both recording and MainActivity.previewing, and both databases export under
        // the same title.
        if (LiveSession.recordingEnabled && MainActivity.previewing) {
            /* Export statistics records */
            StatsDatabase.getInstance(context, 1).exportCsv(title);
            ChatDatabase.getInstance(context, 1).exportCsv(title);
        }
    }


    /**
     * Opens the statistics chart with title when the active entry is picked; NEW_TASK lets the
     * start work from a context that is not an activity.
     */
    LiveResultDialog.PositionSelectionListener dialogListener = new LiveResultDialog.PositionSelectionListener() {
        @Override
        public void onPositionSelected(int position) {
            if (position == LiveResultDialog.STATUS_ACTIVE) {
                Intent intent = new Intent(context, ListViewMultiChartActivity.class);
                intent.putExtra(BroadcastManager.TITLE_KEY, title);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    };

    /**
     * Uploads imageBytes as the thumbnail without checking the without-broadcast setting; the
     * outcome arrives through onResult2 or onError.
     */
    public void startWithImage(final Context context, byte[] imageBytes, ConnectionListener listener) {
        this.viewListener = listener;

        FacebookTaskManager.getInstance().uploadThumbnail(context, settings.getFacebookId(), settings.getBroadcastId(), imageBytes, settings.getRequesterType(), this);
    }


    public void setViewerCountListener(ViewerCountListener listener) {
        this.countListener = listener;
    }

    /**
     * Receives each viewer count from event 8, zero included.
     */
    public interface ViewerCountListener {
        void onViewerCount(int count);
    }

}
