package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCommentsLoader extends FacebookGraphTask {

    // paging cursor shared between loads of one live video so the next request continues after the last comment
    private static String afterCursor = null;
    /**
     * The video the stored cursor belongs to. A load for any other video discards the cursor and
     * starts from the first page.
     */
    private static String cursorVideoId = null;

    private String pageId;
    private String liveVideoId;
    private int tokenMode;

    public LiveCommentsLoader(Context context, String pageId, String liveVideoId, int tokenMode, TaskCallback callback) {
        super(context, callback);
        this.pageId = pageId;
        this.liveVideoId = liveVideoId;
        this.tokenMode = tokenMode;
        this.requestType = 6;
    }

    public void load() {
        if (!checkPermissions()) return;
        if (accessToken == null) return;
        if (liveVideoId == null) return;
        // Modes 0 and 2 use the current token. Any value other than 0, 1 or 2 returns without a
        // request or a callback.
        if (tokenMode == 0) {
            onTokenReady(accessToken);
        } else if (tokenMode == 1) {
            fetchAccessToken(pageId);
        } else if (tokenMode == 2) {
            onTokenReady(accessToken);
        }
    }

    @Override
    protected void onTokenReady(AccessToken accessToken) {
        fetchComments(accessToken);
    }

    private void fetchComments(final AccessToken accessToken) {
        // Example: after loading video A, the cursor points past A's last comment. A load for
        // video B then sets the cursor to null and records B, so B starts at its beginning.
        if (!liveVideoId.equals(cursorVideoId)) {
            afterCursor = null;
            cursorVideoId = liveVideoId;
        }
        Bundle params = new Bundle();
        // On the first load for a video the after value is null. Each page asks for at most 25
        // comments.
        params.putString("after", afterCursor);
        params.putInt("limit", 25);
        Log.d("bmw", "live_video_id: " + liveVideoId);
        GraphRequest graphRequest = new GraphRequest(
                accessToken,
                liveVideoId + "/comments",
                params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse _response) {
                        if (_response.getError() != null) {
                            if (_response.getError().getErrorMessage() != null) {
                                deliverError(_response.getError().getErrorCode(), _response.getError().getErrorMessage());
                            } else {
                                deliverError(_response.getError().getErrorCode(), _response.getError().toString());
                            }
                        } else {
                            JSONObject response = _response.getJSONObject();
                            JSONArray dataArr = null;
                            try {
                                dataArr = response.getJSONArray("data");
                                if (dataArr != null) {
                                    GroupList list = new GroupList();
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        JSONObject dataObj = (JSONObject) dataArr.get(i);
                                        if (dataObj != null) {
                                            // org.json's get and getJSONObject throw JSONException
                                            // on a missing key rather than returning null. So a
                                            // comment without from, id, name or message fails the
                                            // whole page with error 404 instead of being skipped.
                                            JSONObject fromObj = dataObj.getJSONObject("from");
                                            if (fromObj != null) {
                                                // Fields are reused: title holds the commenter id,
                                                // link the commenter's Graph picture URL, message
                                                // the commenter name and picture the comment text.
                                                GroupInfo info = new GroupInfo();
                                                if (fromObj.get("id") != null) {
                                                    String id = fromObj.get("id").toString();
                                                    info.setTitle(fromObj.get("id").toString());
                                                    info.setLink("https://graph.facebook.com/" + id + "/picture");
                                                }
                                                if (fromObj.get("name") != null) {
                                                    info.setMessage(fromObj.get("name").toString());
                                                }
                                                if (dataObj.get("message") != null) {
                                                    info.setPicture(dataObj.get("message").toString());
                                                }
                                                Log.d("bmw", "message: " + dataObj.get("message"));
                                                list.getItems().add(info);
                                            }
                                        }
                                    }
                                    JSONObject paging = response.optJSONObject("paging");
                                    if (paging != null) {
                                        JSONObject cursors = paging.optJSONObject("cursors");
                                        if (cursors != null) {
                                            // The cursor only advances after the whole page has
                                            // parsed. If cursors has no after key, the exception
                                            // path reports an error and the parsed list is not
                                            // delivered.
                                            afterCursor = cursors.getString("after");
                                        }
                                    }
                                    deliverResult(list, false);
                                } else {
                                    deliverError(404, "comments dataArr is null");
                                }
                            } catch (JSONException e) {
                                deliverError(404, e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        graphRequest.executeAsync();
    }
}
