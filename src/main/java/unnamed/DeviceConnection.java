package unnamed;

import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.dradalia.camerafi.vl;
import com.dradalia.camerafinative.IFrameCallback;
import com.dradalia.camerafinative.ISampleCallback;
import com.dradalia.camerafinative.NativeCamera;
import com.dradalia.camerafinative.USBDeviceInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The node of one opened USB device (CameraSdk's device table), driven through the native UVC/UAC
 * driver (NativeCamera). It lists the device's video formats, streams the chosen one to its camera
 * children as Bitmaps and the device's sound to its audio children (DeviceSourceBase) as 16-bit
 * PCM byte[], and passes UVC class control requests {bmRequestType, bRequest, wValue, wIndex,
 * data...} to the device. Its first picture after each start posts EVENT_CAPTURE_READY.
 */
public class DeviceConnection extends BaseEncoder {
    private static final String TAG = "sr-usbdev";
    public static final int EVENT_CAPTURE_READY = 1;

    /** UVC request codes */
    public static final int SET_CUR = 0x01;
    public static final int GET_CUR = 0x81;
    public static final int GET_MIN = 0x82;
    public static final int GET_MAX = 0x83;
    public static final int GET_INFO = 0x86;

    private final UsbDeviceManager.DeviceInfo info;
    private final NativeCamera camera;
    private final boolean hasVideo;
    private final boolean hasAudio;
    private final ArrayList<VideoFormat> formats = new ArrayList<VideoFormat>();
    private VideoFormat activeFormat;
    private boolean paused;
    private boolean suspended;
    private ByteBuffer frameBuffer;
    private ByteBuffer sampleBuffer;
    private volatile boolean firstFrame;

    public DeviceConnection(CameraSdk aContext, String aName, UsbDeviceManager.DeviceInfo aInfo) throws Exception {
        super(aContext, aName, TAG);
        info = aInfo;
        UsbDevice device = aInfo.getDevice();
        UsbDeviceConnection connection = aInfo.getConnection();
        byte[] descriptors = connection.getRawDescriptors();
        USBDeviceInfo devInfo = new USBDeviceInfo();
        devInfo.setVid(device.getVendorId());
        devInfo.setPid(device.getProductId());
        devInfo.setFd(connection.getFileDescriptor());
        devInfo.setDevPath(device.getDeviceName());
        devInfo.setUsbRawDescriptor(descriptors == null ? new byte[0] : descriptors);

        camera = new NativeCamera(aContext.getContext());
        if (camera.open(devInfo) != 0) {
            camera.destroy();
            throw new IOException("error - device open failure: " + device.getDeviceName());
        }
        hasVideo = UsbDeviceManager.hasInterface(device, UsbConstants.USB_CLASS_VIDEO, 2);
        hasAudio = UsbDeviceManager.hasInterface(device, UsbConstants.USB_CLASS_AUDIO, 2);

        int[] list = new int[4 * 64];
        int count = hasVideo ? camera.GetUVCDevInfo(list) : 0;
        for (int i = 0; i < count; i++) {
            VideoFormat format = new VideoFormat();
            format.fourcc = list[4 * i];
            format.width = list[4 * i + 1];
            format.height = list[4 * i + 2];
            format.fps = list[4 * i + 3];
            formats.add(format);
        }
        Collections.sort(formats, new PriorityComparator(this));
        if (hasAudio)
            chooseSampleRate();

        connectionCallback = new ConnectionCallback() {
            @Override
            public boolean onOpen() {
                if (activeFormat == null && !formats.isEmpty())
                    activeFormat = formats.get(0);
                if (activeFormat != null) {
                    camera.SetResolution(activeFormat.width, activeFormat.height, activeFormat.fps, activeFormat.fourcc);
                    camera.setFrameCallback(frameCallback, 0);
                }
                if (hasAudio)
                    camera.setSampleCallback(sampleCallback);
                firstFrame = true;
                return camera.startPreview() == 0;
            }

            @Override
            public boolean onClose() {
                camera.stopPreview();
                return true;
            }

            @Override
            public boolean onStart() { return true; }

            @Override
            public boolean onStop() { return true; }

            // the device takes no source
            @Override
            public boolean onAttach(Object source, Object sink) { return source == null; }

            @Override
            public void onDetach(Object source, Object sink) { }

            @Override
            public boolean onFrame(Object data, int size, Object params, Object sender) { return false; }
        };
    }

    /** The sound goes on at 44.1 kHz, as the phone's microphone gives it, when the device has that rate. */
    private void chooseSampleRate() {
        int[] rates = new int[16];
        int count = camera.GetAudioSamplerateList(rates);
        for (int i = 0; i < count; i++) {
            if (rates[i] == 44100)
                camera.SetAudioSamplerate(i);
        }
    }

    public UsbDevice getUsbDevice() {
        return info == null ? null : info.getDevice();
    }

    @Override
    public boolean start() {
        try {
            return super.start();
        } catch (Exception e) {
            vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
            return false;
        }
    }

    public void stop(boolean aForce) {
        stop();
    }

    @Override
    public void release() {
        super.release();
        camera.destroy();
    }

    public void setPaused(boolean aPaused) { paused = aPaused; }

    public void setSuspended(boolean aSuspended) { suspended = aSuspended; }

    public ArrayList<VideoFormat> getFormats() { return formats; }

    /**
     * Chooses the device's format nearest to the one asked for: the same size if the device has it
     * (else the nearest in area), the same kind, and the highest rate up to the one asked for. It
     * applies from the next start.
     */
    public void setFormat(int aWidth, int aHeight, int aFps, int aFourcc) {
        VideoFormat best = null;
        for (VideoFormat format : formats) {
            if (best == null || score(format, aWidth, aHeight, aFps, aFourcc) < score(best, aWidth, aHeight, aFps, aFourcc))
                best = format;
        }
        activeFormat = best;
    }

    private static long score(VideoFormat format, int width, int height, int fps, int fourcc) {
        long area = Math.abs((long) format.width * format.height - (long) width * height);
        return area * 1000000 + (format.fourcc == fourcc ? 0 : 100000) + (format.fps <= fps ? fps - format.fps : 10000 + format.fps);
    }

    public VideoFormat getActiveFormat() { return activeFormat; }

    /** The index in sizeList, {width, height} pairs, of the first size that the device has at the rate, or -1. */
    public int queryFormatIndex(int[] sizeList, int fps) {
        for (int i = 0; i + 1 < sizeList.length; i += 2) {
            for (VideoFormat format : formats) {
                if (format.width == sizeList[i] && format.height == sizeList[i + 1] && format.fps == fps)
                    return i / 2;
            }
        }
        return -1;
    }

    /** The index in fpsList of the highest rate up to maxFps that the device has at the active size, or -1. */
    public int queryFrameRateIndex(int[] fpsList, int maxFps) {
        int index = -1;
        for (int i = 0; i < fpsList.length; i++) {
            for (VideoFormat format : formats) {
                if (activeFormat != null && format.width == activeFormat.width && format.height == activeFormat.height
                        && format.fps == fpsList[i] && fpsList[i] <= maxFps && (index < 0 || fpsList[i] > fpsList[index]))
                    index = i;
            }
        }
        return index;
    }

    /**
     * Sends a UVC class control request {bmRequestType, bRequest, wValue, wIndex, data...} of
     * length data bytes. A GET request's answer replaces the request's first entries. Returns the
     * number of bytes moved, or a negative value when the device refuses.
     */
    public int sendControlRequest(int[] request, int length) {
        if ((request[0] & 0x80) != 0)
            return camera.recvExtensionMsg(request, length);
        return camera.sendExtensionMsg(request, length);
    }

    /** A processing unit control's value, minimum, maximum or capabilities, by request code (GET_CUR...). */
    public int getControlValue(int aControl, int aRequest) {
        int[] request = {0xa1, aRequest, aControl, 0, 0, 0, 0, 0};
        int length = sendControlRequest(request, 4);
        if (length <= 0)
            return 0;
        int value = request[0] | (length > 1 ? request[1] << 8 : 0);
        return length > 1 ? (short) value : value;
    }

    public int getControlMin(int aControl) { return getControlValue(aControl, GET_MIN); }

    public int getControlMax(int aControl) { return getControlValue(aControl, GET_MAX); }

    public int setControlValue(int aControl, int aValue) {
        return sendControlRequest(new int[] {0x21, SET_CUR, aControl, 0, aValue & 0xff, (aValue >> 8) & 0xff}, 2);
    }

    private void deliverTo(boolean audio, Object data, int size, CaptureParams params) {
        for (BaseEncoder child : new ArrayList<BaseEncoder>(children)) {
            if ((child instanceof DeviceSourceBase) == audio && child.connectionCallback != null)
                child.connectionCallback.onFrame(data, size, params, this);
        }
    }

    private final IFrameCallback frameCallback = new IFrameCallback() {
        @Override
        public ByteBuffer onPrepareFrameBuffer(int size, int originalSize, int width, int height) {
            if (frameBuffer == null || frameBuffer.capacity() < size)
                frameBuffer = ByteBuffer.allocateDirect(size);
            frameBuffer.clear();
            return frameBuffer;
        }

        @Override
        public void onFrame(int size, int originalSize, int width, int height, long index) {
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frameBuffer.position(0).limit(width * height * 4);
            picture.copyPixelsFromBuffer(frameBuffer);
            VideoFormat format = activeFormat;
            CaptureParams params = newCaptureParams();
            params.setOutputWidth(width);
            params.setOutputHeight(height);
            params.setOutputColorFormat(format == null ? 0 : format.fourcc);
            params.setOutputFrameCount(format == null ? 0 : format.fps);
            params.setTimestamp(System.nanoTime() / 1000L);
            deliverTo(false, picture, originalSize, params);
            if (firstFrame) {
                firstFrame = false;
                notifyEvent(EVENT_CAPTURE_READY, new Object[0]);
            }
        }

        @Override
        public void onDestoryFrameBuffer() {
            frameBuffer = null;
        }
    };

    private final ISampleCallback sampleCallback = new ISampleCallback() {
        @Override
        public ByteBuffer onPrepareSampleBuffer(int size, int channels, int bits, int sampleRate) {
            if (sampleBuffer == null || sampleBuffer.capacity() < size)
                sampleBuffer = ByteBuffer.allocateDirect(size);
            sampleBuffer.clear();
            return sampleBuffer;
        }

        @Override
        public void onSample(int size, int channels, int bits, int sampleRate, long index) {
            byte[] pcm = new byte[size];
            sampleBuffer.position(0);
            sampleBuffer.get(pcm, 0, size);
            CaptureParams params = new CaptureParams(true);
            params.setInputWidth(channels);
            params.setInputHeight(sampleRate);
            params.setInputColorFormat(bits);
            params.setTimestamp(System.nanoTime() / 1000L);
            params.setActive(true);
            deliverTo(true, pcm, size, params);
        }

        @Override
        public void onDestorySampleBuffer() {
            sampleBuffer = null;
        }
    };
}
