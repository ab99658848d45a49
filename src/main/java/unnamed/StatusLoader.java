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

public class StatusLoader extends FacebookGraphTask {

    private String pageId;
    private String liveVideoId;
    private int tokenMode;

    protected StatusLoader(Context context, String pageId, String liveVideoId, int tokenMode, TaskCallback callback) {
        super(context, callback);

        this.pageId = pageId;
        this.liveVideoId = liveVideoId;
        this.tokenMode = tokenMode;
        this.requestType = 3;
    }

    public void execute() {
        if (!checkPermissions()) return;
        if (accessToken == null) return;
        if (liveVideoId == null) return;
        // Modes 0 and 2 use the current token, mode 1 fetches a token for pageId, and any other
        // mode returns without a request.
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
        Bundle params = new Bundle();
        params.putString("fields", TextUtils.join(",", new String[] {
                "status"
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
                            // A fresh PageInfo carries only this one value.
                            PageInfo info = new PageInfo();
                            try {
                                // The status text is carried in PageInfo's access token field. A
                                // missing status throws JSONException and gives error 404.
                                info.setAccessToken(response.get("status").toString());
                                deliverResult(info, false);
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
