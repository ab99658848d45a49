package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

public class StatusPoster extends FacebookGraphTask {

    private String pageId;
    private String liveVideoId;
    private String statusText;
    private int tokenMode;

    protected StatusPoster(Context context, String pageId, String liveVideoId, String statusText, int tokenMode, TaskCallback callback) {
        super(context, callback);
        this.pageId = pageId;
        this.liveVideoId = liveVideoId;
        this.statusText = statusText;
        this.tokenMode = tokenMode;
        this.requestType = 12;
    }

    public void execute() {
        if (!checkPermissions()) return;
        if (accessToken == null) return;
        if (liveVideoId == null) return;
        // busy is set only after the checks pass, so an early return leaves it as it was. A token
        // mode other than 0, 1 or 2 leaves it true with no request sent.
        busy = true;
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
        params.putString("status", statusText);
        GraphRequest graphRequest = new GraphRequest(
                accessToken,
                "" + liveVideoId,
                params, HttpMethod.POST,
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
                            CountedItem info = new CountedItem();
                            // The whole response JSON is stored as a string in the title, with no
                            // field picked out.
                            info.setTitle(response.toString());
                            deliverResult(info, true);
                        }
                        // Runs after both success and error, so busy is cleared and finish is
                        // called once per completed request.
                        busy = false;
                        finish();
                    }
                }
        );
        graphRequest.executeAsync();
    }
}
