/*
 * A ContextWrapper that keeps the signed-in account, broadcast title, privacy status, stream key,
 * broadcast id and timing counters in the "YoutubeInfo" SharedPreferences file, committing each
 * write synchronously. It also publishes localized privacy labels as statics and creates one
 * FbAccountDatabase for chat. saveAccount calls resetStreamState through dynamic dispatch, so a
 * subclass that overrides it, as YoutubeSettings does, clears its own state as part of switching
 * accounts.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.dradalia.camerafi2.R;

public class BroadcastSettings extends ContextWrapper {
    public String scheduledStartTimeKey = "ScheduledStartTime";
    public String streamingTimeKey = "StreamingTime";
    public String requestOrientationKey = "RequestOrientation";

    protected String gmailKey = "Gmail";
    protected String nameKey = "_Name";
    protected String photoUriKey = "_PhotoUri";
    protected String titleKey = "_Title";
    protected String privacyStatusKey = "Privacy_Status";
    protected String streamKeyKey = "_StreamKey";
    protected String broadcastIdKey = "_BroadcastId";
    protected String latestRxKey = "latestRx";
    protected String latestTxKey = "latestTx";

    public static final String PRIVACY_PUBLIC = "public";
    public static final String PRIVACY_PRIVATE = "private";
    public static final String PRIVACY_UNLISTED = "unlisted";
    public static final String PRIVACY_FRIENDS = "myfriends";

    /**
     * Assigned by every construction, so they hold the labels of the most recently built instance.
     */
    public static String publicText;
    public static String privateText;
    public static String unlistedText;
    public static String myFriendsText;

    /**
     * This is the same file that YoutubeSettings.youtubePrefs opens, so both classes' keys share
     * one namespace and must not collide.
     */
    private SharedPreferences prefs = getSharedPreferences("YoutubeInfo", 0);
    protected FbAccountDatabase chatSession;

    public BroadcastSettings(Context base) {
        super(base);

        publicText = getString(R.string.public_text);
        privateText = getString(R.string.private_text);
        unlistedText = getString(R.string.unlisted_text);
        myFriendsText = getString(R.string.myfriends_text);

        // One database is created per settings object and returned unchanged by getChatSession.
        chatSession = new FbAccountDatabase(base, null);
    }

    public void saveAccount(String gmail, String name, String photoUri) {

        // The reset happens first, then the title is cleared, then the account is written. Each
        // step commits on its own, so an interruption partway through can leave a cleared stream
        // state alongside the previous account.
        resetStreamState();

        setTitle("");

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(gmailKey, gmail);
        editor.putString(nameKey, name);
        editor.putString(photoUriKey, photoUri);

        editor.commit();
    }

    /**
     * Clears the stream key and broadcast id and zeroes the scheduled time, streaming time and
     * requested orientation, with one commit per setter.
     */
    protected void resetStreamState() {
        clearBroadcastIds();
        setScheduledStartTime(0L);
        setStreamingTime(0L);
        setRequestOrientation(0);
    }

    public String getGmail() {
        return prefs.getString(gmailKey, "");
    }

    public String getName() {
        return prefs.getString(nameKey, "");
    }

    public String getPhotoUri() {
        return prefs.getString(photoUriKey, "");
    }

    public void setTitle(String title) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(titleKey, title);
        editor.commit();
    }

    public String getTitle() {
        return prefs.getString(titleKey, "");
    }

    public void setPrivacyStatus(String privacyStatus) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(privacyStatusKey, privacyStatus);
        editor.commit();
    }

    public String getPrivacyStatus() {
        // Defaults to PRIVACY_PUBLIC when no status has been stored.
        return prefs.getString(privacyStatusKey, PRIVACY_PUBLIC);
    }

    public void setStreamKey(String streamKey) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(streamKeyKey, streamKey);
        editor.commit();
    }

    public String getStreamKey() {
        return prefs.getString(streamKeyKey, "");
    }

    public void setBroadcastId(String broadcastId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(broadcastIdKey, broadcastId);
        editor.commit();
    }

    public String getBroadcastId() {
        return prefs.getString(broadcastIdKey, "");
    }

    public void clearBroadcastIds() {
        setStreamKey("");
        setBroadcastId("");
    }


    public boolean isStreamInfoEmpty() {
        // True only when both values are empty. For example, key "" with id "X" gives false.
        return ("".equals(getStreamKey()) && "".equals(getBroadcastId())) ? true : false;
    }

    public void setScheduledStartTime(long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(scheduledStartTimeKey, value);
        editor.commit();
    }

    public long getScheduledStartTime() {
        return prefs.getLong(scheduledStartTimeKey, 0L);
    }

    public void setStreamingTime(long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(streamingTimeKey, value);
        editor.commit();
    }

    /**
     * The receive and transmit counters are stored as longs, and their getters return 0 when
     * unset.
     */
    public void setLatestRx(long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(latestRxKey, value);
        editor.commit();
    }

    public void setLatestTx(long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(latestTxKey, value);
        editor.commit();
    }

    public long getStreamingTime() {
        return prefs.getLong(streamingTimeKey, 0L);
    }

    public void setRequestOrientation(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(requestOrientationKey, value);
        editor.commit();
    }

    public int getRequestOrientation() {
        return prefs.getInt(requestOrientationKey, 0);
    }

    public long getLatestRx() {
        return prefs.getLong(latestRxKey, 0L);
    }

    public long getLatestTx() {
        return prefs.getLong(latestTxKey, 0L);
    }

    public FbAccountDatabase getChatSession() {
        return chatSession;
    }
}
