/*
 * Background task that moves a broadcast to live by polling its status once a second, up to 60
 * times. Each poll calls dismissIfFinished, which requests the next transition when the broadcast
 * is ready or testing and tells the LiveStatusChanger when it reaches liveStarting or live.
 * Reaching live clears running2 and ends the loop. A quota or invalid-index error aborts with code
 * 11. If the loop ends with running2 still set, deliverResult shows a network toast unless such an
 * error was seen, then calls onFinish3.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.google.api.services.youtube.model.LiveBroadcast;

import java.io.IOException;

public class TransitionStatusTask extends YouTubeAsyncTask {
    private String broadcastId = "";
    private LiveStatusChanger transition = null;
    /**
     * Becomes "testing" when the broadcast has its monitor stream enabled, so a ready broadcast
     * goes through testing first; if that lookup fails it stays "live".
     */
    private String targetStatus = "live";
    private String lastStatus = null;
    private boolean running2 = true;

    protected TransitionStatusTask(Context context, String accountId,
                                   LiveStatusChanger transition, Callback callback) {
        super(context, accountId, false, callback);

        this.transition = transition;
        broadcastId = transition.getBroadcastId();
        taskName = "Transition";
    }

    protected DataModel doInBackground(Void... params) {
        CountedItem result = new CountedItem();
        int i = 0;

        if (authorize(result) == true) {
            try {
                LiveBroadcast broadcast = fetchBroadcast(broadcastId, "contentDetails");

                if (broadcast != null &&
                        broadcast.getContentDetails() != null &&
                        broadcast.getContentDetails().getMonitorStream() != null &&
                        broadcast.getContentDetails().getMonitorStream().getEnableMonitorStream())
                    targetStatus = "testing";
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // poll the broadcast status once a second, at most 60 times
            while (running2 && i < 60) {
                ++i;
                try {
                    // A thrown error leaves lastStatus at the previous poll's value unless its
                    // message is exactly the invalid-index text.
                    lastStatus = dismissIfFinished();
                } catch (Throwable t) {
                    if (ErrorCodes.INVALID_INDEX_MESSAGE.equals(t.getMessage()))
                        lastStatus = ErrorCodes.INVALID_INDEX_MESSAGE;

                    t.printStackTrace();
                }

                if (lastStatus != null) {
                    // The check is a substring match, so the error text is found anywhere in the
                    // returned status.
                    if (lastStatus.contains(ErrorCodes.QUOTA_EXCEEDED_MESSAGE) ||
                            lastStatus.contains(ErrorCodes.INVALID_INDEX_MESSAGE)) {
                        result.setTotalCount(11);
                        result.setTitle(lastStatus);

                        break;
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Example with the monitor stream on: ready requests testing; a later poll sees testing and
     * requests live; liveStarting sends the almost-end notice; live stops the loop and sends the
     * end notice. testStarting and unknown states only return the status, so polling goes on.
     */
    private String dismissIfFinished() throws IOException {
        String status = getBroadcastStatus(broadcastId);

        if (status != null) {
            if (status.equals("ready")) {
                BroadcastTransitioner transitioner = new BroadcastTransitioner();
                status = transitioner.requestTransition(targetStatus, broadcastId);

                return status;
            } else if (status.equals("testStarting")) {
            } else if (status.equals("testing")) {
                BroadcastTransitioner transitioner = new BroadcastTransitioner();
                status = transitioner.requestTransition("live", broadcastId);

                return status;
            } else if (status.equals("liveStarting")) {
                transition.notifyAlmostEnd();
            } else if (status.equals("live")) {
                setRunning(false);
                transition.notifyEnd();
            }
        }

        return status;
    }

    protected void onPostExecute(DataModel result) {
        deliverResult(result);
    }

    protected void deliverResult(DataModel result) {
        super.deliverResult(result);

        // running2 is still true when the loop used all 60 polls or broke on an error; after
        // reaching live, or after setRunning(false), the toast and onFinish3 are skipped.
        if (running2) {
            if (lastStatus == null ||
                    (!lastStatus.contains(ErrorCodes.QUOTA_EXCEEDED_MESSAGE) && !lastStatus.contains(ErrorCodes.INVALID_INDEX_MESSAGE))) {
                Toast.makeText(context,
                        "Please try again confirming the status of your network.",
                        Toast.LENGTH_SHORT).show();
            }

            transition.callback.onFinish3();
        }
    }

    public void setRunning(boolean running) {
        running2 = running;
    }
}
