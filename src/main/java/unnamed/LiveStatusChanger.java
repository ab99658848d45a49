/*
 * Moves a broadcast to live and relays progress to a callback. startTransition asks
 * YouTubeTaskManager to run a TransitionStatusTask with this object. That task calls
 * notifyAlmostEnd and notifyEnd from its worker thread, and they post messages to
 * transitionHandler, which calls callback.onSuccess with a label on the handler's thread.
 * stopTransitionTask clears the running flag of the manager's transition task.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dradalia.camerafi.live.youtube_lib.R;

public class LiveStatusChanger {
    private static final int MSG_START_TRANSITION = 1;
    private static final int MSG_ALMOST_END_TRANSITION = MSG_START_TRANSITION + 1;
    private static final int MSG_END_TRANSITION = MSG_ALMOST_END_TRANSITION + 1;
    public boolean enabled = true;
    YouTubeAsyncTask.Callback callback = null;
    private Context context = null;
    private String accountId = "";
    private String broadcastId = "";
    /**
     * Handler() binds to the looper of the thread that builds this object, so callbacks arrive
     * there rather than on the task's worker thread; that thread must have a looper.
     */
    private Handler transitionHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == LiveStatusChanger.MSG_START_TRANSITION) {
                // nothing to report when the transition starts
            } else if (message.what == LiveStatusChanger.MSG_ALMOST_END_TRANSITION) {
                callback.onSuccess("AlmostEndTransition", null);
            } else if (message.what == LiveStatusChanger.MSG_END_TRANSITION) {
                callback.onSuccess("EndTransition", null);
            }
        }
    };

    public LiveStatusChanger(Context context, String accountId, String broadcastId,
                             YouTubeAsyncTask.Callback callback) {
        this.context = context;
        this.accountId = accountId;
        this.broadcastId = broadcastId;
        this.callback = callback;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void startTransition() {
        startStatusTask();

        Handler handler = new Handler();
        // Posting makes the toast appear after startTransition returns, on the calling thread's
        // looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LiveStatusChanger.this.context, LiveStatusChanger.this.context.getString(R.string.change_live_status), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void startStatusTask() {
        YouTubeTaskManager.getInstance().startTransitionStatus(context, accountId, this, callback);
    }

    public void notifyAlmostEnd() {
        sendTransitionMessage(MSG_ALMOST_END_TRANSITION);
    }

    public void notifyEnd() {
        sendTransitionMessage(MSG_END_TRANSITION);
    }

    public void stopTransitionTask() {
        YouTubeTaskManager.getInstance().setTransitionRunning(false);
    }

    public void sendTransitionMessage(int message) {
        transitionHandler.sendEmptyMessage(message);
    }
}
