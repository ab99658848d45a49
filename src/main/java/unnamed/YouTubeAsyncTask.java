package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.services.youtube.model.LiveBroadcast;

import java.io.IOException;

/**
 * Base of the YouTube Data API tasks: authorizes the account, runs the request off the main thread and hands
 * the result to the callback under the task's name.
 */
public abstract class YouTubeAsyncTask extends AsyncTask<Void, Void, DataModel> {

    public interface Callback {
        void onStart(String tag);

        void onSuccess(String tag, DataModel data);

        void onError(String tag, int code, String message);

        void onFinish3();
    }

    private static final String YOUTUBE_SCOPE = "oauth2:https://www.googleapis.com/auth/youtube";

    private static ProgressDialog progressDialog;

    protected Context context;
    protected String accountName;
    protected Callback callback;
    protected String taskName = "";
    protected boolean hasFullResult = false;
    protected boolean showProgress;
    protected YoutubeAuthHelper youTubeAuth;

    protected YouTubeAsyncTask(Context context, String accountName, boolean showProgress, Callback callback) {
        this.context = context;
        this.accountName = accountName;
        this.showProgress = showProgress;
        this.callback = callback;
        this.youTubeAuth = new YoutubeAuthHelper(context);
    }

    /**
     * Gets a token for the account and builds the YouTube service with it; on failure err holds the reason.
     */
    protected boolean authorize(CountedItem err) {
        String token = youTubeAuth.getAccessToken(accountName, YOUTUBE_SCOPE, err);
        if (token == null) {
            return false;
        }
        YouTubeClient.youTubeService = YouTubeClient.buildService(YouTubeClient.credentialFromToken(token));
        return true;
    }

    protected LiveBroadcast fetchBroadcast(String id, String part) throws IOException {
        return new BroadcastManager().getLiveBroadcast(id, part);
    }

    protected String getBroadcastStatus(String id) throws IOException {
        LiveBroadcast broadcast = fetchBroadcast(id, "status");
        if (broadcast == null || broadcast.getStatus() == null) {
            return null;
        }
        return broadcast.getStatus().getLifeCycleStatus();
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            dismissProgressDialog();
            progressDialog = ProgressDialog.show(context, null, null, true, false);
        }
        if (callback != null) {
            callback.onStart(taskName);
        }
    }

    @Override
    protected void onPostExecute(DataModel result) {
        deliverResult(result);
    }

    protected void deliverResult(DataModel data) {
        if (showProgress) {
            dismissProgressDialog();
        }
        if (callback == null) {
            return;
        }
        if (hasFullResult) {
            callback.onSuccess(taskName, data);
        } else if (data instanceof CountedItem) {
            callback.onError(taskName, ((CountedItem) data).getTotalCount(), ((CountedItem) data).getTitle());
        } else {
            callback.onError(taskName, 0, null);
        }
    }

    protected void logError(String message, Exception e) {
        Log.e(taskName, message, e);
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the dialog's window is already gone
            }
        }
        progressDialog = null;
    }
}
