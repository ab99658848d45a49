package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;

/**
 * The node of one opened USB device (CameraSdk's device table). Written with the members that the
 * media framework and the USB nodes call; the device side (formats, streaming, UVC controls
 * through the native driver) is the USB camera work's, and until then a control reads -1
 * (not available) and the device lists no formats.
 */
public class DeviceConnection extends BaseEncoder {
    private static final String TAG = "sr-usbdev";

    private final UsbDeviceManager.DeviceInfo info;
    private final ArrayList<VideoFormat> formats = new ArrayList<VideoFormat>();
    private VideoFormat activeFormat;
    private boolean paused;
    private boolean suspended;

    public DeviceConnection(CameraSdk aContext, String aName, UsbDeviceManager.DeviceInfo aInfo) throws Exception {
        super(aContext, aName, TAG);
        info = aInfo;
    }

    public UsbDevice getUsbDevice() {
        return info == null ? null : info.getDevice();
    }

    @Override
    public boolean start() {
        try {
            return super.start();
        } catch (Exception e) {
            return false;
        }
    }

    public void stop(boolean aForce) {
        stop();
    }

    public void setPaused(boolean aPaused) { paused = aPaused; }

    public void setSuspended(boolean aSuspended) { suspended = aSuspended; }

    public ArrayList<VideoFormat> getFormats() { return formats; }

    public void setFormat(int aWidth, int aHeight, int aFps, int aFourcc) {
        VideoFormat format = new VideoFormat();
        format.width = aWidth;
        format.height = aHeight;
        format.fps = aFps;
        format.fourcc = aFourcc;
        activeFormat = format;
    }

    public VideoFormat getActiveFormat() { return activeFormat; }

    public int queryFormatIndex(int[] aFormat, int aLength) { return -1; }

    public int queryFrameRateIndex(int[] aFormat, int aLength) { return -1; }

    public int getControlValue(int aControl, int aFlags) { return -1; }

    public int getControlMin(int aControl) { return -1; }

    public int getControlMax(int aControl) { return -1; }

    public int setControlValue(int aControl, int aValue) { return -1; }
}
