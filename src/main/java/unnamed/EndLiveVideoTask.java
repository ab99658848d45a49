/*
 * Posts end_live_video=true to the Graph node of the given video, using the user token, or in mode
 * 1 the target's token fetched first. The busy flag is raised in execute and cleared when the
 * reply arrives, which FacebookTaskManager.isEndingLive reads to tell whether an end request is
 * still in flight.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

/**
 * Task that ends a live video.
 */
public class EndLiveVideoTask extends FacebookGraphTask {
    private String targetId;
    private String videoId;
    private int mode;

    protected EndLiveVideoTask(Context context, String targetId, String videoId, int mode, FacebookGraphTask.TaskCallback callback) {
        super(context, callback);

        this.targetId = targetId;
        this.videoId = videoId;
        this.mode = mode;

        requestType = 2;
    }

    public void execute() {
        if (!checkPermissions()) {
            return;
        }

        // A null videoId sends nothing and reports nothing to the callback.
        if (accessToken != null && videoId != null) {

            busy = true;
            showProgress();

            if (mode == 0) {
                onTokenReady(accessToken);
            } else if (mode == 1) {
                fetchAccessToken(targetId);
            } else if (mode == 2) {
                onTokenReady(accessToken);
            }
        }
    }

    @Override
    protected void onTokenReady(AccessToken accessToken) {
        Bundle params = new Bundle();
        params.putBoolean("end_live_video", true);

        // Concatenating with "" makes the graph path the bare video id.
        GraphRequest request = new GraphRequest(accessToken, "" + videoId, params, HttpMethod.POST,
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
                            response.getJSONObject();
                            // Success carries no data, so the callback receives a null result.
                            deliverResult(null, true);
                        }
                        busy = false;
                        finish();
                    }
                });
        request.executeAsync();
    }
}
