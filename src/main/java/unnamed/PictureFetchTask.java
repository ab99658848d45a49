/*
 * Fetches the "picture" field of a Graph node and passes that value's string form to an
 * ImageDownloader for one ImageView. The task has no callback and never shows the spinner, so
 * failures leave the image untouched and reach no listener. In mode 1 it first fetches the token
 * for graphPath, then queries userId with that token.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureFetchTask extends FacebookGraphTask {
    private String userId;
    private int mode;
    private String graphPath;

    private ImageDownloader imageLoader;
    private ImageView target;

    public PictureFetchTask(Context context, String graphPath, String userId, int mode) {
        // No callback: deliverError and deliverResult only dismiss the spinner and clear busy.
        super(context, null);
        this.graphPath = graphPath;
        this.userId = userId;
        this.mode = mode;
    }

    public void loadPicture(ImageDownloader imageLoader, ImageView target) {
        this.imageLoader = imageLoader;
        this.target = target;

        if (!checkPermissions()) {
            return;
        }

        // A null userId sends nothing.
        if (accessToken != null && userId != null) {
            if (mode == 0) {
                onTokenReady(accessToken);
            } else if (mode == 1) {
                fetchAccessToken(graphPath);
            } else if (mode == 2) {
                onTokenReady(accessToken);
            }
        }
    }

    @Override
    protected void onTokenReady(AccessToken accessToken) {
        fetchPicture(accessToken, userId);
    }

    private void fetchPicture(final AccessToken token, String pageId) {
        Bundle params = new Bundle();
        params.putString("fields", TextUtils.join(",", new String[]{"picture"}));

        GraphRequest request = new GraphRequest(token, pageId + "", params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            // Graph errors are ignored and the target view is left as it was.
                            return;
                        } else {
                            JSONObject obj = response.getJSONObject();
                            if (obj != null) {
                                try {
                                    Object dataResp = obj.get("picture");
                                    // Uses the string form of whatever value the picture field
                                    // holds.
                                    String picUrl = dataResp.toString();
                                    imageLoader.loadImage(picUrl, target);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
        request.executeAsync();
    }
}
