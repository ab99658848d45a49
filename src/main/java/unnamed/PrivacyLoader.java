package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyLoader extends FacebookGraphTask {

    private String pageId;
    private String liveVideoId;
    private int tokenMode;
    private int itemIndex;
    private String fieldsQuery;

    public PrivacyLoader(Context context, String pageId, String liveVideoId, int tokenMode, TaskCallback callback) {
        super(context, callback);
        this.pageId = pageId;
        this.liveVideoId = liveVideoId;
        this.tokenMode = tokenMode;
        this.requestType = 11;
    }

    public void requestPrivacy(int index, String query) {
        if (!checkPermissions()) return;
        // Index and query are stored before the token and id checks. The callback reads itemIndex
        // when the response arrives, so a second call on the same instance before the first answer
        // tags both results with the later index.
        itemIndex = index;
        fieldsQuery = query;
        if (accessToken == null) return;
        if (liveVideoId == null) return;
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
        // The caller's query is sent unchanged, and it must include privacy for a label to be set.
        params.putString("fields", fieldsQuery);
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
                            Log.d("bmw", "res: " + response);
                            PageAccount account = new PageAccount();
                            account.setPosition(itemIndex);
                            try {
                                // A missing privacy or value throws and is only logged. Values
                                // other than the three below leave the display name unset.
                                JSONObject privacy = response.getJSONObject("privacy");
                                String value = privacy.getString("value");
                                if (value != null) {
                                    if (value.equals("EVERYONE")) {
                                        // EVERYONE becomes public, ALL_FRIENDS becomes myfriends
                                        // and SELF becomes private.
                                        account.setDisplayName("public");
                                    } else if (value.equals("ALL_FRIENDS")) {
                                        account.setDisplayName("myfriends");
                                    } else if (value.equals("SELF")) {
                                        account.setDisplayName("private");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            deliverResult(account, false);
                        }
                    }
                }
        );
        graphRequest.executeAsync();
    }
}
