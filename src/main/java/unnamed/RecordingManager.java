/*
 * Starts and restarts the live output and turns node events into UI updates and retries, through
 * one lazily created instance. start3 launches a DownloadWorker thread unless the output or a
 * worker is already running; restart stops both codecs and the output and then calls onFinish4.
 * onEvent feeds the connect result to the worker, posts retry messages for runtime errors 62 and
 * 32, and shows recording start and stop on the main thread. canRetry gates those messages:
 * postMessage clears it and scheduleRetry sets it back after a delay, so onEvent posts at most one
 * message per window.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

public class RecordingManager implements NodeEventListener {
    private Context context;
    private AppConfig settings;
    private StateListener liveConfig;

    private String recordingId;
    private boolean recordingPending;

    private static RecordingManager instance;

    /**
     * Created on first call; later calls return the same object, so the fields carry over between
     * starts.
     */
    public static RecordingManager getInstance() {
        if (instance == null) {
            instance = new RecordingManager();
        }
        return instance;
    }

    /**
     * The connect in progress; kept so start3 can refuse a second start and onEvent can hand it
     * the result.
     */
    private DownloadWorker worker;

    /**
     * context and settings are set only here, so the handler and retryStart need one start3 call
     * first.
     */
    public synchronized void start3(Context context, StateListener listener) {
        if (LiveNodeManager.liveOutput.isRunning()) {
            // Already broadcasting
            return;
        }

        if (worker != null && worker.isRunning()) {
            // Already starting or making connection
            return;
        }

        this.context = context;
        this.settings = new AppConfig(context);
        this.liveConfig = listener;

        // Bitrate defaults are applied to the fresh settings before the worker reads orientation
        // and mode from them.
        BitrateDefaults.apply(settings);

        // Runs on a new plain thread, so start3 returns at once without waiting for the connect.
        worker = new DownloadWorker(listener, settings.getRequestOrientation(), settings.getBroadcastMode());
        (new Thread(worker)).start();
    }

    public synchronized void restart(StateListener listener) {
        // Only a running output is restarted; a null or stopped one returns without calling the
        // listener.
        if (LiveNodeManager.liveOutput == null || !LiveNodeManager.liveOutput.isRunning()) {
            return;
        }

        this.liveConfig = listener;

        // Codecs stop before the output, each skipped when null, and onFinish4 follows the output
        // stop.
        if (LiveNodeManager.videoCodec != null) {
            LiveNodeManager.videoCodec.stop();
        }

        if (LiveNodeManager.audioCodec != null) {
            LiveNodeManager.audioCodec.stop();
        }

        LiveNodeManager.liveOutput.stop();
        listener.onFinish4();
    }


    @Override
    public void onEvent(BaseEncoder node, int eventType, Object... arguments) {
        // Only LiveStreamer and Mp4Muxer events lead to any action.
        if (node instanceof LiveStreamer) {
            switch (eventType) {
                case LiveStreamer.EVENT_START: {
                    Integer connectionTime = (Integer) arguments[0];
                    String bitrate = (String) arguments[1];
                    // A running worker receives the first argument as its error code.
                    if (worker.isRunning()) {
                        worker.setErrorCode(connectionTime);
                    }
                    // a connect that failed leaves the output stopped, so that the next start connects again
                    if (connectionTime != 0) {
                        node.stop();
                    }
                }
                break;
                // Stop events unpack their arguments but take no action.
                case LiveStreamer.EVENT_STOP: {
                    Integer connectionTime = (Integer) arguments[0];
                    String bitrate = (String) arguments[1];
                }
                break;
                case LiveStreamer.EVENT_ERROR: {
                    // EVENT_LIVE_RUNTIME_ERROR
                    Integer connectionTime = (Integer) arguments[0];
                    Integer errorCode = (Integer) arguments[1];

                    Log.d("bmw", "EVENT_LIVE_RUNTIME_ERROR: " + errorCode);
                    // Code 62 posts message 0 and code 32 posts message 1, each only while
                    // canRetry is true; other codes fall through to default and are ignored.
                    if (errorCode == 62) {
                        if (canRetry) {
                            postMessage(0);
                        }
                        break;
                    } else if (errorCode == 32) {
                        if (canRetry) {
                            postMessage(1);
                        }
                        break;
                    }
                }
                default:
                    break;
            }
        } else if (node instanceof AvcEncoderSource) {

        } else if (node instanceof Mp4Muxer) {
            switch (eventType) {
                // Both muxer events store the recording id and clear recordingPending before the
                // screen-recording check, so that state updates even when the UI step is skipped.
                case Mp4Muxer.EVENT_FIRST_FRAME: {
                    // EVENT_RECORDING_STARTED
                    final Integer result = (Integer) arguments[0];
                    recordingId = (String) arguments[1];
                    recordingPending = false;
                    Logger.logDebugFormat(Logger.getMethodName2(), "EVENT_RECORDING_STARTED (%s)(%s)", (result == 0) ? "success" : "failure", recordingId);
                    if (Flags.screenRecording) {
                        break;
                    }
                    // A zero delay still moves the work onto the main looper, where MainActivity
                    // and Toast are touched; a result of 0 counts as success.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                MainActivity.instance.onAlmostEnd();
                                Toast.makeText(MainActivity.instance, MainActivity.instance.getString(R.string.recording_started), Toast.LENGTH_SHORT).show();
                            } else {
                                MainActivity.instance.stopTimer();
                            }
                        }
                    }, 0);
                }
                break;

                case Mp4Muxer.EVENT_FILE_READY: {
                    // EVENT_RECORDING_STOPPED
                    final Integer result = (Integer) arguments[0];
                    recordingId = (String) arguments[1];
                    recordingPending = false;
                    Logger.logDebugFormat(Logger.getMethodName2(), "EVENT_RECORDING_STOPPED (%s)(%s)", (result == 0) ? "success" : "failure", recordingId);
                    if (Flags.screenRecording) {
                        break;
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // On stop only success stops the timer; a failure leaves the UI
                            // unchanged.
                            if (result == 0) {
                                MainActivity.instance.stopTimer();
                            }
                        }
                    }, 0);
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * True while a runtime error may post a retry message; false from postMessage until
     * scheduleRetry's delay passes.
     */
    boolean canRetry = true;

    /**
     * Re-arms canRetry after delayMillis, 10000 after message 0 or 15000 after a retry start,
     * using a Handler on the calling thread's looper.
     */
    private void scheduleRetry(int delayMillis) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canRetry = true;
            }
        }, delayMillis);
    }

    /**
     * Message 0 only warns and re-arms after 10 s; message 1 restarts only for Google or facebook2
     * settings, and only when the matching task manager is not busy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(context, context.getString(R.string.warn_network_timer_expired), Toast.LENGTH_SHORT).show();
                scheduleRetry(10000);
            } else if (msg.what == 1) {
                if (settings.isGoogle()) {
                    if (YouTubeTaskManager.getInstance().isCompleteTransitionRunning() || YouTubeTaskManager.getInstance().isLiveResultRunning())
                        return;
                    retryStart();
                } else if (settings.isFacebook2()) {
                    if (FacebookTaskManager.getInstance().isEndingLive() || FacebookTaskManager.getInstance().isCheckingStatus())
                        return;
                    retryStart();
                }
            }
        }
    };


    /**
     * canRetry is cleared before sending, so an error arriving before the message is handled posts
     * nothing more.
     */
    public void postMessage(int arg) {
        Message msg = new Message();
        msg.what = arg;
        canRetry = false;
        handler.sendMessage(msg);
    }

    /**
     * restart stops the running output, then start3 reconnects with the stored context and
     * listener; start3 returns early if the output still reports running.
     */
    private void retryStart() {
        Toast.makeText(context, context.getString(R.string.warn_network_retry), Toast.LENGTH_SHORT).show();
        restart(liveConfig);
        start3(context, liveConfig);
        scheduleRetry(15000);
    }

    // Getters and Setters
    public String getRecordingId() {
        // Id from the last muxer start or file-ready event; null before either arrives.
        return this.recordingId;
    }

    /**
     * Cleared by both muxer events; only the setter sets it.
     */
    public boolean isRecordingPending() {
        return this.recordingPending;
    }

    public void setRecordingPending(boolean pending) {
        this.recordingPending = pending;
    }

}
