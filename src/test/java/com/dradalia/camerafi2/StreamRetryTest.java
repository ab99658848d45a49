/*
 * Two tests check how RecordingManager handles errors: the first runs a real nginx RTMP server on
 * a free port with the HostEncoders codecs and breaks the connection by restarting the server; the
 * second feeds error events straight to onEvent and moves the main looper's clock. setUp gives
 * each test a fresh manager, registers the encoders, picks the port and adds the manager as a
 * listener of LiveNodeManager.liveOutput. The anonymous listener stores every onError code in
 * results and counts onFinish4 calls in stops, which is what the assertions read. tearDown
 * restarts the manager with the listener, releases the nodes and stops the server.
 */
package com.dradalia.camerafi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AppConfig;
import unnamed.LiveNodeManager;
import unnamed.LiveStreamer;
import unnamed.RecordingManager;
import unnamed.StateListener;

/**
 * The rules of RecordingManager for errors of a running live: a broken connection (error 32) of a YouTube live
 * is restarted on the server; a timer error (62) only warns, and holds the next warning for ten seconds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostEncoders.class})
public class StreamRetryTest {
    // A free port, so this server does not collide with one already listening on 1935.
    private int port;
    private RtmpServer server;
    // Codes in arrival order; 0 is expected once for each time the live comes up.
    private final List<Integer> results = new ArrayList<Integer>();
    // The first test expects exactly one finish for the restart, and the second expects none.
    private int stops;
    private Application app;

    private final StateListener listener = new StateListener() {
        @Override
        public void onPrepare() {
        }

        @Override
        public void onFinish4() {
            stops++;
        }

        @Override
        public void onError(int code, String msg) {
            results.add(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new session manager for each test, as in a new process
        Field instance = RecordingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the null target works; getInstance then builds a new manager.
        instance.set(null, null);
        HostEncoders.register(640, 360);
        port = RtmpServer.freePort();
        server = new RtmpServer(port);
        LiveNodeManager.init(app);
        LiveNodeManager.liveOutput.addListener(RecordingManager.getInstance());
        new AppConfig(app).setSelectedServer(AppConfig.SERVER_GOOGLE);
    }

    @After
    public void tearDown() throws Exception {
        RecordingManager.getInstance().restart(listener);
        LiveNodeManager.releaseNodes();
        // Safe when start was never called, as in the timer test, because stop does nothing while
        // no process exists.
        server.stop();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Twenty-second deadline; each pass runs the callbacks posted to the main looper, which is
        // where the listener calls arrive, then sleeps 20 ms so the streaming threads can
        // progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aBrokenConnectionOfAYouTubeLiveIsRestartedOnTheServer() throws Exception {
        server.start();
        final File flv = RtmpServer.recording("retrykey");
        // The stream key "retrykey" is also the name of the recording file that is checked after
        // the restart.
        LiveNodeManager.liveOutput.replaceUrl(1, "rtmp://a.rtmp.youtube.com:" + port + "/live2/retrykey");
        RecordingManager.getInstance().start3(app, listener);
        waitFor("live", () -> results.size() == 1);
        assertEquals(0, (int) results.get(0));

        // the server goes away and comes back: the engine's next write breaks (EPIPE)
        server.stop();
        // Removing the old recording means the check at the end can only pass on data from the
        // restarted stream.
        flv.delete();
        server.start();
        // A second code of 0 means the live came up again, with one finish between the two starts.
        waitFor("the restart", () -> results.size() == 2);
        assertEquals(0, (int) results.get(1));
        assertEquals(1, stops);
        assertEquals(app.getString(R.string.warn_network_retry), ShadowToast.getTextOfLatestToast());
        // Polled because nginx writes the file while streaming; tags stops at an incomplete tag,
        // so a partly written file is read without failing.
        waitFor("sound on the server again", () -> flv.exists() && RtmpServer.tags(flv).length > 2);
    }

    @Test
    public void aTimerErrorOnlyWarnsAndHoldsTheNextWarningForTenSeconds() {
        RecordingManager manager = RecordingManager.getInstance();
        manager.start3(app, listener);
        String expired = app.getString(R.string.warn_network_timer_expired);

        // This first timer error (62) shows the warning at once.
        manager.onEvent(LiveNodeManager.liveOutput, LiveStreamer.EVENT_ERROR, 0x01000002, 62);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expired, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        manager.onEvent(LiveNodeManager.liveOutput, LiveStreamer.EVENT_ERROR, 0x01000002, 62);
        // The second error falls within the ten-second hold, so after nine seconds no toast has
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Two more seconds bring the total to eleven, past the hold, so the third error warns
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        manager.onEvent(LiveNodeManager.liveOutput, LiveStreamer.EVENT_ERROR, 0x01000002, 62);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expired, ShadowToast.getTextOfLatestToast());
        // Timer errors never stopped the live.
        assertEquals(0, stops);
    }
}
