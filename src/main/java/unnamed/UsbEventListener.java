/*
 * Reacts to USB device events by creating and tearing down the shared USB camera and USB audio
 * nodes held in LiveNodeManager. It also keeps the activity's drawers and camera settings in step.
 * onAttach opens the device on the display node. onConnect works on a new thread and checks the
 * camera and audio roles independently, so one device can fill both. onDetach and onDisconnect
 * undo each role whose stored node holds the same UsbDevice object. The connect thread and both
 * removal callbacks synchronize on this listener, so setup and teardown of the shared nodes do not
 * interleave.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.layout.VideoTwoLayout;

public class UsbEventListener implements UsbDeviceManager.Listener {

    MainActivity activity;

    public UsbEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onAttach(UsbDevice d) {
        Log.d("bmw", "onAttach S->");


        try {
            // A failure to open the device is printed and otherwise ignored.
            LiveNodeManager.displayNode.openDevice(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("bmw", "onAttach <-E");
    }

    @Override
    public void onConnect(final UsbDevice d, final UsbDeviceManager.DeviceInfo info, boolean hasPermission) {
        // The work runs on a new thread, so this callback returns at once; d and info are captured
        // for it.
        Thread t = new Thread(new Runnable() {
            public void run() {
                String hexEp = "";
                String hexPacket = "";
                String hid = "";
                // This UI action runs before the lock is taken, so it is not serialized with
                // removal.
                if (activity.isRunning()) {
                    activity.runActionOnUi(1, true);
                }
                synchronized (UsbEventListener.this) {
                try {
                    // A camera node is created only when none exists, so another video device is
                    // ignored while one is active.
                    if (LiveNodeManager.cameraNode == null) {

                        if (LiveNodeManager.displayNode.isVideoDevice(d)) {

                            // Vendor and product ids become four-digit lowercase hex, e.g. vendor
                            // id 1133 gives "046d". The descriptor hash is the hex form of the
                            // hashCode of the descriptors' hex string. Together these three values
                            // select the camera configuration.
                            hexEp = String.format("%04x", d.getVendorId());

                            hexPacket = String.format("%04x", d.getProductId());

                            byte[] rawDescription = info.getConnection().getRawDescriptors();

                            hid = String.format("%x", CameraConfigLoader.toHexString(rawDescription).hashCode());

                            AppUtils.cameraInfo = new StringTriple();
                            AppUtils.cameraInfo.setVendorId(hexEp);
                            AppUtils.cameraInfo.setProductId(hexPacket);
                            AppUtils.cameraInfo.setDescriptorHash(hid);
                            CameraConfigLoader.selectCameraByInfo(AppUtils.cameraInfo);

                            // The camera counts as active only when the selected configuration has
                            // a camera id above 0.
                            MainActivity.usbCameraActive = CameraConfigLoader.getSelectedCamera().getCameraId() > 0;
                            activity.reloadCamera();


                            AudioLabels.usbDeviceName = UsbDeviceManager.getDeviceName(d);


                            // The node is published in LiveNodeManager, made active in the main
                            // graph and given the screen size as its format before its event
                            // listener is attached.
                            LiveNodeManager.cameraNode = new UsbCameraSession(LiveNodeManager.nodeContext, "usb_cam", info);

                            LiveNodeManager.nodeGraph.setActive(LiveNodeManager.cameraNode, true, NodeGraph.MAIN);

                            LiveNodeManager.cameraNode.setFormat(DisplayConstants.screenWidth, DisplayConstants.screenHeight, 30, 256);


                            LiveNodeManager.cameraNode.setEventListener(new NodeEventListener() {
                                @Override
                                public void onEvent(BaseEncoder base, int id, Object... param) {
                                    String hexEp;
                                    String hexPacket;
                                    String hid;
                                    byte[] rawDescription;
                                    Logger.logDebug(Logger.getMethodName2());
                                    int cameraId = 0;
                                    // Only event id 1 from a UsbCameraSession is handled. It
                                    // parses the raw descriptors for EffectSettings, reinitialises
                                    // the effects, stops the bottom drawer's second video and
                                    // recomputes usbCameraActive from the selected camera id.
                                    // Other ids are only logged.
                                    if (base instanceof UsbCameraSession) {
                                        switch (id) {
                                            // the USB camera is ready to capture images
                                            case 1:
                                                Logger.logDebugFormat(Logger.getMethodName2(), "case VSourceVideoUsbCam.EVENT_IMAGE_CAPTURE_READY");
                                                hexEp = String.format("%04x", d.getVendorId());

                                                hexPacket = String.format("%04x", d.getProductId());

                                                rawDescription = info.getConnection().getRawDescriptors();

                                                hid = String.format("%x", CameraConfigLoader.toHexString(rawDescription).hashCode());
                                                EffectSettings.parseWIndex(rawDescription);

                                                EffectSettings.initEffects(false);
                                                activity.mainLayout.getDrawerBottom().stopVideo2();

                                                cameraId = CameraConfigLoader.getSelectedCamera().getCameraId();

                                                MainActivity.usbCameraActive = cameraId > 0;

                                                Logger.logDebugFormat(Logger.getMethodName2(), "cameraId:%d", cameraId);

                                                break;
                                        }
                                    }
                                    Logger.logError(Logger.getMethodName2());
                                }
                            });


                            // Both branches add the video entry and ask whether to switch to the
                            // USB camera. Dual-screen mode also sets isPipActive, and the two
                            // branches differ only in call order.
                            if (AppConfig.dualScreen) {
                                activity.mainLayout.getDrawerLeft().postAddVideo();
                                VideoTwoLayout.isPipActive = true;
                                activity.showRetryMessage(activity.getString(R.string.Would_you_like_to_switch_USB_camera_as_main_screen));
                            } else {
                                activity.showRetryMessage(activity.getString(R.string.Would_you_like_to_switch_USB_camera_as_main_screen));
                                activity.mainLayout.getDrawerLeft().postAddVideo();
                            }
                        }
                    }

                    // Audio is checked separately, so the same device can also become the USB
                    // audio source if none exists yet.
                    if (LiveNodeManager.screenSourceNode == null) {

                        if (LiveNodeManager.displayNode.isAudioDevice(d, info)) {
                            LiveNodeManager.screenSourceNode = new UsbDeviceSource(LiveNodeManager.nodeContext, "usb_mic", info);

                            // When the AppUtils device flag is set, postMoveVideoToAudio is posted
                            // with no prompt. Otherwise an audio entry is added and the user is
                            // asked about switching audio.
                            if (AppUtils.isLgDevice) {
                                activity.mainLayout.getDrawerLeft().postMoveVideoToAudio();
                            } else {
                                activity.mainLayout.getDrawerLeft().postAddAudio();
                                activity.showRetryMessage(activity.getString(R.string.Would_you_like_to_switch_USB_audio_as_basic_audio));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure during setup is printed and logged; nodes already stored in
                    // LiveNodeManager stay in place.
                    e.printStackTrace();
                    Log.d("bmw", "onConnect err: " + e.getMessage());
                }
                }
            }

        });
        t.start();

    }


    /**
     * Comparing the UsbDevice by identity decides which roles this device held. For the camera
     * role, it clears the device name, unlinks the camera, removes its video entry, clears
     * cameraNode and resets the session. For the audio role, it either posts postMoveAudioToVideo
     * or removes the audio entry and restores the default audio.
     */
    @Override
    public void onDetach(UsbDevice d) {
        synchronized (this) {

            if (LiveNodeManager.cameraNode != null && LiveNodeManager.cameraNode.getUsbDevice() == d) {
                AudioLabels.usbDeviceName = "";

                activity.unlinkExtCam();
                activity.mainLayout.getDrawerLeft().postRemoveVideo();
                LiveNodeManager.cameraNode = null;


                resetAfterRemoval();

            }

            if (LiveNodeManager.screenSourceNode != null && LiveNodeManager.screenSourceNode.getUsbDevice() == d) {

                if (AppUtils.isLgDevice) {
                    activity.mainLayout.getDrawerLeft().postMoveAudioToVideo();
                } else {
                    activity.mainLayout.getDrawerLeft().postRemoveAudio();
                    activity.restoreDefaultAudio(true);
                }
            }

        }
    }


    @Override
    public void onDeviceChanged(final UsbDevice d) {


    }


    /**
     * Performs the same teardown as onDetach. For the camera role, it also restarts the bottom
     * drawer's second video, clears usbCameraActive and reloads the camera settings.
     */
    @Override
    public void onDisconnect(UsbDevice device, UsbDeviceManager.DeviceInfo deviceInfo) {
        synchronized (this) {

            if (LiveNodeManager.cameraNode != null && LiveNodeManager.cameraNode.getUsbDevice() == device) {
                AudioLabels.usbDeviceName = "";

                activity.unlinkExtCam();
                activity.mainLayout.getDrawerLeft().postRemoveVideo();
                LiveNodeManager.cameraNode = null;

                resetAfterRemoval();
                activity.mainLayout.getDrawerBottom().startVideo2();
                MainActivity.usbCameraActive = false;
                activity.reloadCamera();

            }


            if (LiveNodeManager.screenSourceNode != null && LiveNodeManager.screenSourceNode.getUsbDevice() == device) {

                if (AppUtils.isLgDevice) {
                    activity.mainLayout.getDrawerLeft().postMoveAudioToVideo();
                } else {
                    activity.mainLayout.getDrawerLeft().postRemoveAudio();
                    activity.restoreDefaultAudio(true);
                }


            }

        }

    }

    /**
     * Shared by both removal paths: it resets the bottom drawer's video layouts before any message
     * or session change.
     */
    private void resetAfterRemoval() {
        activity.mainLayout.getDrawerBottom().resetVideoLayouts();
        // The removal is reported only while a broadcast is running.
        if (Flags.streaming) {
            activity.showDialogMessage(activity.getString(R.string.Device_has_been_removed_during_the_broadcast));
        }
        // The UI action and the end of the session happen only while the activity is running.
        if (activity.isRunning()) {

            activity.runActionOnUi(0, true);


            activity.finishSession();

        }
    }

}
