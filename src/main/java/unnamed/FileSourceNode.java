/*
 * Decodes a media file on its own thread and feeds the graph, pacing output by each sample's
 * presentation time. The constructor only probes the file for video size and rotation. Opening the
 * connection sets running and starts play(); closing clears running and waits up to two seconds
 * for that thread. play() moves samples from a MediaExtractor into up to two MediaCodec decoders
 * (index 0 video, 1 audio) and drains their output. Pictures are converted in deliverPicture;
 * sound goes to deliverSound, or to an AudioTrack from openSpeaker.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Plays a video or audio file into the graph in real time: decoded pictures go on as Bitmaps,
 * decoded sound as 16-bit PCM byte[] (or to the phone's speaker when external). At the end of the
 * file it posts EVENT_END {true} and stops, or starts over when looping; about once a second it
 * posts EVENT_POSITION {microseconds played}.
 */
public class FileSourceNode extends BaseEncoder {
    private static final String TAG = "sr-av-file";
    /**
     * Posted with {Boolean.TRUE} when playback ends by itself, or with {Boolean.FALSE} when play()
     * throws. A close that stops the loop posts neither.
     */
    public static final int EVENT_END = 0x8002;
    /**
     * Posted with a sample's presentation time in microseconds, once it is at least one second
     * past the last posted time.
     */
    public static final int EVENT_POSITION = 0x8003;

    private final String path;
    private boolean external;
    /**
     * These flags are volatile because the play thread reads them on every pass while other
     * threads set them.
     */
    private volatile boolean autoStart = true;
    private volatile boolean looping;
    private volatile boolean running;
    /**
     * The current play thread: set in onOpen, joined and cleared in onClose.
     */
    private Thread thread;
    private boolean video;
    private int videoWidth;
    private int videoHeight;
    private int rotationDegrees;

    /**
     * Any failure of setDataSource propagates out of the constructor, and the probe extractor is
     * released either way. Every video track sets the size and rotation, so with several tracks
     * the last one's values stay.
     */
    public FileSourceNode(CameraSdk aContext, String aTag, String aPath) throws Exception {
        super(aContext, aTag, TAG);
        path = aPath;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(aPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    video = true;
                    videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_ROTATION))
                        rotationDegrees = format.getInteger(MediaFormat.KEY_ROTATION);
                }
            }
        } finally {
            extractor.release();
        }
        // Only open and close do work here: they start and stop the play thread. Start and stop
        // just return true.
        connectionCallback = new ConnectionCallback() {
            @Override
            public boolean onOpen() {
                running = true;
                // Each open starts a fresh thread named by the node's log tag.
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                }, getLogTag());
                thread.start();
                return true;
            }

            @Override
            public boolean onClose() {
                running = false;
                // Skips the join when close runs on the play thread itself, which would otherwise
                // wait on itself for the full timeout.
                if (thread != null && thread != Thread.currentThread()) {
                    try {
                        // Waits at most 2000 ms. A thread still busy after that keeps going only
                        // until it next reads running.
                        thread.join(2000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so callers further up still see the
                        // interrupt.
                        Thread.currentThread().interrupt();
                    }
                }
                thread = null;
                return true;
            }

            @Override
            public boolean onStart() { return true; }

            @Override
            public boolean onStop() { return true; }

            // a file takes no source
            @Override
            public boolean onAttach(Object source, Object sink) { return source == null; }

            @Override
            public void onDetach(Object source, Object sink) { }

            // The node produces frames but accepts none.
            @Override
            public boolean onFrame(Object data, int size, Object params, Object sender) { return false; }
        };
    }

    /** When external, the file's sound goes to the phone's speaker instead of the graph. */
    public void setExternal(boolean aExternal) { external = aExternal; }

    /** Without auto start, a started node shows the first picture and waits. */
    public void setAutoStart(boolean aAutoStart) { autoStart = aAutoStart; }

    public void setLooping(boolean aLooping) { looping = aLooping; }

    public boolean isRepeat() { return looping; }

    public boolean hasVideo() { return video; }

    public int getVideoWidth() { return videoWidth; }

    public int getVideoHeight() { return videoHeight; }

    public int getRotationDegrees() { return rotationDegrees; }

    /**
     * Runs until the file ends with looping off, until running is cleared, or until something
     * throws. The finally block releases every decoder, the extractor and the speaker.
     */
    private void play() {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec[] decoders = new MediaCodec[2];
        // Track index per kind, or -1 when the file has none. Only the first video track and the
        // first audio track are selected.
        int[] tracks = {-1, -1};
        AudioTrack speaker = null;
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Kind 0 is video and 1 is audio; -1 marks any other track, which stays
                // unselected.
                int kind = mime.startsWith("video/") ? 0 : (mime.startsWith("audio/") ? 1 : -1);
                if (kind < 0 || tracks[kind] >= 0)
                    continue;
                tracks[kind] = i;
                extractor.selectTrack(i);
                // Asks for planar YUV 4:2:0. deliverPicture still reads the real layout from the
                // output format, so semi-planar output is handled too.
                if (kind == 0)
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                decoders[kind] = MediaCodec.createDecoderByType(mime);
                decoders[kind].configure(format, null, null, 0);
                decoders[kind].start();
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaFormat[] outputs = new MediaFormat[2];
            // Wall-clock microseconds that presentation time zero maps to. It is rebased after the
            // first picture and on every loop.
            long startUs = System.nanoTime() / 1000L;
            long lastEventUs = 0;
            boolean inputDone = false;
            boolean[] eosQueued = new boolean[2];
            // A missing track counts as already finished, so the loop ends once every present
            // track has emitted end of stream. With neither track, the loop never runs and END
            // {true} is posted at once.
            boolean[] outputDone = {tracks[0] < 0, tracks[1] < 0};
            boolean firstPicture = true;
            // Each pass feeds at most one sample in, then takes at most one output buffer from
            // each unfinished decoder. Every wait is bounded by 10 ms, so running is rechecked
            // often.
            while (running && !(outputDone[0] && outputDone[1])) {
                if (!inputDone) {
                    int track = extractor.getSampleTrackIndex();
                    // This is meaningful only when track >= 0: a selected sample that is not on
                    // the video track must be audio.
                    int kind = track == tracks[0] ? 0 : 1;
                    // The extractor is exhausted, so an empty end-of-stream buffer is queued into
                    // each decoder that has not yet had one.
                    if (track < 0) {
                        boolean queued = true;
                        for (int k = 0; k < 2; k++) {
                            if (decoders[k] != null && !eosQueued[k]) {
                                int index = decoders[k].dequeueInputBuffer(10000);
                                if (index >= 0) {
                                    decoders[k].queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    eosQueued[k] = true;
                                } else
                                    queued = false;
                            }
                        }
                        // Stays false while any decoder had no free input buffer, so the next pass
                        // retries. eosQueued keeps a decoder from getting a second end-of-stream
                        // buffer.
                        inputDone = queued;
                    } else {
                        int index = decoders[kind].dequeueInputBuffer(10000);
                        if (index >= 0) {
                            ByteBuffer buffer = decoders[kind].getInputBuffers()[index];
                            buffer.clear();
                            // readSampleData returns -1 when nothing is read; clamping to 0 queues
                            // an empty buffer rather than a negative size.
                            int size = extractor.readSampleData(buffer, 0);
                            // The decoder hands this sample time back in info.presentationTimeUs,
                            // which drives the pacing below.
                            decoders[kind].queueInputBuffer(index, 0, Math.max(0, size), extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                for (int kind = 0; kind < 2; kind++) {
                    if (outputDone[kind])
                        continue;
                    int index = decoders[kind].dequeueOutputBuffer(info, 10000);
                    // The new format is kept for the deliver methods; for external sound the
                    // speaker is opened here with the decoded rate and channels. Other negative
                    // results, such as try-again-later, fall through with nothing to do.
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        outputs[kind] = decoders[kind].getOutputFormat();
                        if (kind == 1 && external)
                            speaker = openSpeaker(outputs[1]);
                    } else if (index >= 0) {
                        // Example: presentation time 2,000,000 µs with 1,950,000 µs elapsed since
                        // startUs gives waitUs 50,000, a 50 ms sleep. A negative value means the
                        // sample is late and goes out at once.
                        long waitUs = info.presentationTimeUs - (System.nanoTime() / 1000L - startUs);
                        // With auto start off, output is not paced until the first picture has
                        // been delivered.
                        if (waitUs > 0 && (autoStart || !firstPicture))
                            Thread.sleep(waitUs / 1000L, (int) (waitUs % 1000L) * 1000);
                        ByteBuffer buffer = decoders[kind].getOutputBuffers()[index];
                        if (info.size > 0) {
                            buffer.position(info.offset);
                            buffer.limit(info.offset + info.size);
                            // Before any format change has been seen, the decoder's current output
                            // format is used.
                            if (kind == 0)
                                deliverPicture(buffer, outputs[0] != null ? outputs[0] : decoders[0].getOutputFormat());
                            else
                                deliverSound(buffer, outputs[1] != null ? outputs[1] : decoders[1].getOutputFormat(), speaker);
                        }
                        // Released without rendering, because the deliver methods have already
                        // copied the bytes out.
                        decoders[kind].releaseOutputBuffer(index, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                            outputDone[kind] = true;
                        // Without auto start, the thread holds here after the first picture in 100
                        // ms naps until autoStart is set or the node closes. Rebasing startUs then
                        // maps that picture's time to now, so playback resumes without a jump.
                        if (kind == 0 && firstPicture) {
                            firstPicture = false;
                            while (!autoStart && running)
                                Thread.sleep(100);
                            startUs = System.nanoTime() / 1000L - info.presentationTimeUs;
                        }
                        // One threshold is shared by both kinds. With lastEventUs 0, a sample at
                        // 1,000,000 µs posts an event and moves lastEventUs there; the next event
                        // needs 2,000,000 µs.
                        if (info.presentationTimeUs - lastEventUs >= 1000000L) {
                            lastEventUs = info.presentationTimeUs;
                            notifyEvent(EVENT_POSITION, new Object[] {info.presentationTimeUs});
                        }
                    }
                }
                // Looping seeks to the start, flushes both decoders, resets the per-round flags
                // and restarts the clock, so the next round replays from time zero.
                if (outputDone[0] && outputDone[1] && looping && running) {
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    for (MediaCodec decoder : decoders) {
                        if (decoder != null)
                            decoder.flush();
                    }
                    inputDone = false;
                    eosQueued[0] = false;
                    eosQueued[1] = false;
                    outputDone[0] = tracks[0] < 0;
                    outputDone[1] = tracks[1] < 0;
                    startUs = System.nanoTime() / 1000L;
                    lastEventUs = 0;
                }
            }
            // Only a natural end posts END {true}; when onClose cleared running, nothing is
            // posted.
            if (running)
                notifyEvent(EVENT_END, new Object[] {Boolean.TRUE});
        } catch (Exception e) {
            e.printStackTrace();
            notifyEvent(EVENT_END, new Object[] {Boolean.FALSE});
        } finally {
            for (MediaCodec decoder : decoders) {
                if (decoder != null) {
                    try {
                        // If stop() throws IllegalStateException, it is logged and release() still
                        // runs for this decoder and the rest.
                        decoder.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    decoder.release();
                }
            }
            extractor.release();
            if (speaker != null)
                speaker.release();
            // Cleared on every exit path, so the flag is false once this thread is done.
            running = false;
        }
    }

    /**
     * Opens a started 16-bit PCM stream track on the music stream, matching the decoder's rate and
     * channels.
     */
    private static AudioTrack openSpeaker(MediaFormat format) {
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // A channel count of 1 is mono; any other count is opened as stereo.
        int mask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int size = AudioTrack.getMinBufferSize(rate, mask, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is never under 4096 bytes. In MODE_STREAM, write blocks until the data is
        // queued, which paces the sound.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, mask, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(size, 4096), AudioTrack.MODE_STREAM);
        track.play();
        return track;
    }

    /**
     * Copies the decoded bytes out of the codec buffer before it is released.
     */
    private void deliverSound(ByteBuffer buffer, MediaFormat format, AudioTrack speaker) {
        byte[] pcm = new byte[buffer.remaining()];
        buffer.get(pcm);
        if (speaker != null) {
            speaker.write(pcm, 0, pcm.length);
            // With a speaker, the sound goes only to it and never into the graph.
            return;
        }
        CaptureParams params = new CaptureParams(true);
        // The audio shape travels in the picture fields: width carries the channel count and
        // height the sample rate.
        params.setInputWidth(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        params.setInputHeight(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        params.setInputColorFormat(16);
        // Stamped with the current wall clock in microseconds, not the sample's presentation time.
        params.setTimestamp(System.nanoTime() / 1000L);
        deliver(pcm, pcm.length, params, outputTarget);
    }

    /** A planar or semi-planar YUV 4:2:0 picture to a Bitmap. */
    private void deliverPicture(ByteBuffer buffer, MediaFormat format) {
        // Missing size keys fall back to the probed video size. Stride and slice height fall back
        // to width and height, i.e. tightly packed planes.
        int width = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : videoWidth;
        int height = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : videoHeight;
        int stride = format.containsKey(MediaFormat.KEY_STRIDE) ? format.getInteger(MediaFormat.KEY_STRIDE) : width;
        int slice = format.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? format.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : height;
        // Any colour format other than semi-planar is read as planar.
        boolean semiPlanar = format.containsKey(MediaFormat.KEY_COLOR_FORMAT) && format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        byte[] yuv = new byte[buffer.remaining()];
        buffer.get(yuv);
        // Drops a picture whose buffer cannot hold a full 4:2:0 frame. Stride 640 and slice 480
        // need 640*480*3/2 = 460800 bytes.
        if (width <= 0 || height <= 0 || yuv.length < stride * slice * 3 / 2)
            return;
        int[] argb = new int[width * height];
        // The chroma data starts right after the luma plane of stride*slice bytes. Planar V starts
        // a quarter of that further on: 307200 + 76800 = 384000 for 640x480.
        int chroma = stride * slice;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each 2x2 block of pixels shares one chroma sample. For pixel (3,5) at stride
                // 640, planar gives 2*320 + 1 = 641, and semi-planar gives 2*640 + 2 = 1282, with
                // U there and V right after.
                int c = (y >> 1) * (semiPlanar ? stride : stride / 2) + (semiPlanar ? (x & ~1) : (x >> 1));
                int u = (yuv[chroma + c] & 0xFF) - 128;
                int v = (semiPlanar ? yuv[chroma + c + 1] : yuv[chroma + chroma / 4 + c]) & 0xFF;
                v -= 128;
                // Integer conversion: coefficients are scaled by 1024 and undone by >> 10, with
                // results clamped to 0..255. Y 235 with U and V at 128 gives (219*1192) >> 10 =
                // 254 for each channel. Y 16 gives black.
                int luma = Math.max(0, (yuv[y * stride + x] & 0xFF) - 16) * 1192;
                int r = Math.max(0, Math.min(255, (luma + 1634 * v) >> 10));
                int g = Math.max(0, Math.min(255, (luma - 833 * v - 400 * u) >> 10));
                int b = Math.max(0, Math.min(255, (luma + 2066 * u) >> 10));
                // Alpha is always opaque.
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        CaptureParams params = newCaptureParams();
        params.setOutputWidth(width);
        params.setOutputHeight(height);
        params.setTimestamp(System.nanoTime() / 1000L);
        deliver(frame, 0, params, outputTarget);
    }
}
