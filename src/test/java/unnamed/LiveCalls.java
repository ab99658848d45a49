package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.dradalia.camerafi2.HostEncoders;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ServerSelectActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: opens the camera screen as the app does (the launcher, a server, camera mode), runs the main looper
 * until a condition holds (the tasks work on threads of their own and answer on the main thread), and records what
 * the YouTube and Facebook tasks report to a caller of their own.
 */
class LiveCalls implements YouTubeAsyncTask.Callback, FacebookGraphTask.TaskCallback {

    interface Condition {
        boolean holds() throws Exception;
    }

    final List<String> reports = new ArrayList<String>();
    DataModel data;
    int code;
    String message;

    /** The phone's back camera and encoders, then the launcher with the server's button and camera mode. */
    static MainActivity openCamera(int serverView) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        return openCamera(openLauncher(serverView));
    }

    /** The phone's encoders, then the launcher with the server's button pressed. */
    static Activity openLauncher(int serverView) {
        // the phone's H.264 encoder as its codec list describes it (High profile, level 4.1: up to 1080p), first
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("video.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        HostEncoders.register(1280, 720);
        ReflectionHelpers.setStaticField(MainUiActivity.class, "facebookDialog", null); // an earlier screen's
        Activity launcher = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        shadowOf(launcher).getNextStartedActivity(); // the intro over the launcher
        launcher.findViewById(serverView).performClick();
        return launcher;
    }

    /** The launcher's camera mode: the camera screen, in video mode. */
    static MainActivity openCamera(Activity launcher) {
        launcher.findViewById(R.id.buttonCameraMode).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity camera = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (MainActivity.currentCaptureMode == 0) {
            camera.findViewById(R.id.imageViewCaptureMode).performClick(); // still picture -> video
        }
        return camera;
    }

    /** A USB camera plugged into the camera screen, and its offer to switch it in accepted. */
    static UsbDevice plugInUsbCamera(final MainActivity camera) throws Exception {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 250);
        configuration.setInterfaces(new UsbInterface[] {new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VIDEO, 1, 0),
                new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_VIDEO, 2, 0)});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0xef, 2, 1, "Maker", null, "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usb = (UsbManager) camera.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        camera.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        awaitAlert(camera.getString(R.string.Would_you_like_to_switch_USB_camera_as_main_screen))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Condition() {
            @Override
            public boolean holds() {
                return LiveNodeManager.cameraNode != null && LiveNodeManager.cameraNode.isStarted();
            }
        });
        return device;
    }

    /** Waits for an alert with this message to show. */
    static AlertDialog awaitAlert(final String message) throws Exception {
        await(new Condition() {
            @Override
            public boolean holds() {
                AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
            }
        });
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                fail("timed out; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ", alert: "
                        + (alert == null ? null : shadowOf(alert).getMessage()));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for a dialog of the type to show (others, such as the guide, may show over it), and returns it. */
    static <T extends Dialog> T awaitDialog(final Class<T> type) throws Exception {
        final List<T> found = new ArrayList<T>();
        await(new Condition() {
            @Override
            public boolean holds() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (type.isInstance(dialog) && dialog.isShowing()) {
                        found.add(type.cast(dialog));
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get(0);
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
    }
}
