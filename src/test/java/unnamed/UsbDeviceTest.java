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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.ImageView;

import com.dradalia.camerafi2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * USB camera and microphone: a device added to Robolectric's UsbManager and announced by the
 * attach broadcast goes through the monitor (UsbDeviceManager) to the nodes that feed the program
 * picture and sound (the node graph and the audio mixer); the device itself is the native
 * stand-in (stubs/native/VaultUVC.c).
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDeviceTest {
    private static final int BRIGHTNESS = 0x200;
    private Application app;
    private CameraSdk sdk;
    private NodeGraph nodeGraph;
    private AudioMixer sourceGraph;
    private UsbManager usbManager;
    private UsbDeviceManager monitor;
    private final List<String> events = new ArrayList<String>();
    private final BlockingQueue<UsbDeviceManager.DeviceInfo> connected = new LinkedBlockingQueue<UsbDeviceManager.DeviceInfo>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        sdk = new CameraSdk(app);
        nodeGraph = new NodeGraph(sdk, "mixer");
        sourceGraph = new AudioMixer(sdk, "audio_mixer");
        CameraConfigLoader.loadUsbCameras(app, R.raw.usb_cameras);
        monitor = UsbDeviceManager.create(sdk);
        monitor.setListener(new UsbDeviceManager.Listener() {
            @Override
            public void onAttach(UsbDevice device) {
                events.add("attach");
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
                events.add("error");
            }
        });
        monitor.start();
    }

    @After
    public void tearDown() {
        monitor.release();
        nodeGraph.release();
        sourceGraph.release();
    }

    @Test
    public void aUsbCameraFeedsTheProgramTakesItsControlsAndEndsWhenUnplugged() throws Exception {
        UsbDevice device = plugIn("/dev/bus/usb/001/002", 0x046d, 0x082d, video());
        UsbDeviceManager.DeviceInfo info = connected.poll(5, TimeUnit.SECONDS);
        assertNotNull(info);
        assertTrue(monitor.isVideoDevice(device));
        assertFalse(monitor.isAudioDevice(device, info));

        // the camera is known by its ids and descriptors, as UsbEventListener asks
        StringTriple cameraInfo = new StringTriple();
        cameraInfo.setVendorId(String.format("%04x", device.getVendorId()));
        cameraInfo.setProductId(String.format("%04x", device.getProductId()));
        cameraInfo.setDescriptorHash(String.format("%x", CameraConfigLoader.toHexString(info.getConnection().getRawDescriptors()).hashCode()));
        CameraConfigLoader.selectCameraByInfo(cameraInfo);
        assertEquals(1, CameraConfigLoader.getSelectedCamera().getCameraId());
        assertEquals("HD Pro Webcam C920", UsbCameraInfo.modelName);

        UsbCameraSession camera = new UsbCameraSession(sdk, "usb_cam", info);
        camera.setFormat(1280, 720, 30, VideoFormat.FORMAT_MJPEG);
        assertEquals(720, camera.getActiveFormat().height);
        BlockingQueue<Bitmap> frames = callbackSink(camera);

        // switched in as the main screen
        camera.start();
        BaseEncoder.link(camera, nodeGraph);
        nodeGraph.setZOrder(camera, 0);
        Bitmap frame = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull(frame);
        assertEquals(1280, frame.getWidth());
        assertEquals(0xc0, Color.green(frame.getPixel(0, 0)));
        nodeGraph.getStats(0);
        Thread.sleep(300);
        assertTrue("the program is composed", nodeGraph.getStats(0).first > 0);

        // the settings panel's brightness request reaches the device, which lightens its picture
        assertTrue(camera.sendControlRequest(new int[] {0x21, 0x01, BRIGHTNESS, 0, 40, 0}, 2) >= 0);
        awaitGreen(frames, 0xe8);
        assertEquals(40, camera.getControlValue(BRIGHTNESS, DeviceConnection.GET_CUR));
        assertEquals(-64, camera.getControlMin(BRIGHTNESS));
        assertTrue(camera.sendControlRequest(new int[] {0x21, 0x01, BRIGHTNESS, 0, 100, 0}, 2) < 0);

        unplug(device);
        assertEquals("[attach, connect, disconnect, detach]", events.toString());
        camera.stop();
        BaseEncoder.unlink(camera, nodeGraph);
        frames.clear();
        assertNull(frames.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(0, sdk.getRefCount(info));
    }

    @Test
    public void aUsbMicrophoneFeedsTheMixerAndTheVolumeMeter() throws Exception {
        UsbDevice device = plugIn("/dev/bus/usb/001/003", 0x0d8c, 0x0014, audio());
        UsbDeviceManager.DeviceInfo info = connected.poll(5, TimeUnit.SECONDS);
        assertTrue(monitor.isAudioDevice(device, info));
        assertFalse(monitor.isVideoDevice(device));

        UsbDeviceSource mic = new UsbDeviceSource(sdk, "usb_mic", info);
        final BlockingQueue<Object[]> mixed = new LinkedBlockingQueue<Object[]>();
        UsbEvent sink = new UsbEvent(sdk, "mixed");
        sink.setListener(new UsbEvent.Listener() {
            @Override
            public void onFrame(Object frame, int size, CaptureParams params, Object sender) {
                mixed.add(new Object[] {frame, params});
            }
        });
        sink.start();
        BaseEncoder.link(sourceGraph, sink);

        // switched in as the basic audio
        mic.start();
        BaseEncoder.link(mic, sourceGraph);
        sourceGraph.setZOrder(mic, 0);
        Object[] sound = mixed.poll(5, TimeUnit.SECONDS);
        assertNotNull(sound);
        assertEquals(44100, ((CaptureParams) sound[1]).getInputHeight());
        byte[] pcm = (byte[]) sound[0];
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2)
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        assertEquals(1000, peak, 30);
        DeviceSourceBase meter = (DeviceSourceBase) sourceGraph.getNodeAt(0);
        assertSame(mic, meter);
        assertEquals(3, (int) meter.getStats(0).first);

        unplug(device);
        mic.stop();
        BaseEncoder.unlink(mic, sourceGraph);
        assertEquals(0, sdk.getRefCount(info));
    }

    @Test
    public void aCameraWithAMicrophoneIsOneDeviceThatStreamsWhileEitherUsesIt() throws Exception {
        UsbDevice device = plugIn("/dev/bus/usb/001/004", 0x046d, 0x0825, both());
        UsbDeviceManager.DeviceInfo info = connected.poll(5, TimeUnit.SECONDS);
        UsbCameraSession camera = new UsbCameraSession(sdk, "usb_cam", info);
        UsbDeviceSource mic = new UsbDeviceSource(sdk, "usb_mic",
                new UsbDeviceManager.DeviceInfo(device, usbManager.openDevice(device)));
        BlockingQueue<Bitmap> frames = callbackSink(camera);
        camera.start();
        mic.start();
        assertEquals(2, sdk.getRefCount(info));

        camera.stop();
        mic.getStats(0);
        Thread.sleep(200);
        assertTrue("the microphone goes on", mic.getStats(0).first > 0);
        frames.clear();
        assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
        mic.stop();
        assertEquals(0, sdk.getRefCount(info));
    }

    @Test
    public void theCameraTableChoosesByVendorProductAndDescriptorHash() {
        CameraConfigLoader.loadPixelScales(app, R.raw.pixel_scales);
        CameraConfigLoader.loadZoomNames(app, R.raw.zoom_names);
        StringTriple lifeCam = new StringTriple();
        lifeCam.setVendorId("045e");
        lifeCam.setProductId("0779");
        lifeCam.setDescriptorHash("0");
        CameraConfigLoader.selectCameraByInfo(lifeCam);
        UsbCameraInfo camera = CameraConfigLoader.getInstance();
        assertEquals(4, camera.getCameraId());
        assertEquals(1.5f, CameraConfigLoader.getPixelScale(4, 1, 1280), 0);
        assertEquals(1.0f, CameraConfigLoader.getPixelScale(4, 1, 800), 0);
        assertEquals("2x", CameraConfigLoader.getZoomName(4, 2));

        // another unit of the model with other descriptors is not that camera, and the choice is kept
        lifeCam.setDescriptorHash("1f2e");
        CameraConfigLoader.selectCameraByInfo(lifeCam);
        assertEquals(0, CameraConfigLoader.getSelectedCamera().getCameraId());
        assertEquals(0, CameraConfigLoader.getIntPref("CAMERA_ID", -1));
        assertEquals("", CameraConfigLoader.findCamera("0779", "045e", "1f2e").getEffectDefaults());
    }

    @Test
    public void theDeviceIsKnownAgainByItsNameAfterItComesBackParceled() throws Exception {
        UsbDevice device = plugIn("/dev/bus/usb/001/005", 0x05ca, 0x0366, video());
        UsbDeviceManager.DeviceInfo info = connected.poll(5, TimeUnit.SECONDS);
        UsbDevice copy = device("/dev/bus/usb/001/005", 0x05ca, 0x0366, video());
        UsbDeviceManager.DeviceInfo again = new UsbDeviceManager.DeviceInfo(copy, usbManager.openDevice(copy));
        assertEquals(info, again);
        assertEquals(info.hashCode(), again.hashCode());
        assertSame(sdk.getOrCreateDevice(sdk, info),
                sdk.getOrCreateDevice(sdk, again));
        assertFalse(info.equals(new UsbDeviceManager.DeviceInfo(device("/dev/bus/usb/001/006", 0x05ca, 0x0366, video()), null)));

        // the detach broadcast carries a copy of the device; the monitor still ends its connection
        shadowOf(usbManager).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, copy));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[attach, connect, disconnect, detach]", events.toString());
    }

    @Test
    public void theUnlicensedControllerRefusesToStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraController controller = new CameraController();
        assertFalse(controller.start2(activity, new ImageView(activity), "Camera", "Camera", "AAAA-BBBB", false));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("error - invalid license key: decrypt", shadowOf(dialog).getMessage().toString());
        assertNull(CameraController.usbManager);
        assertNull(controller.getCurrentDevice());
    }

    //------------------------------------------------------------------------
    private UsbDevice plugIn(String name, int vendorId, int productId, UsbInterface[] interfaces) {
        UsbDevice device = device(name, vendorId, productId, interfaces);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    private void unplug(UsbDevice device) {
        shadowOf(usbManager).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UsbDevice device(String name, int vendorId, int productId, UsbInterface[] interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 250);
        configuration.setInterfaces(interfaces);
        return new UsbDevice.Builder(name, vendorId, productId, 0xef, 2, 1, "Maker", null, "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    private static UsbInterface[] video() {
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

    /** Waits for the picture's first bar, grey, to take the given level (its green, whatever the byte order). */
    private static void awaitGreen(BlockingQueue<Bitmap> frames, int level) throws InterruptedException {
        int green = 0;
        long end = System.currentTimeMillis() + 5000;
        while (green != level && System.currentTimeMillis() < end) {
            Bitmap frame = frames.poll(100, TimeUnit.MILLISECONDS);
            if (frame != null)
                green = Color.green(frame.getPixel(0, 0));
        }
        assertEquals(level, green);
    }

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
