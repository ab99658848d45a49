/*
 * Polls reaction totals by running a ReactionsLoader with itself as the callback, and hands each
 * result to the theme poll, the statistics database and an optional DataListener. The callbacks
 * schedule the next poll: 3 seconds after a result or the int-keyed error, and 10 seconds after
 * the String-keyed error. A poll is scheduled only while polling is true and the settings flag
 * checked in schedulePoll is set. The handler, task and flag are static, and each constructor call
 * replaces the handler and task.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.dradalia.camerafi2.MainActivity;

public class PollingManager implements YoutubeAuthHelper.YoutubeCallback, FacebookAuthHelper.FacebookCallback{
    private AppConfig settings;
    private static PollingManager instance;
    private static boolean polling;
    private static Handler pollHandler;
    private static Runnable pollTask;

    private DataListener listener;
    private Context context = null;
    public interface DataListener {
        void onValues(long[] values);
    }

    public static PollingManager getInstance(Context context){
        if(instance==null)
            instance = new PollingManager(context);
        return instance;
    }

    public PollingManager(Context context) {
        this.context = context;
        settings = new AppConfig(context);

        // Handler() binds to the constructing thread's Looper, and fetchData runs on that thread.
        pollHandler = new Handler();
        pollTask = new Runnable() {
            @Override
            public void run() {
                fetchData();
            }
        };
    }
    
    public void fetchData() {
        polling = true;
        ReactionsLoader loader = new ReactionsLoader(context, settings.getFacebookId(), settings.getBroadcastId(), settings.getRequesterType(), this);
        loader.load();
    }

    private void schedulePoll(long delay) {
        if (settings.isFacebookWithoutBroadcast() && polling) {
            pollHandler.postDelayed(pollTask, delay);
        }
    }

    public void stopPolling() {
        // Clearing the flag also stops a load that is already running from scheduling another
        // poll.
        polling = false;
        pollHandler.removeCallbacks(pollTask);
    }
    /**
     * Does not set polling; fetchData sets it when the task runs, which is what allows the
     * callbacks to reschedule.
     */
    public void startPolling() {
        pollHandler.postDelayed(pollTask, 0);
    }
    @Override
    public void onResult2(int svc, DataModel result) {
        // Update UI
        Dimensions score = (Dimensions) result;
        long[] sog = {score.getPositionX(), score.getPositionY(), score.getWidth(), score.getHeight(), score.getMarginLeft(), score.getMarginTop()};
        long[] sog2 = new long[BarBoard.slotCount];
        // Copies the first slotCount of the six values, so slotCount must be at most 6, while the
        // database and listener receive all six.
        for (int i=0; i<sog2.length; i++) sog2[i] = sog[i];

        if (MainActivity.themePoll.isRunning()) {
            MainActivity.themePoll.updateStats(sog2);
            MainActivity.themePoll.sendSnapshot();
        }

        if (LiveSession.recordingEnabled) {
            // the reaction totals so far belong to the live's latest statistics sample
            StatsDatabase stats = StatsDatabase.getInstance(context, StatsDatabase.DATABASE_VERSION);
            Cursor latest = stats.getLatestRow();
            // Column 1 of the latest row is used as the streaming time, or -1 when the table has
            // no rows.
            long streamingTime = latest.moveToFirst() ? latest.getLong(1) : -1L;
            latest.close();
            stats.updateReactions(streamingTime, sog);
        }

        if (listener != null) listener.onValues(sog);
        schedulePoll(3*1000);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(int n, int errorCode, String message) {

        schedulePoll(3*1000);
    }

    @Override
    public void onError(String ip, int errorCode, String message) {
        schedulePoll(10*1000);
    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onFinish3() {

    }

    @Override
    public void onSuccess(String snm, DataModel result) {

    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

}
