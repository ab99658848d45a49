/*
 * Drives USB cameras and microphones under Robolectric. Each test builds a UsbDevice from video,
 * audio or both interface sets, adds it to the shadow UsbManager, sends the attach broadcast and
 * idles the main looper so receivers run. Two tests open the camera screen through the launcher's
 * camera mode button and accept the switch dialog. They check that LiveNodeManager's static nodes,
 * node graph and source graph take the device, and give their places back on unplug. Two others
 * run a monitor of their own that opens each attached device and queues its DeviceInfo, to check
 * shared reference counts and the equality of devices rebuilt with the same name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ServerSelectActivity;
import com.dradalia.camerafi2.effect.VerticalSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * USB camera and microphone: a device added to Robolectric's UsbManager and announced by the
 * attach broadcast goes through the monitor (UsbDeviceManager) to the nodes that feed the program
 * picture and sound (the node graph and the audio mixer); with the camera screen open, its own
 * listener (UsbEventListener) takes them. The device itself is the native stand-in
 * (stubs/native/VaultUVC.c).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class UsbDeviceTest {
    /**
     * Used as the control id for the camera's range and current value and as the key of the stored
     * effect setting; the test only passes it through.
     */
    private static final int BRIGHTNESS = 0x200;
    private Application app;
    private CameraSdk sdk;
    private UsbManager usbManager;
    /**
     * Set only by startMonitor; tearDown releases it when non-null.
     */
    private UsbDeviceManager monitor;
    /**
     * Set only by openCameraScreen; non-null tells tearDown to destroy the activity and reset
     * LiveNodeManager's statics.
     */
    private ActivityController<MainActivity> screen;
    /**
     * Listener callbacks in arrival order, compared as a whole in the parceled-device test.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Blocking, so a test can wait up to a timeout for a connection to arrive.
     */
    private final BlockingQueue<UsbDeviceManager.DeviceInfo> connected = new LinkedBlockingQueue<UsbDeviceManager.DeviceInfo>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        sdk = new CameraSdk(app);
        // The camera list is loaded before any screen or monitor starts, so the first test's
        // device is checked against the app's list.
        CameraConfigLoader.loadUsbCameras(app, R.raw.usb_cameras);
    }

    @After
    public void tearDown() {
        if (monitor != null)
            monitor.release();
        if (screen != null) {
            // The activity runs down through its lifecycle first; only then are the static nodes
            // released and nulled, because they outlive the activity and the next test expects
            // them empty.
            screen.pause().stop().destroy();
            LiveNodeManager.displayNode.release();
            LiveNodeManager.displayNode = null;
            LiveNodeManager.cameraNode = null;
            LiveNodeManager.screenSourceNode = null;
            ServerSelectActivity.clearInstance();
        }
    }

    /** A monitor of the test's own, which opens each device attached. */
    private void startMonitor() {
        monitor = UsbDeviceManager.create(sdk);
        // The listener is set before start, so even the first attach reaches it.
        monitor.setListener(new UsbDeviceManager.Listener() {
            @Override
            public void onAttach(UsbDevice device) {
                events.add("attach");
                // Opening on attach is what leads to onConnect; without it no DeviceInfo reaches
                // the queue.
                monitor.openDevice(device);
            }

            @Override
            public void onConnect(UsbDevice device, UsbDeviceManager.DeviceInfo info, boolean firstConnected) {
                events.add("connect");
                connected.add(info);
            }

            @Override
            public void onDisconnect(UsbDevice device, UsbDeviceManager.DeviceInfo info) {
                events.add("disconnect");
            }

            @Override
            public void onDetach(UsbDevice device) {
                events.add("detach");
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onDeviceChanged(UsbDevice device) {
                // Recorded as error so that any device change shows up in the event list that a
                // test compares.
                events.add("error");
            }
        });
        monitor.start();
    }

    /** The camera screen as the launcher's camera mode opens it; its monitor watches this run's devices. */
    private MainActivity openCameraScreen() {
        LiveNodeManager.displayNode = null; // one left by an earlier screen watches an earlier application
        Activity launcher = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        shadowOf(launcher).getNextStartedActivity(); // the intro over the launcher
        launcher.findViewById(R.id.buttonCameraMode).performClick();
        // The screen is built from the intent the button started, so it receives whatever the
        // launcher put in that intent.
        screen = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // Runs posted work so the screen's startup has finished before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Waits for the screen's offer to switch the device in, and accepts it. */
    private static void acceptSwitch(String question) throws InterruptedException {
        // Polls for up to five seconds, idling the main looper each round, until a showing
        // AlertDialog carries exactly the question; other dialogs are skipped. If none appears in
        // time, dialog holds whatever came last, and the cast or the click fails the test.
        long end = System.currentTimeMillis() + 5000;
        Dialog dialog = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && question.equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
                break;
            Thread.sleep(20);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work that the click posted run before the caller checks the nodes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aUsbCameraPluggedIntoTheCameraScreenGoesOnTheProgramTakesItsBrightnessAndEndsWhenUnplugged() throws Exception {
        // A back-facing phone camera has to exist so the screen first starts its own camera
        // source, which the switch replaces and unplugging brings back.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity screen = openCameraScreen();
        assertTrue(LiveNodeManager.cameraSource.isStarted());
        // a camera that the app doesn't list works as a camera; it unlocks nothing, so the watermark stays
        UsbDevice device = plugIn("/dev/bus/usb/001/002", 0x046d, 0x082d, video());
        acceptSwitch(screen.getString(R.string.Would_you_like_to_switch_USB_camera_as_main_screen));
        // After the switch, the session is LiveNodeManager.cameraNode and the selected camera
        // stays id 0.
        UsbCameraSession camera = LiveNodeManager.cameraNode;
        assertSame(device, camera.getUsbDevice());
        assertEquals(0, CameraConfigLoader.getSelectedCamera().getCameraId());
        assertFalse(MainActivity.usbCameraActive);
        assertNotNull(LiveNodeManager.getWatermark());

        // its test picture, grey in the first bar (lightened by its brightness), is the program's bottom layer
        Bitmap frame = callbackSink(camera).poll(5, TimeUnit.SECONDS);
        // Only the green channel of the top-left pixel is checked, against 0xc0 (192 of 255).
        assertTrue(Color.green(frame.getPixel(0, 0)) >= 0xc0);
        assertEquals(0, LiveNodeManager.nodeGraph.indexOf(camera));
        // Output 0's stats count composed frames; composition happens off the test thread, so the
        // loop waits up to five seconds for the first frame.
        int composed = 0;
        for (long end = System.currentTimeMillis() + 5000; composed == 0 && System.currentTimeMillis() < end; )
            { Thread.sleep(20); composed = LiveNodeManager.nodeGraph.getStats(0).first; }
        assertTrue("the program is composed", composed > 0);

        // once ready, the screen gives its bars the camera's ranges and sends back and keeps its values
        VerticalSeekBar bar = screen.findViewById(R.id.Video2Layout).findViewById(R.id.verticalSeekBar1);
        // The bar counts from the device's minimum, so its max is the span: a minimum of 0 and a
        // maximum of 255 would give a bar max of 255.
        int range = camera.getControlMax(BRIGHTNESS) - camera.getControlMin(BRIGHTNESS);
        // Waits until the bar has that span and the stored setting has moved off 0xffffff; after
        // five seconds it gives up, and the later assertion reports the failure.
        for (long end = System.currentTimeMillis() + 5000; (bar.getMax() != range
                || EffectSettings.loadEffect(screen, BRIGHTNESS) == 0xffffff) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the brightness bar of its panel sets the device's control
        bar.notifyProgress(40 - camera.getControlMin(BRIGHTNESS), MotionEvent.ACTION_UP);
        long end = System.currentTimeMillis() + 5000;
        // The value is applied asynchronously, so GET_CUR is polled every 50 ms for up to five
        // seconds.
        while (camera.getControlValue(BRIGHTNESS, DeviceConnection.GET_CUR) != 40 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(40, camera.getControlValue(BRIGHTNESS, DeviceConnection.GET_CUR));

        // The detach removes the session from the graph (index -1) and stops it.
        unplug(device);
        assertNull(LiveNodeManager.cameraNode);
        assertEquals(-1, LiveNodeManager.nodeGraph.indexOf(camera));
        assertFalse(camera.isStarted());
        // the phone camera is the program's picture again
        assertEquals(0, LiveNodeManager.nodeGraph.indexOf(LiveNodeManager.cameraSource));
        assertTrue(LiveNodeManager.cameraSource.isStarted());
    }

    @Test
    public void aUsbMicrophonePluggedIntoTheCameraScreenFeedsTheMeterUntilUnplugged() throws Exception {
        MainActivity screen = openCameraScreen();
        UsbDevice device = plugIn("/dev/bus/usb/001/003", 0x0d8c, 0x0014, audio());
        acceptSwitch(screen.getString(R.string.Would_you_like_to_switch_USB_audio_as_basic_audio));
        // The USB microphone becomes screenSourceNode and takes slot 0 of the source graph.
        UsbDeviceSource mic = LiveNodeManager.screenSourceNode;
        assertSame(device, mic.getUsbDevice());
        assertSame(mic, LiveNodeManager.sourceGraph.getNodeAt(0));

        // the screen's meter shows the device's quiet signal (peak 1000 of 32767)
        for (long end = System.currentTimeMillis() + 5000;
                screen.mainLayout.audioInputProgressBar.getProgress() != 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            // Advances the main looper's clock by a second each round so that timed meter updates
            // run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(3, screen.mainLayout.audioInputProgressBar.getProgress());

        unplug(device);
        assertNull(LiveNodeManager.screenSourceNode);
        assertFalse(mic.isStarted());
        // After unplugging, the built-in mic is back at slot 0.
        assertSame(LiveNodeManager.mic, LiveNodeManager.sourceGraph.getNodeAt(0));
    }

    @Test
    public void aCameraWithAMicrophoneIsOneDeviceThatStreamsWhileEitherUsesIt() throws Exception {
        startMonitor();
        // A single device carries both interface sets.
        UsbDevice device = plugIn("/dev/bus/usb/001/004", 0x046d, 0x0825, both());
        UsbDeviceManager.DeviceInfo info = connected.poll(5, TimeUnit.SECONDS);
        // The camera uses the monitor's DeviceInfo, while the mic gets a fresh DeviceInfo over a
        // newly opened connection; a count of 2 shows both were counted on the same entry.
        UsbCameraSession camera = new UsbCameraSession(sdk, "usb_cam", info);
        UsbDeviceSource mic = new UsbDeviceSource(sdk, "usb_mic",
                new UsbDeviceManager.DeviceInfo(device, usbManager.openDevice(device)));
        BlockingQueue<Bitmap> frames = callbackSink(camera);
        camera.start();
        mic.start();
        assertEquals(2, sdk.getRefCount(info));

        camera.stop();
        mic.getStats(0);
        int read = 0;
        for (long end = System.currentTimeMillis() + 5000; read == 0 && System.currentTimeMillis() < end; )
            { Thread.sleep(20); read = mic.getStats(0).first; }
        assertTrue("the microphone goes on", read > 0);
        // Drops frames queued before the camera stopped, so the 200 ms poll only sees frames sent
        // after the stop.
        frames.clear();
        assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
        mic.stop();
        // Stopping the last user brings the count back to 0.
        assertEquals(0, sdk.getRefCount(info));
    }

    @Test
    public void theDeviceIsKnownAgainByItsNameAfterItComesBackParceled() throws Exception {
        startMonitor();
        UsbDevice device = plugIn("/dev/bus/usb/001/005", 0x05ca, 0x0366, video());
        UsbDeviceManager.DeviceInfo info = connected.poll(5, TimeUnit.SECONDS);
        // Built anew with the same name and ids, as a device coming back from a parcel would be.
        UsbDevice copy = device("/dev/bus/usb/001/005", 0x05ca, 0x0366, video());
        UsbDeviceManager.DeviceInfo again = new UsbDeviceManager.DeviceInfo(copy, usbManager.openDevice(copy));
        assertEquals(info, again);
        assertEquals(info.hashCode(), again.hashCode());
        // Equal DeviceInfo values map to one shared device object.
        assertSame(sdk.getOrCreateDevice(sdk, info),
                sdk.getOrCreateDevice(sdk, again));
        // Another bus path with the same vendor and product ids is a different device.
        assertFalse(info.equals(new UsbDeviceManager.DeviceInfo(device("/dev/bus/usb/001/006", 0x05ca, 0x0366, video()), null)));

        // the detach broadcast carries a copy of the device; the monitor still ends its connection
        shadowOf(usbManager).removeUsbDevice(device);
        // The broadcast carries the copy rather than the object that was attached, yet the monitor
        // still reports disconnect before detach.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, copy));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[attach, connect, disconnect, detach]", events.toString());
    }

    @Test
    public void theUnlicensedControllerRefusesToStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraController controller = new CameraController();
        // With the key AAAA-BBBB, start2 returns false and posts an error dialog instead of
        // starting.
        assertFalse(controller.start2(activity, new ImageView(activity), "Camera", "Camera", "AAAA-BBBB", false));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("error - invalid license key: decrypt", shadowOf(dialog).getMessage().toString());
        // A refused start leaves the static usbManager unset and selects no device.
        assertNull(CameraController.usbManager);
        assertNull(controller.getCurrentDevice());
    }

    //------------------------------------------------------------------------
    private UsbDevice plugIn(String name, int vendorId, int productId, UsbInterface[] interfaces) {
        UsbDevice device = device(name, vendorId, productId, interfaces);
        // true grants permission, so the device can be opened without a prompt.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Idling delivers the broadcast to its receivers before the device is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    private void unplug(UsbDevice device) {
        // The device is removed before the broadcast, so receivers no longer find it listed.
        shadowOf(usbManager).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UsbDevice device(String name, int vendorId, int productId, UsbInterface[] interfaces) {
        // All devices share one configuration holding the given interfaces; name, vendor id,
        // product id and interfaces are the only parts that vary between calls.
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 250);
        configuration.setInterfaces(interfaces);
        return new UsbDevice.Builder(name, vendorId, productId, 0xef, 2, 1, "Maker", null, "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    private static UsbInterface[] video() {
        // Video takes interface numbers 0 and 1 and audio takes 2 and 3, so both() combines them
        // without repeating a number.
        return new UsbInterface[] {new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VIDEO, 1, 0),
                new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_VIDEO, 2, 0)};
    }

    private static UsbInterface[] audio() {
        return new UsbInterface[] {new UsbInterface(2, 0, null, UsbConstants.USB_CLASS_AUDIO, 1, 0),
                new UsbInterface(3, 1, null, UsbConstants.USB_CLASS_AUDIO, 2, 0)};
    }

    private static UsbInterface[] both() {
        UsbInterface[] video = video();
        UsbInterface[] audio = audio();
        return new UsbInterface[] {video[0], video[1], audio[0], audio[1]};
    }

    /**
     * Starts a sink that queues each frame it is sent, cast to Bitmap, and then links the source
     * to it; the cast fails if the source sends anything other than a Bitmap.
     */
    private BlockingQueue<Bitmap> callbackSink(BaseEncoder source) throws Exception {
        final BlockingQueue<Bitmap> frames = new LinkedBlockingQueue<Bitmap>();
        UsbEvent sink = new UsbEvent(sdk, "callback_cam");
        sink.setListener(new UsbEvent.Listener() {
            @Override
            public void onFrame(Object frame, int size, CaptureParams params, Object sender) {
                frames.add((Bitmap) frame);
            }
        });
        sink.start();
        BaseEncoder.link(source, sink);
        return frames;
    }
}
