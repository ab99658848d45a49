package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveVideoStatsLoader extends FacebookGraphTask {

    private String pageId;
    private String liveVideoId;
    private int tokenMode;
    /**
     * Set by the first request and read by the second, so they hold one chained run's values.
     */
    private int liveViews;
    private int likeCount;
    /**
     * Built by fetchVideoDetails. fetchVideoViews only adds to it, so it needs this object already
     * set.
     */
    private PageInfo videoInfo;

    protected LiveVideoStatsLoader(Context context, String pageId, String liveVideoId, int tokenMode, TaskCallback callback) {
        super(context, callback);
        this.pageId = pageId;
        this.liveVideoId = liveVideoId;
        this.tokenMode = tokenMode;
        this.requestType = 5;
    }

    public void execute() {
        if (!checkPermissions()) return;
        if (accessToken == null) return;
        if (liveVideoId == null) return;
        // Progress is shown after the permission, token and id checks pass, and before any request
        // starts.
        showProgress();
        // Modes 0 and 2 use the current token and mode 1 requests a token for the page; other
        // values start no request.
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
        fetchVideoStats(accessToken);
    }

    private void fetchVideoStats(final AccessToken accessToken) {

        Bundle params = new Bundle();
        params.putString("fields", TextUtils.join(",", new String[] {
                "video",
                "live_views",
                "reactions.type(LIKE).limit(0).summary(total_count).as(reactions_like)"
        }));
        GraphRequest graphRequest = new GraphRequest(
                accessToken,
                "" + liveVideoId,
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
                            try {
                                liveViews = response.getInt("live_views");
                                JSONObject reactions_like = response.getJSONObject("reactions_like");
                                JSONObject summary = reactions_like.getJSONObject("summary");
                                likeCount = summary.getInt("total_count");
                                // The video field is an object whose id names the underlying
                                // video, which is queried in the second step.
                                JSONObject video = (JSONObject) response.get("video");
                                String videoId = video.get("id").toString();
                                // Delivery happens only in the second request's callback; this
                                // branch reports nothing itself.
                                fetchVideoDetails(accessToken, videoId);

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

    private void fetchVideoDetails(final AccessToken accessToken, String videoId) {

        Bundle params = new Bundle();
        params.putString("fields", TextUtils.join(",", new String[] {
                "picture",
                "content_category",
                "privacy"
        }));
        GraphRequest graphRequest = new GraphRequest(
                accessToken,
                "" + videoId,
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
                            if (response != null) {
                                // A null body ends the chain here with neither a result nor an
                                // error.
                                videoInfo = new PageInfo();
                                // picture
                                try {
                                    String picture = response.get("picture").toString();
                                    // Fields are reused: name holds the live video id, website the
                                    // picture URL, fanCount the live viewers and talkingAbout the
                                    // likes from the first request.
                                    videoInfo.setName(liveVideoId);
                                    videoInfo.setWebsite(picture);
                                    videoInfo.setFanCount(liveViews);
                                    videoInfo.setTalkingAbout(likeCount);

                                    // A missing privacy or value throws JSONException, so error
                                    // 404 is reported instead of the result.
                                    JSONObject privacy = response.getJSONObject("privacy");
                                    if (privacy != null) {
                                        String value = privacy.get("value").toString();
                                        // Privacy values map EVERYONE to public, ALL_FRIENDS to
                                        // myfriends and SELF to private; any other value is stored
                                        // unchanged.
                                        if (value.equals("EVERYONE")) {
                                            value = "public";
                                        } else if (value.equals("ALL_FRIENDS")) {
                                            value = "myfriends";
                                        } else if (value.equals("SELF")) {
                                            value = "private";
                                        }
                                        videoInfo.setAbout(value);
                                    }
                                    deliverResult(videoInfo, true);
                                } catch (JSONException e) {
                                    deliverError(404, e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );
        graphRequest.executeAsync();
    }

    /**
     * Reads the total views insight for a video, stores it as a string in videoInfo's link and
     * then delivers videoInfo. It needs videoInfo already set by fetchVideoDetails, because it
     * only adds to that object.
     */
    private void fetchVideoViews(final AccessToken accessToken, String videoId) {

        Bundle params = new Bundle();
        params.putString("fields", TextUtils.join(",", new String[] {
                "values"
        }));
        GraphRequest graphRequest = new GraphRequest(
                accessToken,
                videoId + "/video_insights/total_video_views",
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
                            if (response != null) {
                                try {
                                    JSONArray data = response.getJSONArray("data");
                                    if (data.length() > 0) {
                                        // Only the first value of the first data entry is used. An
                                        // empty data or values array skips setting the link but
                                        // still delivers videoInfo.
                                        JSONArray values = ((JSONObject)data.get(0)).getJSONArray("values");
                                        if (values.length() > 0) {
                                            int bitViews = ((JSONObject) values.get(0)).getInt("value");
                                            videoInfo.setLink(Integer.toString(bitViews));
                                        }
                                    }
                                    deliverResult(videoInfo, true);
                                } catch (JSONException e) {
                                    deliverError(404, e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );
        graphRequest.executeAsync();
    }
}
