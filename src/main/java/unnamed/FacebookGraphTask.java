/*
 * Base for the Graph API tasks: it holds the context, callback, current token and a request-type
 * tag, and supplies the spinner, the permission check, the token swap and result delivery. A
 * subclass's execute calls checkPermissions, which loads the current token, and then either calls
 * onTokenReady directly or calls fetchAccessToken, whose reply builds a new token and calls
 * onTokenReady. Results leave through deliverResult, deliverError or notifyCompleted, and each of
 * these calls the callback, dismisses the spinner and clears busy. progressDialog is static, so
 * one spinner is shared by every task and a new showProgress replaces any earlier one.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.dradalia.camerafi.live.youtube_lib.R;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookGraphTask {

    public interface TaskCallback {
        /**
         * requestType is the sending task's tag; model is null for tasks that have nothing to
         * return.
         */
        void onResult2(int requestType, DataModel result);

        void onError(int requestType, int errorCode, String errorMessage);

        void onCompleted();
    }

    /**
     * Shared by all tasks, so one task's finish can dismiss a spinner that another task showed.
     */
    public static Dialog progressDialog;
    protected AccessToken accessToken;

    protected Context context;
    protected int requestType;

    protected TaskCallback callback = null;
    /**
     * Raised in the constructor, so a task counts as busy from creation until a delivery method or
     * a failed permission check clears it; FacebookTaskManager refuses a new task of the same kind
     * meanwhile.
     */
    protected boolean busy = false;

    protected FacebookGraphTask(Context context, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
        this.busy = true;
    }

    private void dismissProgress() {
        // Uses the dialog's own context, which may belong to an earlier task's activity; dismissal
        // is skipped when that activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && !isActivityFinishing(progressDialog.getContext())) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress() {
        dismissProgress();
        if (!isActivityFinishing(context)) {
            progressDialog = new Dialog(context, R.style.Loading);
            // Not cancelable, so only finish or a delivery method hides the spinner.
            progressDialog.setCancelable(false);
            ProgressBar progressBar = new ProgressBar(context);
            progressDialog.addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            progressDialog.show();
        }
    }

    /**
     * Sends GET graphPath with fields=access_token using the current user token; for example, a
     * graphPath of "123" requests that node's own token, and a reply carrying it continues to
     * onTokenReady through replaceToken.
     */
    protected void fetchAccessToken(String graphPath) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "access_token");

        GraphRequest request = new GraphRequest(
                accessToken,
                graphPath + "",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            if (response.getError().getErrorMessage() != null) {
                                deliverError(response.getError().getErrorCode(), response.getError().getErrorMessage());
                            } else {
                                deliverError(response.getError().getErrorCode(), response.getError().toString());
                            }
                        } else {
                            JSONObject obj = response.getJSONObject();
                            try {
                                Object objAccessToken = obj.get("access_token");
                                // A reply without access_token ends the task with code 404.
                                replaceToken(objAccessToken.toString());
                            } catch (JSONException e) {
                                deliverError(404, e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                });
        request.executeAsync();
    }

    private void replaceToken(String newToken) {
        AccessToken oldToken = accessToken;
        // Only the token string changes: application id, user id, permissions, expiry and refresh
        // time are copied from the user token, and the accessToken field itself keeps the user
        // token.
        onTokenReady(new AccessToken(newToken,
                oldToken.getApplicationId(),
                oldToken.getUserId(),
                oldToken.getPermissions(),
                oldToken.getDeclinedPermissions(),
                oldToken.getSource(),
                oldToken.getExpires(),
                oldToken.getLastRefresh()
        ));
    }

    /**
     * Subclasses send their actual request here, receiving either the user token or the fetched
     * replacement.
     */
    protected void onTokenReady(AccessToken accessToken) {
        // to be overridden by subclasses
    }

    protected void finish() {
        dismissProgress();
    }

    protected boolean checkPermissions() {

        // Loads the current token, so subclasses must call this before they read accessToken.
        accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {

            Set<String> permissions = accessToken.getPermissions();

            if (!FacebookPermissions.hasPagePublishPermissions(permissions)) {
                // context must be an Activity here, or the cast throws ClassCastException; the
                // task stops without calling the callback and clears busy so it can be started
                // again after permissions are granted.
                FacebookPermissions.requestPagePermissions((Activity) context);
                busy = false;
                return false;
            }

            if (!FacebookPermissions.hasGroupPermissions(permissions)) {
                FacebookPermissions.requestGroupPermissions((Activity) context);
                busy = false;
                return false;
            }

            return true;
        }

        // A null token is reported through the callback, and deliverError also clears busy.
        deliverError(404, "AccessToken is null from func_isPermitted()");
        return false;
    }

    protected boolean isActivityFinishing(Context cont) {
        boolean finishing = false;

        if (cont != null) {
            if (cont instanceof Activity) {
                finishing = ((Activity) cont).isFinishing();
            }
        }

        return finishing;
    }

    /**
     * With completed false the spinner stays up for a later step, as PublishLiveVideoTask does;
     * busy is cleared in both cases.
     */
    protected void deliverResult(DataModel model, boolean completed) {
        if (callback != null) {
            callback.onResult2(requestType, model);
        }
        if (completed) {
            finish();
        }
        busy = false;
    }

    protected void deliverError(int errorCode, String message) {
        // The app event is logged only when a callback is set, so PictureFetchTask errors are not
        // logged.
        if (callback != null) {
            callback.onError(requestType, errorCode, message);

            // report the error as an app event
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle parameters = new Bundle();
            parameters.putString("fb_description", message);
            logger.logEvent("error", parameters);
        }
        finish();
        busy = false;
    }

    /**
     * Ends a task with neither result nor error, for example when the account dialog is cancelled.
     */
    protected void notifyCompleted() {
        if (callback != null) {
            callback.onCompleted();
        }
        finish();
        busy = false;
    }

    protected boolean isBusy() {
        return busy;
    }
}
