/*
 * Drives the camera app end to end under Robolectric. Each test picks a server on the launcher,
 * opens the camera screen the launcher starts, and switches it to video. It then presses the shot
 * button to go live, presses it again to stop, and checks the app's static live state and what a
 * local server received. setUp registers a back camera and the host encoders before any screen is
 * built. tearDown stops streaming and resets the shared statics (Flags.streaming, the capture
 * mode, LiveNodeManager's nodes, the launcher's instance), so each test starts from still-picture
 * mode, not live.
 */
package com.dradalia.camerafi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import service.ServiceServer;
import unnamed.Flags;
import unnamed.LiveNodeManager;
import unnamed.PhoneCameraSource;

/**
 * Going live from the camera screen that the launcher opens, on a custom RTMP server (the local nginx records what
 * the app's encoders send through the live output and the streaming engine) or RTSP server (a local ffmpeg).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = {HostEncoders.class})
public class GoLiveTest {
    // One free port per test, used by the RTMP server, by the RTMP URL typed into the launcher
    // and, in the RTSP test, by the RTSP server.
    private int port;
    private RtmpServer server;
    private RtspServer rtsp;
    private ServiceServer reports;
    // The camera screen last opened by openCamera; tearDown stops its stream only when one was
    // opened.
    private MainActivity camera;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Runs before any activity is built, so the encoders the app creates are HostEncoders at
        // 1280x720.
        HostEncoders.register(1280, 720);
        MainActivity.currentCaptureMode = 0; // the still-picture mode that the app starts in
        port = RtmpServer.freePort();
        server = new RtmpServer(port);
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null) {
            // Stopping first and idling 500 ms lets main-looper work from the stop run before the
            // screen is finished.
            camera.stopStreaming();
            idle(500);
            camera.finish();
        }
        Flags.streaming = false;
        MainActivity.currentCaptureMode = 0;
        LiveNodeManager.releaseNodes();
        ServerSelectActivity.clearInstance();
        server.stop();
        if (rtsp != null)
            rtsp.stop();
        if (reports != null)
            reports.stop();
    }

    /** The launcher with a custom RTMP server (on this test's port), then its camera mode: the screen that it starts. */
    private MainActivity openCamera(String key) {
        return openCamera(R.id.imageViewServerRtmp, "rtmp://ingest.rtmp.example:" + port + "/live/", key);
    }

    private MainActivity openCamera(int serverView, String url, String key) {
        Activity launcher = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        // Consuming the intro here leaves the camera screen as the next started activity that is
        // read after the camera-mode click.
        shadowOf(launcher).getNextStartedActivity(); // the intro over the launcher
        launcher.findViewById(serverView).performClick();
        ((EditText) launcher.findViewById(R.id.editTextServerUrl)).setText(url);
        ((EditText) launcher.findViewById(R.id.editTextStreamKey)).setText(key);
        launcher.findViewById(R.id.buttonCameraMode).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        camera = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(100);
        camera.findViewById(R.id.imageViewCaptureMode).performClick(); // still picture -> video
        return camera;
    }

    // Each pass runs the main looper's pending tasks and then sleeps 20 ms, so background threads
    // get wall-clock time too. The do-while makes even idle(0) run one pass, and idle(100) makes
    // about five.
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Hands the camera's preview callback grey frames for the given time. */
    private static void feedCamera(long millis) throws Exception {
        // Reads the private Camera held by the app's camera source through reflection; the tests
        // call this only after Flags.streaming has turned true.
        Field field = PhoneCameraSource.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera opened = (Camera) field.get(LiveNodeManager.cameraSource);
        Camera.Size size = opened.getParameters().getPreviewSize();
        // A 4:2:0 frame is width*height*3/2 bytes, so a 640x480 preview gives 460800; 128 in every
        // byte makes it flat grey.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(opened).invokePreviewCallback(frame);
            idle(30);
        }
    }

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls for up to 20 s, idling 50 ms between checks, and fails with the given label if the
        // condition is still false after that.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting: " + what);
            idle(50);
        }
    }

    @Test
    public void goLiveStreamsVideoAndAudioToTheServerAndStopEndsIt() throws Exception {
        reports = ServiceServer.start();
        server.start();
        File flv = RtmpServer.recording("camtest");
        // Deletes any earlier recording so the frame counts come only from this run.
        flv.delete();
        final MainActivity screen = openCamera("camtest");

        screen.findViewById(R.id.imageViewShot).performClick();
        waitFor("live", () -> Flags.streaming);
        assertEquals(View.VISIBLE, screen.mainLayout.recordingTimeText.getVisibility());
        feedCamera(2000);

        screen.findViewById(R.id.imageViewShot).performClick();
        idle(300);
        assertFalse(Flags.streaming);
        assertEquals(View.INVISIBLE, screen.mainLayout.recordingTimeText.getVisibility());
        assertFalse(LiveNodeManager.liveOutput.isRunning());

        int[] frames = RtmpServer.countFrames(flv);
        // frames[0] counts video and frames[1] audio; about 2 s of fed frames must yield at least
        // five of each.
        assertTrue("video frames recorded: " + frames[0], frames[0] >= 5);
        assertTrue("audio frames recorded: " + frames[1], frames[1] >= 5);
        // a custom server's live is reported under an id of its own: its start with the server, then its end
        waitFor("the reports", () -> {
            // Scans the forms in arrival order: id follows the last rtmp insert, and ended latches
            // true once an End update carries that id, so an update seen before its insert does
            // not count.
            String id = null;
            boolean ended = false;
            for (java.util.Map<String, String> form : reports.received()) {
                if (form.get("script").equals("s_live_insert.php") && "rtmp".equals(form.get("ServerName")))
                    id = form.get("Id");
                ended |= form.get("script").equals("s_live_update.php") && form.get("Id").equals(id) && "End".equals(form.get("Status"));
            }
            return ended;
        });
    }

    @Test
    public void goLiveOnRtspPublishesVideoAndAudioToTheServerAndStopEndsIt() throws Exception {
        File ts = new File("target/rtsp/camtest.ts");
        // The RTSP server takes the same test port and records what it receives to
        // target/rtsp/camtest.ts.
        rtsp = new RtspServer(port, "live/camtest", ts);
        final MainActivity screen = openCamera(R.id.imageViewServerRtsp, "rtsp://127.0.0.1:" + port + "/live/", "camtest");

        screen.findViewById(R.id.imageViewShot).performClick();
        waitFor("live", () -> Flags.streaming);
        feedCamera(2000);

        screen.findViewById(R.id.imageViewShot).performClick();
        idle(300);
        assertFalse(Flags.streaming);
        assertFalse(LiveNodeManager.liveOutput.isRunning());
        // awaitEnd waits up to 10 s for the server's session to end after the stop.
        assertTrue("the server ends with the session", rtsp.awaitEnd(10000));

        java.util.Map<String, Integer> packets = RtspServer.packets(ts);
        assertTrue("recorded: " + packets, packets.get("h264") >= 5 && packets.get("aac") >= 5);
    }

    @Test
    public void anUnreachableServerIsReportedThroughOnErrorAndGoingLiveAgainConnects() throws Exception {
        // setUp built the RTMP server, but this test starts it only later, so the first attempt to
        // go live runs while the server is not yet started.
        final MainActivity screen = openCamera("retry");

        screen.findViewById(R.id.imageViewShot).performClick();
        final String timeout = screen.getString(R.string.vlive_start_timeout);
        // The failure shows as an alert whose message is the app's start-timeout string; waitFor
        // polls until the latest dialog carries it.
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && timeout.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertFalse(Flags.streaming);
        assertFalse(LiveNodeManager.liveOutput.isRunning());

        // the server comes up and the user goes live again
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Starting the server now and pressing the shot button again checks that a failed attempt
        // does not block the next one from going live.
        server.start();
        screen.findViewById(R.id.imageViewShot).performClick();
        waitFor("live", () -> Flags.streaming);
        screen.findViewById(R.id.imageViewShot).performClick();
        idle(300);
        assertFalse(Flags.streaming);
    }
}
