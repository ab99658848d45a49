/*
 * Creates a live video on the target's "live_videos" edge with a title, description, privacy, type
 * and scheduled status, then returns its id and stream URL in a PageInfo. The constructor maps the
 * privacy word to a Graph privacy value; execute checks permissions, shows the spinner and,
 * depending on mode, posts with the user token or first fetches the target's token. Success is
 * delivered with completed false, so the spinner stays up after this step.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that creates a scheduled live video on the given target.
 */
public class PublishLiveVideoTask extends FacebookGraphTask {
    /**
     * Set from the constructor's word, for example "public" to "{'value':'EVERYONE'}"; any word
     * other than public, private or myfriends leaves it null.
     */
    private String privacy;
    private String description;
    private String title;
    private int mode;

    private String targetId;

    protected PublishLiveVideoTask(Context context, String targetId, String title,
                                   String description, String privacy, int mode, FacebookGraphTask.TaskCallback callback) {
        super(context, callback);

        this.targetId = targetId;
        this.title = title;
        this.description = description;

        if (privacy.equals("public"))
            (this.privacy) = "{'value':'EVERYONE'}";
        else if (privacy.equals("private"))
            (this.privacy) = "{'value':'SELF'}";
        else if (privacy.equals("myfriends"))
            (this.privacy) = "{'value':'ALL_FRIENDS'}";

        this.mode = mode;
        // Tag handed back to the callback with this task's results and errors.
        requestType = 1;
    }

    public void execute() {

        if (!checkPermissions()) {
            return;
        }

        // A null targetId sends nothing and reports nothing.
        if (accessToken != null && targetId != null) {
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
    protected void onTokenReady(AccessToken token) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("description", description);
        params.putString("privacy", privacy);
        params.putString("type", "{'value':'REGULAR'}");
        params.putString("status", "SCHEDULED_LIVE");
        // Seconds since the epoch taken at send time, so the planned start is now.
        params.putLong("planned_start_time", System.currentTimeMillis() / 1000);

        // For example, targetId "123" posts to "123/live_videos".
        GraphRequest request = new GraphRequest(token, targetId + "/live_videos", params, HttpMethod.POST,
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
                            PageInfo pageInfo = new PageInfo();
                            try {
                                Object id = obj.get("id");
                                // A reply missing stream_url, or secure_stream_url just below,
                                // ends the task with code 404.
                                Object streamUrl = obj.get("stream_url");
                                // fails with a JSONException when the secure URL is missing
                                obj.get("secure_stream_url");

                                // The new video's id goes to name, the description to category and
                                // the stream URL to pageId.
                                pageInfo.setName(id.toString());
                                pageInfo.setCategory(description);
                                pageInfo.setPageId(streamUrl.toString());

                                // busy is cleared here, but the spinner stays up because completed
                                // is false.
                                deliverResult(pageInfo, false);
                            } catch (JSONException e) {
                                deliverError(404, e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                });
        request.executeAsync();
    }
}
