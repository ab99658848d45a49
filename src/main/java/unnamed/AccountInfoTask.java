/*
 * Fetches the logged-in user's profile together with the pages under "accounts" and the groups it
 * can reach, all in one Graph "me" request, and lets the user pick one of them. execute sends the
 * request; its callback parses the user entry with type 0, then showAccountDialog parses pages
 * with type 1 and groups with type 2 into an AccountSelectDialog. A lone account is delivered at
 * once; otherwise the dialog's choice or cancel returns through onAccountSelected or onCancel. The
 * email field is shared state: the type-0 parse sets it and later page and group parses copy it,
 * so the user entry must be parsed first.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoTask extends FacebookGraphTask implements AccountSelectDialog.AccountSelectListener {
    private AccountSelectDialog accountDialog;
    /**
     * Email of the user entry, or "none" when the response lacks it; every page and group parsed
     * afterwards gets this same value as its category.
     */
    private String email;

    // Fields
    public String idKey = "id";
    public String nameKey = "name";
    public String pictureKey = "picture";
    public String emailKey = "email";
    public String accountsKey = "accounts{id,name,picture}";
    public String groupsKey = "groups{id,name,picture}";
    public String fieldsKey = "fields";

    /**
     * Built once, in field order, from the key fields above, giving
     * "id,name,picture,email,accounts{id,name,picture},groups{id,name,picture}"; changing a key
     * field later does not change this list.
     */
    public String fieldList = TextUtils.join(",", new String[]{idKey, nameKey, pictureKey, emailKey,  accountsKey, groupsKey});

    protected AccountInfoTask(Context context, FacebookGraphTask.TaskCallback callback) {
        super(context, callback);
        // Tag handed back with every result or error so the callback can tell this task's replies
        // apart; login errors in FacebookTaskManager use the same 0.
        requestType = 0;
    }

    public void execute() {
        // Reads the token directly instead of through checkPermissions, so listing accounts needs
        // no page or group permission.
        accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            showProgress();

            GraphRequest request = GraphRequest.newMeRequest(accessToken, 
            		new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                            if (response.getError() != null) {
                                if (response.getError().getErrorMessage() != null) {
                                    deliverError(response.getError().getErrorCode(), response.getError().getErrorMessage());
                                } else {
                                    deliverError(response.getError().getErrorCode(), response.getError().toString());
                                }
                            } else {
                                JSONObject obj = response.getJSONObject();
                                try {
                                    // Type 0 marks the user entry, and parsing it first sets the
                                    // email that the page and group entries reuse.
                                    AccountInfo userAccount = parseAccount(obj, 0);
                                    showAccountDialog(userAccount, obj);

                                } catch (JSONException e) {
                                    // A missing id, name or picture on the user entry ends the
                                    // task with code 404 and the JSON message.
                                    deliverError(404, e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            // Runs on every outcome, so the spinner is gone while the account
                            // dialog waits; when deliverResult already dismissed it, the isShowing
                            // check makes this call do nothing.
                            finish();
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString(fieldsKey, fieldList);
            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);
        } else {
            // No token: the error is reported before any spinner is shown.
            deliverError(404, "AccessToken is null from func_FetchAccountInfoTask_execute");
        }
    }

    private void showAccountDialog(AccountInfo accountInfo, JSONObject toDialogAccountObj) {
        // This task is the dialog's listener, so a choice or cancel arrives at onAccountSelected
        // or onCancel.
        accountDialog = new AccountSelectDialog(context, android.R.style.Theme_Translucent_NoTitleBar, this);
        accountDialog.addAccount(accountInfo);

        AccountList pagesResult = new AccountList();

        try {
            // getJSONObject throws when the key is absent, so a user with no pages lands in the
            // catch below, and groups are still read because they sit in their own try block.
            JSONObject dataObj = toDialogAccountObj.getJSONObject("accounts");
            if (dataObj != null) {
                JSONArray dataResult = dataObj.getJSONArray("data");
                if (dataResult != null) {
                    for (int i = 0; i < dataResult.length(); i++) {
                        JSONObject pageObj = (JSONObject) dataResult.get(i);
                        if (pageObj != null) {
                            AccountInfo p = parseAccount(pageObj, 1);
                            accountDialog.addAccount(p);

                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A failure partway through the list keeps the pages already added to the dialog.
            Log.d("dev", "showAccountListDialog e: " + e);
            e.printStackTrace();
        }

        try {
            JSONObject dataObj = toDialogAccountObj.getJSONObject("groups");
            if (dataObj != null) {
                JSONArray dataResult = dataObj.getJSONArray("data");
                if (dataResult != null) {
                    for (int i = 0; i < dataResult.length(); i++) {
                        JSONObject pageObj = (JSONObject) dataResult.get(i);
                        if (pageObj != null) {
                            AccountInfo p = parseAccount(pageObj, 2);
                            accountDialog.addAccount(p);

                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.d("dev", "showAccountListDialog e: " + e);
            e.printStackTrace();
        }

        // show the dialog only if we have more than one page,
        // otherwise auto-select the first and only page
        if (accountDialog.hasSingleAccount()) {
            // The entry marked and delivered is the user entry added first; deliverResult with
            // true also dismisses the spinner.
            accountInfo.setSelected(true);
            pagesResult.getItems().add(accountInfo);
            deliverResult(pagesResult, true);
        } else {
            if (!isActivityFinishing(context)) {
                accountDialog.show();
            }
        }
    }

    /**
     * Maps id to title, name to link and the type (0 user, 1 page, 2 group) to count, then stores
     * the entry in FbAccountDatabase; throws JSONException when id, name or picture is absent,
     * which each caller catches.
     */
    private AccountInfo parseAccount(JSONObject obj, int userType) throws JSONException {
        AccountInfo info = new AccountInfo();
        info.setTitle(obj.get("id").toString());
        info.setLink(obj.get("name").toString());

        info.setCount(userType);

        if(userType == 0) {
            try {
                email = obj.get("email").toString();
                info.setCategory(email);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("dev", "get(\"email\"): " + e);

                // Example: a user without email gets category "none", and so does every page and
                // group parsed after it.
                email = "none";
                info.setCategory(email);
            }
        } else {
            info.setCategory(email);
        }
        JSONObject pageObj = (JSONObject) obj.get("picture");
        info.setImageUrl(parsePictureUrl(pageObj));
        // every account offered is kept, so that it can be chosen again without asking Facebook
        new FbAccountDatabase(context, null).addAccount(info.getLink(), info.getTitle(), info.getImageUrl(), info.getCategory(), userType);
        return info;
    }

    /**
     * Expects the Graph picture shape {"data":{"url":...}}; returns null when data or url is
     * missing, and the list adapter then loads an empty string instead of a URL.
     */
    private String parsePictureUrl(JSONObject pageObj) {

        if (pageObj != null) {
            try {

                JSONObject dataObj = (JSONObject) pageObj.get("data");

                if (dataObj != null) {
                    Object url = dataObj.get("url");
                    return url.toString();
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onAccountSelected(DataModel result) {
        // The dialog's choice is passed on as the task's result and closes the task.
        deliverResult(result, true);
    }

    @Override
    public void onCancel() {
        // Cancelling ends the task with onCompleted and no result.
        notifyCompleted();
    }

}
