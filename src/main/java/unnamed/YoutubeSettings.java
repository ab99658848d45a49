/*
 * Adds YouTube chat id, live state and category storage on top of BroadcastSettings, in the same
 * "YoutubeInfo" file. The live state is an integer: 0 when reset or unset, 1 once live, and 2 once
 * complete. It is moved forward by the two setters and read back by the two predicates. Overriding
 * resetStreamState makes an account switch also clear the chat id and return the live state to 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class YoutubeSettings extends BroadcastSettings {

    public static final String YOUTUBE_RTMP_URL = "rtmp://a.rtmp.youtube.com/live2/";


    public static final int YOUTUBE_CATEGORY_0 = 0;
    public static final int YOUTUBE_CATEGORY_1 = 1;
    public static final int YOUTUBE_CATEGORY_2 = 2;
    public static final int YOUTUBE_CATEGORY_3 = 3;
    public static final int YOUTUBE_CATEGORY_4 = 4;
    public static final int YOUTUBE_CATEGORY_5 = 5;
    public static final int YOUTUBE_CATEGORY_6 = 6;
    public static final int YOUTUBE_CATEGORY_7 = 7;
    public static final int YOUTUBE_CATEGORY_8 = 8;
    public static final int YOUTUBE_CATEGORY_9 = 9;    //default
    public static final int YOUTUBE_CATEGORY_10 = 10;
    public static final int YOUTUBE_CATEGORY_11 = 11;
    public static final int YOUTUBE_CATEGORY_12 = 12;
    public static final int YOUTUBE_CATEGORY_13 = 13;
    public static final int YOUTUBE_CATEGORY_14 = 14;

    private String chatIdKey = "chat_id";
    private String liveStatusKey = "LiveStatus";
    protected String live360Key = "360Live";
    private String categoryKey = "Youtube_Category";

    /**
     * Opens the same file as BroadcastSettings.prefs, so chat id, live status and category sit
     * beside the account and stream entries.
     */
    SharedPreferences youtubePrefs = getSharedPreferences("YoutubeInfo", 0);

    public YoutubeSettings(Context base) {
        super(base);
    }

    public void setChatId(String value) {
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putString(chatIdKey, value);
        editor.commit();
    }

    public String getChatId() {
        return youtubePrefs.getString(chatIdKey, "");
    }

    @Override
    public void resetStreamState() {
        super.resetStreamState();
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putString(chatIdKey, "");
        editor.putInt(liveStatusKey, 0);
        editor.commit();
    }

    public void setLiveStatusLive() {
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putInt(liveStatusKey, 1);
        editor.commit();
    }

    public void setLiveStatusComplete() {
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putInt(liveStatusKey, 2);
        editor.commit();
    }

    /**
     * Being private, this is bound statically and is unaffected by AppConfig's public String
     * getLiveStatus, which returns something else entirely.
     */
    private int getLiveStatus() {
        return youtubePrefs.getInt(liveStatusKey, 0);
    }

    public boolean isLiveComplete() {
        return (getLiveStatus() == 2) ? true : false;
    }

    public boolean isLiveStartedOrComplete() {
        // True in the live state (1) and in the complete state (2); false after a reset (0).
        return (getLiveStatus() == 1 || getLiveStatus() == 2) ? true : false;
    }

    public void setYoutubeCategory(int value) {
        SharedPreferences.Editor editor = youtubePrefs.edit();
        editor.putInt(categoryKey, value);
        editor.commit();
    }

    public int getYoutubeCategory() {
        // Falls back to category 9 when none has been stored.
        return youtubePrefs.getInt(categoryKey, YOUTUBE_CATEGORY_9);
    }

}
