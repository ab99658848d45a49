package unnamed;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records what the YouTube and Facebook tasks report, and runs the main looper until a
 * report or a condition comes (the tasks work on threads of their own and answer on the main thread).
 */
class LiveCalls implements YouTubeAsyncTask.Callback, FacebookGraphTask.TaskCallback {

    interface Condition {
        boolean holds() throws Exception;
    }

    final List<String> reports = new ArrayList<String>();
    DataModel data;
    int code;
    String message;

    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for a report such as "onSuccess InsertBroadcast" or "onResult2 1". */
    void await(final String report) throws Exception {
        await(new Condition() {
            @Override
            public boolean holds() {
                if (!reports.isEmpty() && reports.get(reports.size() - 1).startsWith("onError")) {
                    fail("failed: " + reports + " " + code + " " + message);
                }
                return reports.contains(report);
            }
        });
    }

    @Override
    public void onStart(String tag) {
    }

    @Override
    public void onSuccess(String tag, DataModel data) {
        this.data = data;
        reports.add("onSuccess " + tag);
    }

    @Override
    public void onError(String tag, int code, String message) {
        this.code = code;
        this.message = message;
        reports.add("onError " + tag);
    }

    @Override
    public void onFinish3() {
        reports.add("onFinish3");
    }

    @Override
    public void onResult2(int requestType, DataModel result) {
        this.data = result;
        reports.add("onResult2 " + requestType);
    }

    @Override
    public void onError(int requestType, int code, String message) {
        this.code = code;
        this.message = message;
        reports.add("onError " + requestType);
    }

    @Override
    public void onCompleted() {
        reports.add("onCompleted");
    }
}
