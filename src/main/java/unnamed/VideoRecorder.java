package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the H.264 stream of a camera that encodes by itself (Annex-B access units) into an MP4
 * file. The first unit must carry the SPS and PPS.
 */
public class VideoRecorder {

    public interface Listener {
        void onVideoFrameEncoded(MediaCodec.BufferInfo bufferInfo);
        void onAudioFrameEncoded(MediaCodec.BufferInfo bufferInfo);
        void onRecordingStarted();
        void onRecordingStopped();
        void onError(String error);
    }

    /** Told the file's path when writing to it starts (a) and when it is finished (b). */
    public interface MuxerCallback {
        void a(String outFile);
        void b(String outFile);
    }

    private final String path;
    private int width = 640;
    private int height = 480;
    private Listener listener;
    private MediaMuxer muxer;
    private int track = -1;
    private long firstUs = -1;

    public VideoRecorder(String aPath) {
        path = aPath;
    }

    public void setVideoSize(int aWidth, int aHeight) {
        width = aWidth;
        height = aHeight;
    }

    /** The camera's sound is not recorded; the format is accepted for the callers' sake. */
    public void setAudioFormat(int sampleRate, int bitsPerSample, int channels) {
    }

    public void setListener(Listener aListener) {
        listener = aListener;
    }

    public synchronized void start() throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** Writes one access unit of the given size taken at the time. */
    public synchronized void writeFrame(byte[] frame, int size, long timestampUs) {
        if (muxer == null)
            return;
        try {
            boolean key = isKeyFrame(frame, size);
            if (track < 0) {
                if (!key)
                    return;
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(frame, 0, parameterSetsEnd(frame, size)));
                track = muxer.addTrack(format);
                muxer.start();
                firstUs = timestampUs;
                if (listener != null)
                    listener.onRecordingStarted();
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, size, timestampUs - firstUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, ByteBuffer.wrap(frame, 0, size), info);
            if (listener != null)
                listener.onVideoFrameEncoded(info);
        } catch (RuntimeException e) {
            if (listener != null)
                listener.onError(e.getMessage());
        }
    }

    /** Offset where the first NAL unit after the SPS and PPS begins. */
    private static int parameterSetsEnd(byte[] frame, int size) {
        boolean seen = false;
        for (int i = 0; i + 3 < size; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                int type = frame[i + 3] & 0x1F;
                if (type == 7)
                    seen = true;
                else if (seen && type != 8)
                    return i > 0 && frame[i - 1] == 0 ? i - 1 : i;
            }
        }
        return size;
    }

    /** True when the unit holds an SPS or an IDR slice. */
    private static boolean isKeyFrame(byte[] frame, int size) {
        for (int i = 0; i + 3 < size; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                int type = frame[i + 3] & 0x1F;
                if (type == 5 || type == 7)
                    return true;
            }
        }
        return false;
    }

    public synchronized void stop() {
        if (muxer == null)
            return;
        try {
            if (track >= 0)
                muxer.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        muxer.release();
        muxer = null;
        track = -1;
        if (listener != null)
            listener.onRecordingStopped();
    }
}
