/*
 * Sets a preferred thumbnail on a video in two chained requests. execute checks permissions and
 * chooses the token by mode; onTokenReady asks the node videoId for its "video" field, stores the
 * nested id in uploadedVideoId, and only then posts the image bytes with is_preferred to that id's
 * thumbnails edge. A failure in either step ends the task through deliverError, and success
 * delivers a null result and dismisses the spinner.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that attempts to update a thumbnail image to a published video.
 */
public class ThumbnailUploadTask extends FacebookGraphTask {
    private byte[] thumbnail;
    private String targetId;
    private String videoId;
    private int mode;
    /**
     * Filled by fetchVideo before uploadThumbnail reads it; called any earlier, the upload path
     * would become "null/thumbnails".
     */
    private String uploadedVideoId;

    protected ThumbnailUploadTask(Context context, String targetId, String videoId,
                                  byte[] thumbnail, int mode, FacebookGraphTask.TaskCallback callback) {
        super(context, callback);
        this.targetId = targetId;
        this.videoId = videoId;
        this.thumbnail = thumbnail;
        this.mode = mode;
        // Tag handed back to the callback with this task's results and errors.
        requestType = 9;
    }

    public void execute() {
        if (!checkPermissions()) {
            return;
        }

        // A null videoId sends nothing and reports nothing.
        if (accessToken != null && videoId != null) {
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
        fetchVideo(accessToken);
    }

    private void fetchVideo(final AccessToken token) {
        Bundle params = new Bundle();
        params.putString("fields", TextUtils.join(",", new String[]{"video"}));

        GraphRequest request = new GraphRequest(token, videoId + "", params, HttpMethod.GET,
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
                                // A missing "video" field throws JSONException, which ends the
                                // task with code 404.
                                Object objVideo = obj.get("video");
                                JSONObject objVid = (JSONObject) objVideo;
                                Object objVideoId = objVid.get("id");
                                uploadedVideoId = objVideoId.toString();

                                // The upload starts only from this callback and uses the same
                                // token that read the video.
                                uploadThumbnail(token);
                            } catch (JSONException e) {
                                deliverError(404, e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                });
        request.executeAsync();
    }

    private void uploadThumbnail(final AccessToken token) {
        Bundle params = new Bundle();
        params.putBoolean("is_preferred", true);
        // The thumbnail bytes are sent unchanged in the source parameter.
        params.putByteArray("source", thumbnail);

        GraphRequest request = new GraphRequest(token, uploadedVideoId + "/thumbnails", params, HttpMethod.POST,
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
                            // The reply body is not used; the callback receives a null result, and
                            // the body is only logged.
                            deliverResult(null, true);
                            Log.d("dev", "res: " + obj);
                        }
                    }
                });
        request.executeAsync();
    }
}
