/*
 * Streams encoded audio and video to an RTMP or HLS address through the native VLive engine. The
 * owner drives the nested StreamCallback. Its onOpen checks the network and the URL, then starts a
 * background CommandTask whose startStream opens an engine job and polls it in one-second waits.
 * Once running is set, onFrame pushes each stream's codec header and then its frames under the job
 * id. onClose cancels any pending task and calls stopStream, which clears running under frameLock,
 * stops and releases the job and reports EVENT_STOP; engineJobId, running and the header flags are
 * shared across these threads.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;

import com.dradalia.camerafi.DebugLog;
import com.dradalia.camerafinative.IVLiveCallback;
import com.dradalia.camerafinative.VLive;

import java.nio.ByteBuffer;

public class LiveStreamer extends BaseEncoder {
    /**
     * Passed as urlType to asyncStart, and chooses which format check onOpen applies.
     */
    public static final int URL_TYPE_RTMP = 0x00001; /* 1 */
    public static final int URL_TYPE_HLS = 0x00002; /* 2 */

    /**
     * Payloads sent with these events: EVENT_START gets {0, resolvedUrl} on success or {152,
     * streamUrl} on failure, EVENT_STOP gets {0, resolvedUrl}, and EVENT_ERROR gets the engine's
     * {errcode, arg}.
     */
    public static final int EVENT_START = 0x5001;
    public static final int EVENT_STOP = 0x5002;
    public static final int EVENT_ERROR = 0x5003;

    private int urlType = URL_TYPE_RTMP;
    private String streamUrl;
    /**
     * Preset to streamUrl when a start begins, and replaced by the engine's own URL for the job
     * only after a successful start.
     */
    private String resolvedUrl;

    /**
     * Receives the timestamp assigned to the latest pushed video frame.
     */
    private long timestampBase;

    private VLive liveEngine;

    /**
     * Starts as an unexecuted task, so the status checks in onOpen and onClose see PENDING instead
     * of needing a null check.
     */
    private CommandTask currentTask = new CommandTask();
    /**
     * Engine handle returned by asyncStart and passed to every engine call; stopStream resets it
     * to 0 after releasing the context.
     */
    private long engineJobId;

    /**
     * Turned into a count of one-second waits, rounded up: 10000 gives 10 waits, 2500 gives 3.
     */
    private int timeoutMs = 10000;

    private static final String MODULE_NAME = "sk-av-live";

    /**
     * Held for the whole of onOpen.
     */
    private Object lock = new Object();
    /**
     * Read only when a start succeeds, so a change applies from the next connection.
     */
    private boolean sleepEnabled = true;

    /**
     * Reset to false by each successful start, so every new connection sends the codec config
     * again before any frames.
     */
    private boolean videoHeaderSent;
    private boolean audioHeaderSent;

    /**
     * Set true only at the end of a successful startStream; read by onFrame, which drops frames
     * while it is false.
     */
    private volatile boolean running;

    /**
     * Shared by onFrame and stopStream, so running cannot be cleared while a frame is being pushed
     * to the engine.
     */
    private final Object frameLock = new Object();

    /**
     * Installs the callback that the base class invokes and stores the target; the URL is not
     * checked until onOpen.
     */
    public LiveStreamer(CameraSdk cameraSdk, String componentState, int urlType, String streamUrl) throws Exception {
        super(cameraSdk, componentState, MODULE_NAME);
        this.connectionCallback = new StreamCallback();
        replaceUrl(urlType, streamUrl);
    }

    /**
     * Returns the previous timeout; the new value is used by the next start or stop wait loop.
     */
    public int setTimeoutMs(int timeoutMs) {
        int oldValue = this.timeoutMs;
        this.timeoutMs = timeoutMs;
        return oldValue;
    }

    /**
     * Takes effect on the next open, because startStream reads these fields; returns the previous
     * URL, which is null on the first call.
     */
    public String replaceUrl(int urlType, String url) {
        String oldUrl = streamUrl;
        streamUrl = url;
        this.urlType = urlType;

        return oldUrl;
    }

    public String getResolvedUrl() {
        return resolvedUrl;
    }

    /** True while connected: between EVENT_START and EVENT_STOP. */
    public boolean isRunning() {
        return running;
    }

    final class StreamCallback implements ConnectionCallback {
        private LiveStreamer outer = LiveStreamer.this;

        /**
         * Counters start at -1, so the first pushed frame of each kind brings them to 0.
         */
        private int audioFrameCount = -1;
        private int videoFrameCount = -1;
        private int audioChannels = -1;
        private int audioSamplerate = -1;
        private int audioBitdepth = -1;
        /**
         * These remember the counts last logged, so a stream whose count has not moved since its
         * last log is not logged again.
         */
        private int logCounter2 = -1;
        private int audioLength = -1;

        private int videoWidth = -1;
        private int videoHeight = -1;
        private int videoLength = -1;
        private int logCounter4 = -1;

        @Override
        public final boolean onOpen() throws Exception {
            boolean ret = false;

            synchronized (lock) {
                // Cancels a connect still in progress and blocks until that task's runCommand
                // marks itself complete, so it finishes before a new engine replaces liveEngine.
                if (outer.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                    outer.currentTask.cancel(true);
                    try {
                        outer.currentTask.waitForCompletion();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A fresh engine is created for each open; onClose drops it again.
                outer.liveEngine = new VLive(outer.owner.getContext());

                if (AppUtils.isNetworkConnected(outer.owner.getContext()) == false) {
                    DebugLog.err(DebugLog.getMethodName(outer.getLogTag()), "error - offline");
                    throw new Exception("error - offline");
                }

                if (outer.streamUrl != null)
                    outer.streamUrl = outer.streamUrl.replaceAll("\\s", "");

                if (outer.streamUrl == null || outer.streamUrl.isEmpty()) {
                    DebugLog.err(DebugLog.getMethodName(outer.getLogTag()), "error - invalid url");
                    throw new Exception("error - invalid url");
                }

                // An RTMP URL passes if either form of isValidRtmpUrl accepts it (flag true, then
                // false); any urlType other than the two constants skips format checks.
                if (outer.urlType == URL_TYPE_RTMP) {
                    if (BulkTransfer.isValidRtmpUrl(outer.streamUrl, true) == false) {
                        if (BulkTransfer.isValidRtmpUrl(outer.streamUrl, false) == false) {
                            DebugLog.err(DebugLog.getMethodName(outer.getLogTag()), "error - invalid url");
                            throw new Exception("error - invalid url format");
                        }
                    }
                } else if (outer.urlType == URL_TYPE_HLS) {
                    if (BulkTransfer.isValidHlsUrl(outer.streamUrl) == false) {
                        DebugLog.err(DebugLog.getMethodName(outer.getLogTag()), "error - invalid url");
                        throw new Exception("error - invalid url format");
                    }
                }

                // A new task is needed because an AsyncTask instance can execute only once.
                outer.currentTask = outer.new CommandTask();

                // On API 11 and later, execute() runs tasks one at a time, so the thread pool
                // executor keeps the connect from queuing behind other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    outer.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    CommandTask.COMMAND_CONNECT);
                else
                    outer.currentTask.execute(CommandTask.COMMAND_CONNECT);

                lock.notify();
                // True only means the connect was scheduled; its outcome arrives later as
                // EVENT_START.
                ret = true;
            }

            return ret;
        }

        @Override
        public final boolean onClose() {
            // Cancelling first stops a pending connect between its one-second waits, because
            // startStream checks isCancelled before each wait.
            if (outer.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                outer.currentTask.cancel(true);
                try {
                    outer.currentTask.waitForCompletion();
                } catch (Exception e) {
                    DebugLog.err(DebugLog.getMethodName(outer.getLogTag()),
                                    DebugLog.getStackTraceToString(e));
                }
            }

            // With no task passed, stopStream's wait loop cannot be cancelled and may take the
            // full timeout.
            outer.stopStream(null);
            outer.liveEngine = null;
            return true;
        }

        @Override
        public final boolean onAttach(Object parent, Object dataSource) {
            boolean validation = false;

            // Only these two encoder types are accepted as frame sources; any other parent is
            // refused with a log.
            if (parent instanceof AvcEncoderSource || parent instanceof AacEncoder)
                validation = true;
            else
                DebugLog.err(DebugLog.getMethodName(outer.getLogTag()), "error - unsupported parent-type: "
                                + parent);

            return validation;
        }

        @Override
        public final boolean onFrame(Object data, int size, Object parentExtend,
                        Object streamingExtend) {
            // The whole frame is handled under frameLock, so stopStream's clearing of running
            // waits for a push in progress.
            synchronized (outer.frameLock) {
            boolean ret = false;

            if (outer.running == false)
                return ret;

            CaptureParams param = (CaptureParams) parentExtend;

            // isInput() selects the audio branch, where the input width, height and color format
            // are stored as the audio channels, sample rate and bit depth and passed to pushA.
            if (param.isInput()) {
                // The first audio frame after a start must carry a "CodecConfig" extra; without it
                // the frame is dropped and the header is tried again with the next frame.
                if (outer.audioHeaderSent == false) {
                    byte[] extra =
                                    (byte[]) (((CaptureParams) param).getExtra("CodecConfig"));
                    if (extra != null && extra.length > 0) {
                        outer.liveEngine.pushA(outer.engineJobId, extra, extra.length,
                                        param.getInputWidth(), param.getInputHeight(),
                                        param.getInputColorFormat(), param.getTimestamp());
                        DebugLog.l(DebugLog.getMethodName(outer.getLogTag()),
                                        "audio codec header dispatched! %d-bytes", extra.length);

                        outer.audioHeaderSent = true;
                    } else {
                        DebugLog.err(DebugLog.getMethodName(outer.getLogTag()),
                                        "error - invalid audio codec header");
                        return ret;
                    }
                }

                // Data that is not a ByteBuffer is not pushed; the copy reads from position to
                // limit, which advances the caller's buffer, while size is passed on as the
                // length.
                if (data instanceof ByteBuffer) {
                    ByteBuffer buffer = (ByteBuffer) data;

                    byte[] bb = new byte[buffer.remaining()];
                    buffer.get(bb);

                    audioChannels = param.getInputWidth();
                    audioSamplerate = param.getInputHeight();
                    audioBitdepth = param.getInputColorFormat();

                    this.audioLength = size;
                    outer.liveEngine.pushA(outer.engineJobId, bb, size, param.getInputWidth(),
                                    param.getInputHeight(), param.getInputColorFormat(),
                                    param.getTimestamp());

                    this.audioFrameCount++;
                }
            } else {
                // Same header rule as audio: no video frame is pushed until a non-empty
                // "CodecConfig" has been sent.
                if (outer.videoHeaderSent == false) {
                    byte[] extra =
                                    (byte[]) (((CaptureParams) param).getExtra("CodecConfig"));
                    if (extra != null && extra.length > 0) {
                        outer.liveEngine.pushV(outer.engineJobId, extra, extra.length,
                                        param.getOutputWidth(), param.getOutputHeight(),
                                        param.getTimestamp());
                        DebugLog.l(DebugLog.getMethodName(outer.getLogTag()),
                                        "video codec header dispatched! %d-bytes", extra.length);
                        
                        outer.videoHeaderSent = true;
                    } else {
                        DebugLog.err(DebugLog.getMethodName(outer.getLogTag()),
                                        "error - invalid video codec header");
                        return ret;
                    }
                }

                if (data instanceof ByteBuffer) {
                    ByteBuffer buffer = (ByteBuffer) data;

                    byte[] bb = new byte[buffer.remaining()];
                    buffer.get(bb);

                    videoWidth = param.getOutputWidth();
                    videoHeight = param.getOutputHeight();
                    this.videoLength = size;

                    // Video frames are restamped with BulkTransfer.currentTimestamp() before the
                    // push, while audio keeps the caller's timestamp.
                    param.setTimestamp(BulkTransfer.currentTimestamp());
                    timestampBase = param.getTimestamp();
                    outer.liveEngine.pushV(outer.engineJobId, bb, size, param.getOutputWidth(),
                                    param.getOutputHeight(), param.getTimestamp());
                    this.videoFrameCount++;
                }
            }

            // Logs when the summed counts are a multiple of 150; since both start at -1, the first
            // log comes once one audio and one video frame have been pushed (0 + 0).
            if (((this.audioFrameCount + this.videoFrameCount) % 150) == 0) {
                if (this.audioFrameCount != this.logCounter2) {
                    DebugLog.l(
                                    DebugLog.getMethodName(outer.getLogTag()),
                                    "LIV-AUDIO, call=[%8d] (%6d/%2d/%d, \t%6d-bytes)",
                                    this.audioFrameCount,
                                    this.audioChannels,
                                    this.audioSamplerate,
                                    this.audioBitdepth,
                                    this.audioLength);

                    this.logCounter2 = this.audioFrameCount;
                }

                if (this.videoFrameCount != this.logCounter4) {
                    DebugLog.l(
                                    DebugLog.getMethodName(outer.getLogTag()),
                                    "LIV-VIDEO, call=[%8d] (%5dx%-5d, \t%6d-bytes)",
                                    this.videoFrameCount,
                                    this.videoWidth,
                                    this.videoHeight,
                                    this.videoLength);

                    this.logCounter4 = this.videoFrameCount;
                }
            }

            return ret;
            }
        }

        @Override
        public final void onDetach(Object object, Object dataSource) {
        }

        /**
         * Start and stop need no work here; streaming is driven by onOpen and onClose.
         */
        @Override
        public final boolean onStart() {
            return true;
        }

        @Override
        public final boolean onStop() {
            return true;
        }

    }

    /**
     * Registered on the job only after a successful start and removed at the start of stopStream;
     * it logs the engine error with its text form and forwards it as EVENT_ERROR.
     */
    private IVLiveCallback runtimeErrorCallback = new IVLiveCallback() {
        @Override
        public void onRuntimeError(int errcode, int arg) {
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "=========================================");
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "*** VLIVE RUNTIME ERROR *** ");
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "***   +-- vlStatus      : 0x%08x", errcode);
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "***   +-- vlStatus(str) : "
                            + liveEngine.stringFromErrorCode(errcode));
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "***   +-- errorNumber   : %d", arg);
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "-----------------------------------------");

            LiveStreamer.this.notifyEvent(EVENT_ERROR, new Object[] {errcode, arg});
        }
    };

    /**
     * Runs one command on a background thread; its own lock and completion flag let another thread
     * block in waitForCompletion until runCommand has finished, even after a cancel.
     */
    final class CommandTask extends AsyncTask<Object, Integer, Integer> {
        private LiveStreamer outer = LiveStreamer.this;

        private static final int COMMAND_CONNECT = 0x00000002;
        private static final int COMMAND_DISCONNECT = 0x00000003;

        private int command;
        private Object lock = new Object();
        private boolean mIsComplete = false;

        private String getCommandName() {
            
            String retName = "unknown";

            switch (command) {
                case COMMAND_CONNECT:
                    retName = "AT_COMMAND_CONNECT";
                    break;

                case COMMAND_DISCONNECT:
                    retName = "AT_COMMAND_DISCONNECT";
                    break;

                default:
                    break;
            }

            return retName;
        }

        @Override
        protected Integer doInBackground(Object... commands) {
            return runCommand(commands);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread after runCommand publishes 100.
         */
        @Override
        protected void onProgressUpdate(Integer... progresses) {
            if (progresses[0] == 100) {
                DebugLog.l(DebugLog.getMethodName(outer.getLogTag()), "%s: 100%% completed",
                                getCommandName());
            }
        }

        private Integer runCommand(Object... commands) {
            int ret = 0;

            // Pool threads are reused, so this name stays on the thread after the task ends.
            Thread.currentThread().setName("AsyncTask_live_cd");

            command = (Integer) commands[0];
            DebugLog.l(DebugLog.getMethodName(outer.getLogTag()), "%s: s-->", getCommandName());

            switch (command) {
                case COMMAND_CONNECT:
                    // Only a connect failure changes the owner state: bit value 2 is cleared, so a
                    // state of 3 becomes 1.
                    ret = outer.startStream(this);

                    if (ret != 0) {
                        int state = outer.getState();
                        DebugLog.l(DebugLog.getMethodName(outer.getLogTag()),
                                        "%s: asynchronous connect process failed: change the modue state to STOP",
                                        getCommandName());
                        outer.setState(state & ~2);
                    }

                    break;

                case COMMAND_DISCONNECT:
                    ret = outer.stopStream(this);
                    break;

                default:
                    break;

            }

            // The flag is set whatever the command returned, so waiters in waitForCompletion are
            // always released once the work ends.
            synchronized (lock) {
                mIsComplete = true;

                lock.notify();
            }

            publishProgress(100);
            DebugLog.l(DebugLog.getMethodName(outer.getLogTag()), "%s: e<--", getCommandName());

            return ret;
        }

        private void reportProgress(Integer... progress) {
            if (progress[0] == 100) {
                DebugLog.l(DebugLog.getMethodName(outer.getLogTag()), "%s: 100%% completed",
                                getCommandName());
            }
        }

        /**
         * The loop guards against spurious wakeups; an interrupt is swallowed and the thread waits
         * again.
         */
        public final void waitForCompletion() {
            synchronized (lock) {
                while (mIsComplete == false) {
                    try {
                        DebugLog.l(DebugLog.getMethodName(outer.getLogTag()),
                                        "wait s---> (command: %s, mIsComplete: %b, instance: "
                                                        + this + ")", getCommandName(),
                                        mIsComplete);
                        lock.wait();
                        DebugLog.l(DebugLog.getMethodName(outer.getLogTag()), "wait e<---");
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    // /////////////////////////////////////////////////////////
    // SUBORDINATE WORKERS
    // /////////////////////////////////////////////////////////
    public int startStream(CommandTask asyncTask) {
        // 152 is the code the wait loop treats as still pending; if the host cannot be parsed the
        // loop never runs, ret stays 152 and the failure path below is taken.
        int ret = 152;

        // Until the engine reports its URL, getResolvedUrl returns the configured one.
        this.resolvedUrl = streamUrl;

        boolean online;
        try {
            // Being offline returns 0x01000002 at once, without sending any event.
            online = AppUtils.isNetworkConnected(owner.getContext());
        } catch (Exception e) {
            DebugLog.err(DebugLog.getMethodName(getLogTag()), DebugLog.getStackTraceToString(e));
            return 0x01000002;
        }

        if (online == false)
            return 0x01000002;

        String hostName = BulkTransfer.getHostName(streamUrl);
        if (hostName == null || hostName.isEmpty() == true) {
            DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - url parsing failure: "
                            + streamUrl);
        } else {
            // for IP address, connection-address used instead of resolved address
            if (BulkTransfer.isIpAddress(hostName) == false) {
                // A hostname, unlike an IP address, is resolved here and the pair is given to the
                // engine; if resolution yields nothing, no mapping is added.
                String mInetAddress =
                                BulkTransfer.resolveAddress(hostName);

                if (mInetAddress != null && mInetAddress.isEmpty() == false)
                    liveEngine.dnsResolutionAdd(hostName, mInetAddress);
            }

            DebugLog.l(DebugLog.getMethodName(getLogTag()),
                            "=========================================");
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "StartUrl: %s", streamUrl);
            DebugLog.l(DebugLog.getMethodName(getLogTag()),
                            "-----------------------------------------");
            engineJobId = liveEngine.asyncStart(urlType, streamUrl);
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "asyncStart");
            // A job id of 0 means no job was created; 2053 is returned without an event.
            if (engineJobId == 0) {
                DebugLog.l(DebugLog.getMethodName(getLogTag()), "asyncStop failure");
                return 2053;
            }

            liveEngine.setSleepEnabled(engineJobId, sleepEnabled);

            int timeoutCounter = (timeoutMs + 999) / 1000;

            // Polls at most timeoutCounter times for 1000 ms each, and stops early on cancel or on
            // any result other than 152; with the default 10000 ms that is up to 10 waits.
            for (int i = 0; i < timeoutCounter; i++) {
                if (asyncTask != null && asyncTask.isCancelled() == true) {
                    DebugLog.l(DebugLog.getMethodName(getLogTag()), "cancel requested");
                    break;
                }

                ret = liveEngine.waitAsyncJobCompletion(engineJobId, 1000); // about 1sec
                if (ret == 152) { /* wait for completion */
                    DebugLog.l(DebugLog.getMethodName(getLogTag()), "[%d/%d] waitAsyncJobCompletion ... ",
                                    i + 1, timeoutCounter);
                } else
                    break;
            }
        }

        // timed-out
        if (ret != 0) {
            // Any nonzero result lands here, including a cancel, which leaves ret at 152; the job
            // is cancelled and awaited, and 152 is reported and returned whatever the engine's
            // code was.
            DebugLog.l(DebugLog.getMethodName(getLogTag()),
                            "asyncStart timeout, errcode=[0x%x], try to cancel delayed job", ret);

            liveEngine.cancelAsyncJob(engineJobId);

            DebugLog.l(DebugLog.getMethodName(getLogTag()), "asyncStart timeout,  wait for canceling");
            liveEngine.waitAsyncJobCompletion(engineJobId, -1);
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "asyncStart unsuccessful completion");

            notifyEvent(EVENT_START, new Object[] {152, streamUrl});

            return 152;
        }

        // The engine's URL for the job replaces the configured one from here on.
        resolvedUrl = liveEngine.getUrl(engineJobId);

        // A deblock failure is only logged; the start still succeeds.
        ret = liveEngine.setDeblock(engineJobId, 1);
        if (ret != 0) {
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "unsuccessful setDeblock, ret=[%d]", ret);
        }
        audioHeaderSent = false;
        videoHeaderSent = false;

        DebugLog.l(DebugLog.getMethodName(getLogTag()), "asyncStart successful completion, STREAMING-URL: "
                        + resolvedUrl);

        // Errors are reported only for a job that started successfully.
        liveEngine.setCallbackRuntimeError(engineJobId, runtimeErrorCallback);

        // running is set before EVENT_START, so listeners already see isRunning() as true.
        running = true;
        notifyEvent(EVENT_START, new Object[] {0, resolvedUrl});
        return 0;
    }

    private int stopStream(CommandTask asyncTask) {
        DebugLog.s(DebugLog.getMethodName(getLogTag()));

        // Taking frameLock waits for any frame being pushed; later frames return early.
        synchronized (frameLock) {
            running = false;
        }


        int ret = 152;
        // The error callback is removed first, so errors raised while stopping are not forwarded
        // as EVENT_ERROR.
        liveEngine.setCallbackRuntimeError(engineJobId, null);
        
        // A failed asyncStop is only logged; the method still waits and then cancels if needed.
        ret = liveEngine.asyncStop(engineJobId);

        if (ret != 0)
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "asyncStop failure");

        // Same timeout as the start: one 1000 ms wait per second of timeoutMs, rounded up.
        int timeoutCounter = (timeoutMs + 999) / 1000;

        for (int i = 0; i < timeoutCounter; i++) {
            if (asyncTask != null && asyncTask.isCancelled() == true) {
                DebugLog.l(DebugLog.getMethodName(getLogTag()), "cancel requested");
                break;
            }

            ret = liveEngine.waitAsyncJobCompletion(engineJobId, 1000);
            if (ret == 152) { /* wait for completion */
                DebugLog.l(DebugLog.getMethodName(getLogTag()), "[%d/%d] waitAsyncJobCompletion ... ",
                                i + 1, timeoutCounter);
            } else
                break;
        }

        // timed-out
        if (ret != 0) {
            // On a timeout, cancel or engine error the job is cancelled and awaited before being
            // released.
            DebugLog.l(DebugLog.getMethodName(getLogTag()),
                            "asyncStop timeout, errcode=[0x%x], try to cancel delayed job", ret);

            liveEngine.cancelAsyncJob(engineJobId);

            DebugLog.l(DebugLog.getMethodName(getLogTag()), "asyncStop timeout, wait for canceling");
            liveEngine.waitAsyncJobCompletion(engineJobId, -1);
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "asyncStop unsuccessful completion");
        } else
            DebugLog.l(DebugLog.getMethodName(getLogTag()), "asyncStop success");

        // The context is released and the id zeroed whatever the stop returned; EVENT_STOP and the
        // return value are both 0 even when the stop timed out.
        liveEngine.releaseContext(engineJobId);
        engineJobId = 0;

        notifyEvent(EVENT_STOP, new Object[] {0, resolvedUrl});
        return 0;
    }

    /**
     * Reflects the last value set; the engine gets it only at the next successful start.
     */
    public boolean getSleepEnabled() {
        return sleepEnabled;
    }

    public void setSleepEnabled(boolean isEnabled) {
        this.sleepEnabled = isEnabled;
    }
}
