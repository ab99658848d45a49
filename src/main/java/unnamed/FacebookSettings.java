/*
 * Keeps the Facebook id, an integer requester type and a permalink URL in the "FacebookInfo"
 * SharedPreferences file. The getters return "" or 0 when a value is unset. Each setter commits
 * synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookSettings extends YoutubeSettings {
    private String facebookIdKey = "facebook_id";
    private String requesterTypeKey = "requester_type";
    private String permalinkUrlKey = "permalink_url";

    SharedPreferences facebookPrefs = getSharedPreferences("FacebookInfo", 0);

    public FacebookSettings(Context base) {
        super(base);
    }

    public void setFacebookId(String value) {
        SharedPreferences.Editor editor = facebookPrefs.edit();
        editor.putString(facebookIdKey, value);
        editor.commit();
    }

    public String getFacebookId() {
        return facebookPrefs.getString(facebookIdKey, "");
    }

    public void setRequesterType(int value) {
        SharedPreferences.Editor editor = facebookPrefs.edit();
        editor.putInt(requesterTypeKey, value);
        editor.commit();
    }

    public int getRequesterType() {
        return facebookPrefs.getInt(requesterTypeKey, 0);
    }

    public void setPermalinkUrl(String value) {
        SharedPreferences.Editor editor = facebookPrefs.edit();
        editor.putString(permalinkUrlKey, value);
        editor.commit();
    }

    public String getPermalinkUrl() {
        return facebookPrefs.getString(permalinkUrlKey, "");
    }
}
