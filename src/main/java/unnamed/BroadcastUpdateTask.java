/*
 * Background task that changes one field of a live broadcast, either its title or its privacy
 * status, through BroadcastManager once the account is authorized, and hands a CountedItem to the
 * base class's deliverResult.
 */
package unnamed;

import android.content.Context;

public class BroadcastUpdateTask extends YouTubeAsyncTask {
    private String broadcastId = "";
    private String fieldName = "";
    private String newValue = "";

    protected BroadcastUpdateTask(Context context, String accountId, String broadcastId,
                                  String fieldName, String newValue, Callback callback) {
        super(context, accountId, true, callback);

        if (showProgress) {
            this.broadcastId = broadcastId;
        }

        this.fieldName = fieldName;
        this.newValue = newValue;

        taskName = "Update";
    }

    protected DataModel doInBackground(Void... params) {
        String status = "null";
        CountedItem result = new CountedItem();

        if (authorize(result) == true) {
            // fieldName is compared with ==, so it matches only when the caller passes the same
            // string instances as these literals; any other field name sends no request and
            // returns the empty item.
            if (fieldName == "Title") {
                BroadcastManager manager = new BroadcastManager();
                status = manager.updateTitle(broadcastId, newValue);
                // On success the result is replaced by a new item whose title is the value just
                // written, and hasFullResult marks it complete; on any other status the empty item
                // is returned.
                if (status == "success") {
                    result = new CountedItem();
                    result.setTitle(newValue);
                    hasFullResult = true;
                }
            } else if (fieldName == "Privacy") {
                BroadcastManager manager = new BroadcastManager();
                status = manager.updatePrivacyStatus(broadcastId, newValue);
                if (status == "success") {
                    result = new CountedItem();
                    result.setTitle(newValue);
                    hasFullResult = true;
                }
            } else {
                String requestedField = fieldName;
            }
        }

        return result;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(DataModel result) {
        deliverResult(result);
    }

    protected void deliverResult(DataModel result) {
        super.deliverResult(result);
    }
}
