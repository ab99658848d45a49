package unnamed;

import android.content.Context;

/**
 * The statistics session of a Facebook live: live views, reactions and comments are kept in the
 * statistics and chat databases from the live's start, for the result's charts and CSV files.
 */
public class LiveSession {

    /** This build keeps live sessions. */
    public static boolean enabled = true;
    /** This build records live statistics (the business package); showing and exporting them is sold. */
    public static boolean recordingEnabled = true;

    public static final int DEFAULT_TYPE = 0;
    public static final int TYPE_SERVICE = 1;

    private Context context;
    private AppConfig settings;

    public LiveSession(Context context, int type) {
        this.context = context;
        this.settings = new AppConfig(context);
    }

    /** Begins a new session: its samples are keyed by the streaming time, counted again from zero. */
    public void reset() {
        settings.setStreamingTime(0L);
    }

    /** Drops the rows of the last session from the statistics and chat tables. */
    public void loadPrefs(String statsTable, String chatTable) {
        StatsDatabase.getInstance(context, StatsDatabase.DATABASE_VERSION).clearTable(statsTable);
        ChatDatabase.getInstance(context, ChatDatabase.DATABASE_VERSION).clearTable(chatTable);
    }
}
