/*
 * Reads the "me/video_broadcasts" edge and delivers the scheduled broadcasts as a PageListResult
 * of paired PageInfo and PageAccount entries. execute checks permissions and stores the status
 * filter, then uses the user token directly in modes 0 and 2, or in mode 1 first fetches the
 * target's own token, which reaches onTokenReady through the base class. The response callback
 * walks the data array and reports either the whole list or the first JSON error.
 */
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

/**
 * Task that lists the user's video broadcasts, keeping the scheduled ones
 * when the status filter is "SCHEDULED".
 */
public class BroadcastListTask extends FacebookGraphTask {
    private int mode;
    private String targetId;
    /**
     * Only "SCHEDULED" keeps entries; with any other value each broadcast is skipped and an empty
     * list is delivered.
     */
    private String statusFilter;

    protected BroadcastListTask(Context context,
                                String targetId, int mode, FacebookGraphTask.TaskCallback callback) {

        super(context, callback);
        this.targetId = targetId;
        this.mode = mode;
        // Tag handed back to the callback with this task's results and errors.
        requestType = 10;
    }


    public void execute(String status) {

        // checkPermissions has already reported a missing token or requested missing permissions.
        if (!checkPermissions()) {
            return;
        }

        this.statusFilter = status;
        if (accessToken != null) {
            showProgress();

            if (mode == 0) {
                onTokenReady(accessToken);
            } else if (mode == 1) {
                // Mode 1 swaps in the token of targetId, so "me" in the request path then refers
                // to that target.
                fetchAccessToken(targetId);
            } else if (mode == 2) {
                onTokenReady(accessToken);
            }
        }
    }

    @Override
    protected void onTokenReady(AccessToken accessToken) {
        Bundle params = new Bundle();
        params.putString("fields", TextUtils.join(",", new String[] {
                "id",
                "title",
                "description",
                "status",
                "stream_url",
                "creation_time",
                "planned_start_time",
                "video"
        }));

        GraphRequest request = new GraphRequest(accessToken, "me/video_broadcasts", params,
                HttpMethod.GET, new GraphRequest.Callback() {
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
                        JSONArray dataResp = obj.getJSONArray("data");

                        PageListResult pagesResult = new PageListResult();

                        for (int i = 0; i < dataResp.length(); i++) {
                            JSONObject broadcastObj = (JSONObject) dataResp.get(i);

                            String status = broadcastObj.getString("status");
                            // Example: with the filter "SCHEDULED", a broadcast in status
                            // "SCHEDULED_LIVE" or "SCHEDULED_UNPUBLISHED" is kept and one in any
                            // other status is dropped.
                            if( (status != null) && (statusFilter.equals("SCHEDULED")) ) {
                                if(status.equals("SCHEDULED_LIVE") || status.equals("SCHEDULED_UNPUBLISHED")) {
                                    PageInfo page = new PageInfo();
                                    PageAccount pageAccount = new PageAccount();
                                    // Fields go into these slots: id to name, title to category,
                                    // description to email, stream_url to pageId, creation_time to
                                    // phone, planned_start_time to location, status to
                                    // accessToken, and the video id to the account's token.
                                    page.setName(broadcastObj.getString("id"));

                                    // Title and description are optional; a missing one leaves its
                                    // slot unset and the entry is still kept.
                                    try {
                                        page.setCategory(broadcastObj.getString("title"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        page.setEmail(broadcastObj.getString("description"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // optString yields null for a missing stream_url and an empty
                                    // string for a missing planned_start_time.
                                    page.setPageId(broadcastObj.optString("stream_url", null));
                                    // Unlike the fields around it, a missing creation_time throws
                                    // and aborts the whole list with code 404.
                                    page.setPhone(broadcastObj.getString("creation_time"));
                                    page.setLocation(broadcastObj.optString("planned_start_time"));

                                    page.setAccessToken(status);
                                    JSONObject videoObj = broadcastObj.optJSONObject("video");
                                    if (videoObj != null) {
                                        pageAccount.setToken(videoObj.getString("id"));
                                    }

                                    // Pages and accounts are added together so index i refers to
                                    // the same broadcast in both lists; a broadcast without a
                                    // video gets an account with no token set.
                                    pagesResult.getPages().add(page);
                                    pagesResult.getAccounts().add(pageAccount);
                                }
                            }
                        }
                        // Delivered even when nothing matched, and the true flag dismisses the
                        // spinner.
                        deliverResult(pagesResult, true);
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
