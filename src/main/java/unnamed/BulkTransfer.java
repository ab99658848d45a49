/*
 * Static helpers for the camera and streaming code that keep no state except recordingWidth. They
 * check stream URLs through android.net.Uri, name MediaCodec constants, build timestamps and file
 * names, find save paths, measure PCM peak levels, check codec sizes against MediaCodecList and
 * query camera capabilities through CameraManager. createFilePath joins getStorageDir and
 * newFileName. saveBitmap writes the file and then has MediaScanner index it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the camera and streaming code: stream URL checks, timestamps, codec names,
 * file paths, the audio level of a PCM buffer and device sizes.
 */
public class BulkTransfer {

    // rtmp://host[:port]/app[/key] (rtmps:// when secure)
    public static boolean isValidRtmpUrl(String url, boolean secure) {
        Uri uri = Uri.parse(url);
        return (secure ? "rtmps" : "rtmp").equalsIgnoreCase(uri.getScheme())
                && !isEmpty(uri.getHost()) && uri.getPathSegments().size() > 0;
    }

    // Protocol 2 of the engine: rtsp://, or an http(s):// playlist address
    public static boolean isValidHlsUrl(String url) {
        Uri uri = Uri.parse(url);
        // A string with no scheme, such as "host/live", gives null and so fails.
        String scheme = uri.getScheme();
        return scheme != null && !isEmpty(uri.getHost())
                && (scheme.equalsIgnoreCase("rtsp") || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    public static String getHostName(String url) {
        // A URL without an authority part also gives a null host.
        return url == null ? null : Uri.parse(url).getHost();
    }

    public static boolean isIpAddress(String host) {
        // Accepts four dot-separated groups of one to three digits without checking their range,
        // or any text containing a colon, which is taken as an IPv6 literal.
        return host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.contains(":");
    }

    // The host's address as text, or null when it does not resolve
    public static String resolveAddress(String host) {
        try {
            // An unknown host throws UnknownHostException, an IOException, so the method returns
            // null.
            return InetAddress.getByName(host).getHostAddress();
        } catch (IOException e) {
            return null;
        }
    }

    // Monotonic time in microseconds, the unit of the codecs' presentation times
    public static long currentTimestamp() {
        return System.nanoTime() / 1000;
    }

    public static String toHexString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        // Stops at the end of the array, so a length that runs past it is cut short. The bytes
        // 0x0a and 0xff give "0a ff" once trim removes the trailing space.
        for (int i = offset; i < offset + length && i < data.length; i++) {
            sb.append(String.format("%02x ", data[i] & 0xff));
        }
        return sb.toString().trim();
    }

    public static String profileToString(int profile) {
        switch (profile) {
            case MediaCodecInfo.CodecProfileLevel.AACObjectMain: return "Main";
            case MediaCodecInfo.CodecProfileLevel.AACObjectLC: return "LC";
            case MediaCodecInfo.CodecProfileLevel.AACObjectSSR: return "SSR";
            case MediaCodecInfo.CodecProfileLevel.AACObjectLTP: return "LTP";
            case MediaCodecInfo.CodecProfileLevel.AACObjectHE: return "HE";
            case MediaCodecInfo.CodecProfileLevel.AACObjectHE_PS: return "HE-PS";
            case MediaCodecInfo.CodecProfileLevel.AACObjectLD: return "LD";
            case MediaCodecInfo.CodecProfileLevel.AACObjectELD: return "ELD";
            // Values outside the listed AAC profiles keep their number in the text.
            default: return "unknown(" + profile + ")";
        }
    }

    public static String colorFormatName(int format) {
        switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: return "YUV420Planar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar: return "YUV420PackedPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar: return "YUV420SemiPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar: return "YUV420PackedSemiPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible: return "YUV420Flexible";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface: return "Surface";
            // Other color formats are shown as their hexadecimal value.
            default: return String.format("0x%x", format);
        }
    }

    public static String bitrateModeName(int mode) {
        switch (mode) {
            case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ: return "CQ";
            case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR: return "VBR";
            case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR: return "CBR";
            default: return "unknown(" + mode + ")";
        }
    }

    // Root of the save location, where the file lists read (MediaUtils.getMediaPath): the SD card when
    // external and present, else the phone's DCIM folder
    public static String getStorageDir(Context context, boolean external) {
        if (external) {
            File[] dirs = context.getExternalFilesDirs(null);
            // Entry 1 of getExternalFilesDirs is the first removable volume when one exists, and
            // it can be null while that volume is unmounted.
            if (dirs.length > 1 && dirs[1] != null) {
                String path = dirs[1].getAbsolutePath();
                // Cuts the app's private folder off to get the volume root:
                // /storage/sdcard1/Android/data/pkg/files becomes /storage/sdcard1.
                int end = path.indexOf("/Android/");
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        // Used when external storage is not asked for or no second volume is available.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    // File name from the current time, e.g. 20240131_235959
    public static String newFileName() {
        // Locale.US keeps the digits ASCII whatever the device's locale is.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String createFilePath(Context context, boolean video, boolean external, String extension) {
        // The extension is appended as given, so it must include its dot, such as ".mp4".
        return String.format("%s/CameraFi2/%s/%s%s", getStorageDir(context, external),
                video ? "video" : "image", newFileName(), extension);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) throws IOException {
        File file = new File(path);
        // Creates any missing parent folders before the stream opens.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, quality, out);
        } finally {
            out.close();
        }
        // Scans only after the stream is closed, so the file is complete when it is indexed.
        MediaScanner.create(context).scanFile(path);
    }

    // Copies a file packed with the classes (e.g. /watermark/watermark.png) to a path
    public static void copyAsset(String resourcePath, String path) throws IOException {
        InputStream in = BulkTransfer.class.getResourceAsStream(resourcePath);
        // getResourceAsStream returns null for a missing resource, which becomes an IOException
        // here.
        if (in == null) {
            throw new IOException("no resource " + resourcePath);
        }
        OutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            // Closes the input when the output file cannot be opened, then rethrows.
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    // Peak level, 0 to 100, of little-endian 16-bit PCM
    public static long process(byte[] data, int length, int inputFormat, int outputFormat) {
        int peak = 0;
        // Steps over sample pairs; an odd trailing byte is ignored, and the data array's length
        // also bounds the loop.
        for (int i = 0; i + 1 < length && i + 1 < data.length; i += 2) {
            // The low byte is masked while the high byte keeps its sign, and the short cast gives
            // a signed sample. Bytes 0x00 and 0x80 give -32768, whose absolute value as an int is
            // 32768.
            int sample = Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
            if (sample > peak) {
                peak = sample;
            }
        }
        // Scales so full level gives 100: a peak of 32768 gives 100 and 16383 gives 49. The long
        // product avoids overflow.
        return peak * 100L / 32768;
    }

    // Whether a decoder can play a video of size source and, unless output is null, an encoder
    // can write the program picture at size output
    public static boolean hasEnoughResources(Point source, Point output, Object reserved) {
        return supportsSize(false, source) && (output == null || supportsSize(true, output));
    }

    private static boolean supportsSize(boolean encoder, Point size) {
        // Walks the whole codec list on each call and returns true at the first match.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() != encoder) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Only AVC (H.264) codecs are checked.
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)
                        && info.getCapabilitiesForType(type).getVideoCapabilities().isSizeSupported(size.x, size.y)) {
                    return true;
                }
            }
        }
        return false;
    }

    // The format nearest in size, then in frame rate, to the requested one
    public static VideoFormat findClosestFormat(List<VideoFormat> formats, VideoFormat requested) {
        VideoFormat best = null;
        long bestScore = Long.MAX_VALUE;
        for (VideoFormat format : formats) {
            // Weighting the size difference by 1000 lets one pixel outweigh up to 999 fps. For
            // 1280x720@30, 1280x720@60 scores 30 while 1920x1080@30 scores 1000000. Ties keep the
            // earlier format, and an empty list gives null.
            long score = (Math.abs(format.width - requested.width) + Math.abs(format.height - requested.height)) * 1000L
                    + Math.abs(format.fps - requested.fps);
            if (score < bestScore) {
                best = format;
                bestScore = score;
            }
        }
        return best;
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    // Whether the phone's second camera is an external (USB) one
    public static boolean isExternalCamera() {
        try {
            CameraManager manager = (CameraManager) CameraConfigLoader.getAppContext().getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager.getCameraIdList();
            // With fewer than two cameras there is no second camera to check.
            if (ids.length < 2) {
                return false;
            }
            Integer facing = manager.getCameraCharacteristics(ids[1]).get(CameraCharacteristics.LENS_FACING);
            return facing != null && facing == CameraCharacteristics.LENS_FACING_EXTERNAL;
        } catch (Exception e) {
            // Any failure of the camera service counts as no external camera.
            return false;
        }
    }

    // Whether the back camera's digital zoom stops short of 7x, so higher steps must be skipped
    public static boolean isZoomLimitedDevice() {
        try {
            CameraManager manager = (CameraManager) CameraConfigLoader.getAppContext().getSystemService(Context.CAMERA_SERVICE);
            Float zoom = manager.getCameraCharacteristics(manager.getCameraIdList()[0])
                    .get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // A missing value counts as limited, as does a maximum below 7.0.
            return zoom == null || zoom < 7.0f;
        } catch (Exception e) {
            // If the capabilities cannot be read, zoom is treated as limited.
            return true;
        }
    }

    // Whether the back camera runs on the legacy camera HAL, which crops zoom unreliably
    public static boolean isZoomLimitedModel() {
        try {
            CameraManager manager = (CameraManager) CameraConfigLoader.getAppContext().getSystemService(Context.CAMERA_SERVICE);
            Integer level = manager.getCameraCharacteristics(manager.getCameraIdList()[0])
                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            return level != null && level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch (Exception e) {
            // If the hardware level cannot be read, the model is treated as limited.
            return true;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    // The picture width of the recording that is being stopped
    public static int recordingWidth;

    /**
     * Stores the width in the shared static field, so the last call wins for every reader.
     */
    public static void setRecordingInfo(Context context, int width) {
        recordingWidth = width;
    }
}
