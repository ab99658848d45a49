package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactionsLoader extends FacebookGraphTask {

    /**
     * Each expression asks for zero reaction items plus the total count, and gives the field an
     * alias such as reactions_like. The parser below reads fixed alias names, so any change to
     * these public strings must keep the aliases.
     */
    public String likeQuery = "reactions.type(LIKE).limit(0).summary(total_count).as(reactions_like)";
    public String loveQuery = "reactions.type(LOVE).limit(0).summary(total_count).as(reactions_love)";
    public String hahaQuery = "reactions.type(HAHA).limit(0).summary(total_count).as(reactions_haha)";
    public String wowQuery = "reactions.type(WOW).limit(0).summary(total_count).as(reactions_wow)";
    public String sadQuery = "reactions.type(SAD).limit(0).summary(total_count).as(reactions_sad)";
    public String angryQuery = "reactions.type(ANGRY).limit(0).summary(total_count).as(reactions_angry)";
    public String thankfulQuery = "reactions.type(THANKFUL).limit(0).summary(total_count).as(reactions_thankful)";

    private String pageId;
    private String liveVideoId;
    private int tokenMode;

    public ReactionsLoader(Context context, String pageId, String liveVideoId, int tokenMode, TaskCallback callback) {
        super(context, callback);
        this.pageId = pageId;
        this.liveVideoId = liveVideoId;
        this.tokenMode = tokenMode;
        this.requestType = 7;
    }

    public void load() {
        if (!checkPermissions()) return;
        if (accessToken == null) return;
        if (liveVideoId == null) return;
        // Modes 0 and 2 use the current token, mode 1 fetches a token for pageId, and any other
        // mode does nothing.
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
        fetchReactions(accessToken);
    }

    private void fetchReactions(final AccessToken accessToken) {

        Bundle params = new Bundle();
        // The seven expressions are joined with commas into one fields value, so a single request
        // returns all the totals.
        params.putString("fields", TextUtils.join(",", new String[] {
                likeQuery,
                loveQuery,
                hahaQuery,
                wowQuery,
                sadQuery,
                angryQuery,
                thankfulQuery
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
                                // Each aliased field arrives as an object whose summary object
                                // holds total_count. Both lookups throw if the key is absent.
                                JSONObject reactions_like = response.getJSONObject("reactions_like");
                                JSONObject reactions_love = response.getJSONObject("reactions_love");
                                JSONObject reactions_haha = response.getJSONObject("reactions_haha");
                                JSONObject reactions_wow = response.getJSONObject("reactions_wow");
                                JSONObject reactions_sad = response.getJSONObject("reactions_sad");
                                JSONObject reactions_angry = response.getJSONObject("reactions_angry");
                                JSONObject reactions_thankful = response.getJSONObject("reactions_thankful");
                                JSONObject likeSummary = reactions_like.getJSONObject("summary");
                                JSONObject loveSummary = reactions_love.getJSONObject("summary");
                                JSONObject hahaSummary = reactions_haha.getJSONObject("summary");
                                JSONObject wowSummary = reactions_wow.getJSONObject("summary");
                                JSONObject sadSummary = reactions_sad.getJSONObject("summary");
                                JSONObject angrySummary = reactions_angry.getJSONObject("summary");
                                JSONObject thankfulSummary = reactions_thankful.getJSONObject("summary");

                                // Dimensions is reused as a carrier: positionX holds likes,
                                // positionY love, width haha, height wow, marginLeft sad,
                                // marginTop angry and rotation thankful. For example, 12 likes and
                                // 3 loves give positionX 12 and positionY 3.
                                Dimensions dims = new Dimensions();
                                dims.setPositionX(likeSummary.getInt("total_count"));
                                dims.setPositionY(loveSummary.getInt("total_count"));
                                dims.setWidth(hahaSummary.getInt("total_count"));
                                dims.setHeight(wowSummary.getInt("total_count"));
                                dims.setMarginLeft(sadSummary.getInt("total_count"));
                                dims.setMarginTop(angrySummary.getInt("total_count"));
                                dims.setRotation(thankfulSummary.getInt("total_count"));

                                // Delivered only after all seven counts have been read.
                                deliverResult(dims, false);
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
