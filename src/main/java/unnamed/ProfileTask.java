/*
 * Loads the account's profile from the Google OAuth2 userinfo endpoint using an access token
 * supplied by the caller, and returns it as a UserInfo. doInBackground calls fetchUserInfoJson,
 * which sends an HTTP GET with the token in the query string and reads the response with
 * readStream. On success the JSON name and picture entries fill the UserInfo and the
 * is_new_credential preference is set to true. Otherwise the ErrorResponse built along the way is
 * returned.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTask extends YouTubeAsyncTask {

    protected String userInfoJson = null;

    /**
     * Set once by the constructor and never fetched here, so a null token makes the task return an
     * ErrorResponse with nothing set.
     */
    protected String accessToken = null;

    private static final String NAME_KEY = "name";
    private static final String EMAIL_KEY = "email";
    private static final String PICTURE_KEY = "picture";

    protected ProfileTask(Context context,
                                 String accountName,
                         String accessToken,
                                 YouTubeAsyncTask.Callback callback) {
        super(context, accountName, true, callback);

        this.accessToken = accessToken;
        this.callback = callback;
        taskName = "GetProfile";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DataModel doInBackground(Void... params) {

        ErrorResponse errorResponse = new ErrorResponse();


        try {

            userInfoJson = fetchUserInfoJson(errorResponse);

        } catch (IOException e) {
            e.printStackTrace();
            // Only the message is set; network failures get no error code.
            errorResponse.setErrorMessage("Network error, please try again. \n" + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (userInfoJson != null) {

            UserInfo userInfo = new UserInfo();

            // If either getString call throws, hasFullResult stays false, but the partly filled
            // UserInfo is still returned.
            try {
                userInfo.setName(accountName);
                // The id comes from the JSON name entry and the name comes from accountName.
                userInfo.setId(parseName(userInfoJson));
                userInfo.setAvatarUrl(parsePictureUrl(userInfoJson));

                hasFullResult = true;


                // The flag is written only when it is not already true, so loading a profile
                // repeatedly does not write it each time.
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_new_credential", false)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putBoolean("is_new_credential", true);
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return userInfo;
        }

        return errorResponse;
    }

    @Override
    protected void deliverResult(DataModel data) {
        super.deliverResult(data);
    }

    private String fetchUserInfoJson(ErrorResponse errorResponse) throws IOException, JSONException {


        if (accessToken == null)
            return null;

        // The token is sent in the query string of the request URL.
        URL url = new URL("https://www.googleapis.com/oauth2/v2/userinfo?access_token=" + accessToken);

        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
        // A 10 second read timeout or 15 second connect timeout raises an IOException, which
        // doInBackground reports as a network error.
        con.setReadTimeout(10000);
        con.setConnectTimeout(15000);
        int serverCode = con.getResponseCode();

        if (serverCode == 200) {

            InputStream is = con.getInputStream();
            String userInfoJson = readStream(is);
            is.close();

            return userInfoJson;

        } else if (serverCode == 401) {

            // The token was rejected, so it is dropped from the cache
            try {
                GoogleAuthUtil.b(context, accessToken);
            } catch (Exception e) {
                logError("Server auth error, please try again.", e);
            }

            errorResponse.setErrorCode(serverCode);
            // getErrorStream can return null; readStream turns that into an empty string, so the
            // message then ends after the newline.
            errorResponse.setErrorMessage("Server auth error, please try again. \n" + readStream(con.getErrorStream()));
        } else {
            errorResponse.setErrorCode(serverCode);
            // Example: a 403 response gives "Server returned the following error code: 403", then
            // a newline and the error body.
            errorResponse.setErrorMessage("Server returned the following error code: " + serverCode + "\n" + readStream(con.getErrorStream()));
        }

        return null;
        } finally {
            con.disconnect();
        }
    }

    /**
     * Reads until read returns -1, in chunks of up to 2048 bytes, then decodes all the bytes as
     * UTF-8; the caller closes the stream.
     */
    private String readStream(InputStream is) throws IOException {

        if (is == null)
            return "";

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int bytesRead = 0;

        while ((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
            bo.write(buffer, 0, bytesRead);
        }

        return new String(bo.toByteArray(), "UTF-8");
    }

    /**
     * getString throws JSONException when the key is absent, and doInBackground catches it.
     */
    private String parseName(String userInfoJson) throws JSONException {
        JSONObject userInfo = new JSONObject(userInfoJson);
        return userInfo.getString(NAME_KEY);
    }
    private String parseEmail(String userInfoJson) throws JSONException {
        JSONObject userInfo = new JSONObject(userInfoJson);
        return userInfo.getString(EMAIL_KEY);
    }
    private String parsePictureUrl(String userInfoJson) throws JSONException {
        JSONObject userInfo = new JSONObject(userInfoJson);
        return userInfo.getString(PICTURE_KEY);
    }
}
