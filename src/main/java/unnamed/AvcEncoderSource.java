/*
 * Encodes pictures into H.264 ("video/avc") with Android MediaCodec, driven through the
 * ConnectionCallback that the constructor installs on its BaseEncoder base. onOpen configures and
 * starts the codec and one output thread, and each onFrame converts a Bitmap to YUV 4:2:0, queues
 * it and posts a drain message to that thread. In normal mode EncoderThread passes each encoded
 * buffer, the codec config and the output format to deliver with a shared CaptureParams. In
 * circular mode CircularEncoderThread keeps encoded buffers in a CircularBuffer and writes them to
 * an MP4 file on request. Size, frame rate, bitrate, mode, duration and listener are read by
 * startEncoder, so set them before onOpen; onClose stops the thread before it releases the surface
 * and the codec.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.dradalia.camerafi.vl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class AvcEncoderSource extends BaseEncoder {
    private static final String TAG = "sk-v-cod";
    private static final String  MIME_TYPE = "video/avc";
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    private static final int DEFAULT_FRAME_RATE = 30;
    /**
     * Bits per pixel per frame: the 640x480 default at 30 fps gives 0.1 * 30 * 640 * 480 = 921600
     * bits per second.
     */
    private static final float DEFAULT_BITRATE_FACTOR = 0.1f;

    /**
     * Passed to notifyEvent with an Object[]{0, detail} payload, where the detail is the exception
     * message for EVENT_ERROR and null for start and stop.
     */
    public static final int EVENT_ERROR = 20484;
    public static final int EVENT_START = 20485;
    public static final int EVENT_STOP  = 20486;

    /**
     * Holds only the two layouts that queueFrame can write, so a codec whose formats hold neither
     * is passed over by selectVideoCodec; a new entry here needs a matching branch in queueFrame.
     */
    private static int[] SUPPORTED_COLOR_FORMATS = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar};

    /**
     * Announced to source 0 by fireSurfaceCreated and fireSurfaceSize, and released and nulled in
     * stopEncoder; while null no create or destroy event is sent.
     */
    private Surface inputSurface;
    /**
     * Non-null from a successful configure in startEncoder until stopEncoder; queueFrame copies it
     * into a local so one call sees one codec.
     */
    private MediaCodec encoder;
    private EncoderThread encoderThread;
    private CircularEncoderThread circularThread;

    /**
     * Written by onFrame on the calling thread and copied into EncoderThread.sink on the first
     * drain.
     */
    private CaptureParams outputSink = new CaptureParams( false );

    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private int frameRate = DEFAULT_FRAME_RATE;
    /**
     * Set from selectColorFormat at each start; queueFrame writes the semi-planar layout only for
     * COLOR_FormatYUV420SemiPlanar and the planar layout for any other value.
     */
    private int inputColorFormat;
    /**
     * Zero means the bitrate is computed from size, frame rate and bitrateFactor at start; any
     * other value is used as is.
     */
    private int bitrateOverride;
    /**
     * The bitrate handed to the codec, either at start or by a VBR update in setBitrate; in CBR it
     * stays at the start value.
     */
    private int actualBitrate;
    /**
     * Reset to CBR at every start and raised to VBR only when the codec reports VBR support on API
     * 21 and later.
     */
    private int bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
    private float bitrateFactor = DEFAULT_BITRATE_FACTOR;
    /**
     * Pairs surface create and destroy events so each source sees one create before one destroy,
     * whether the event comes from attach/detach or from start/stop.
     */
    private boolean inputSurfaceFired;
    private boolean released;
    /**
     * Read once, when startEncoder builds CircularEncoderThread; a listener set after start does
     * not reach the running thread.
     */
    private OutputCallback listener;



    /**
     * Installed as connectionCallback by the constructor, so the base class routes open, close,
     * attach, detach and frame calls here.
     */
    private final ConnectionCallback callback = new ConnectionCallback(){

        @Override
        public boolean onOpen() {
            try {
                // MediaCodec encoding needs API 18; below it the exception is rethrown unchecked
                // and onOpen never returns true.
                if (Build.VERSION.SDK_INT < 18) {
                    throw new Exception("error - MediaCodec is not supported in Android prior to JELLY_BEAN_MR2(4.3)");
                }
                 // Returns without a codec when no encoder matches, and onOpen still returns true,
                 // though EVENT_START is not sent.
                 startEncoder();
            } catch (Throwable w) {
                // Lets checked exceptions such as the IOException from startEncoder leave onOpen,
                // whose signature declares none.
                throw sneakyThrow(w);
            }
            return true;
        }

        @Override
        public boolean onClose() {
            // Errors from stopping are logged and swallowed, so onClose reports success even when
            // shutdown fails part way.
            try {
                stopEncoder();
            } catch (Exception ex){
                vl.err(vl.getMethodName(AvcEncoderSource.this.getLogTag()), vl.getStackTraceToString(ex));
            }
            return true;
        }


        @Override
        public boolean onAttach(Object c, Object o) {
            // A second source is refused with false before any surface event, so the encoder only
            // ever feeds a surface to one source.
            if (AvcEncoderSource.this.getSourceCount() > 1) {
                vl.err(vl.getMethodName(AvcEncoderSource.this.getLogTag()), "error - multiple source not supported");
                return false;
            }

            // A null counterpart is accepted without firing events.
            if(c == null)
                return true;

            // Skips when the create event was already sent, by start or an earlier attach, or when
            // no surface exists yet.
            if (inputSurfaceFired || inputSurface == null) {
                vl.l(vl.getMethodName(AvcEncoderSource.this.getLogTag()), "skip - already fired input-surface create event, %s (" + c + ")", ((BaseEncoder)c).getLogTag());
            }
            else {
                // Sets the flag before firing so onDetach and stopEncoder know a destroy event is
                // owed.
                inputSurfaceFired = true;
                vl.l(vl.getMethodName(AvcEncoderSource.this.getLogTag()), "fire input-surface create event, %s (" + c + ")", ((BaseEncoder)c).getLogTag());
                AvcEncoderSource.this.fireSurfaceCreated(c, inputSurface);
                AvcEncoderSource.this.fireSurfaceSize(c, inputSurface, width, height);
            }
            return true;
        }

        @Override
        public void onDetach(Object c, Object o) {
            if(c == null)
                return;

            // Nothing to destroy when no create was fired or the surface is already gone.
            if (inputSurfaceFired == false || inputSurface == null) {
                vl.l(vl.getMethodName(AvcEncoderSource.this.getLogTag()), "skip - already fired input-surface destroy event, %s (" + c + ")", ((BaseEncoder)c).getLogTag());
                return;
            }

            // Cleared before firing so stopEncoder does not send a second destroy for the same
            // surface.
            inputSurfaceFired = false;
            vl.l(vl.getMethodName(AvcEncoderSource.this.getLogTag()), "fire input-surface destroy event, %s (" + c + ")", ((BaseEncoder)c).getLogTag());
            AvcEncoderSource.this.fireSurfaceDestroyed(c, inputSurface);
        }

        @Override
        public boolean onFrame(Object c, int source, Object o, Object v) {
            // Frames arriving before start or after stop are dropped without touching the codec.
            if (AvcEncoderSource.this.isStarted()) {
                // The frame's CaptureParams is copied into outputSink; o must be a CaptureParams
                // or the cast throws.
                outputSink.copyFrom((CaptureParams)o);
                // The timestamp is passed as the codec presentation time in microseconds;
                // non-Bitmap frames skip queueing but still trigger a drain.
                if (c instanceof Bitmap)
                    queueFrame((Bitmap) c, ((CaptureParams) o).getTimestamp());

                // One drain message is posted per frame, to whichever output thread startEncoder
                // created; circularMode must not change between start and stop or messages go to a
                // thread that was never built.
                if(circularMode==false){
                    requestEncoderDrain();
                }
                else {
                    requestCircularDrain();
                }
            }

            // Returns false for every frame.
            return false;
        }

        @Override
        public boolean onStart() { return true; }

        @Override
        public boolean onStop() { return true; }
    };


    public AvcEncoderSource( CameraSdk owner, String label ) throws Exception
    {
        super( owner, label,  AvcEncoderSource.TAG );
        // Replaces the base class callback with this one.
        connectionCallback = callback;
    }


    /**
     * Each setter returns the previous value; width, height and frame rate take effect at the next
     * startEncoder.
     */
    public int setWidth(int p) {
        int previous = this.width;
        this.width = p;
        return previous;
    }

    public int getWidth() { return this.width; }

    public int setHeight(int p) {
        int previous = this.height;
        this.height = p;
        return previous;
    }

    public  int getHeight() { return this.height; }

    public int setFrameRate(int frameRate) {
        int previous = this.frameRate;
        this.frameRate = frameRate;
        return previous;
    }

    public  int getFrameRate() { return this.frameRate; }

    /**
     * Stores the override and returns the previous one; a running codec is updated only in VBR
     * mode, otherwise the new value waits for the next start.
     */
    public int setBitrate(int p) {
        int previous = this.bitrateOverride;
        this.bitrateOverride = p;
        if (isStarted() && encoder != null) {
            // In CBR the running codec is left alone and actualBitrate keeps the start value.
            if (bitrateMode == MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR) {
                try {
                    Bundle params = new Bundle();
                    params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, p);
                    // setParameters changes the bitrate without a restart; on failure
                    // actualBitrate keeps its old value because the assignment below is skipped.
                    encoder.setParameters(params);
                    this.actualBitrate = p;
                } catch (java.lang.IllegalStateException ise) {
                    vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(ise));
                } catch (Exception ex) {
                    vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(ex));
                }
            }
        }
        return previous;
    }

    public int getActualBitrate() { return this.actualBitrate; }

    public int getBitrate()  { return this.bitrateOverride; }

    /**
     * Tests whether the codec accepts the current width and height by configuring a throwaway
     * encoder; buff, when given, receives the exception message on failure.
     */
    public boolean checkEncoderSupport(StringBuilder buff) {
        // While started the running codec already proves support, so no second encoder is made.
        if (isStarted())
            return true;

        MediaCodec codec = null;
        try {
            MediaCodecInfo codecInfo = AvcEncoderSource.selectVideoCodec(AvcEncoderSource.MIME_TYPE);
            MediaFormat format = MediaFormat.createVideoFormat(AvcEncoderSource.MIME_TYPE, this.width, this.height);

            // Set some properties.  Failing to specify some of these can cause the MediaCodec
            // configure() call to throw an unhelpful exception.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Uses the default frame rate and factor rather than the configured ones, so a custom
            // bitrate or frame rate is not part of the test.
            format.setInteger(MediaFormat.KEY_BIT_RATE, calculateBitrate(this.width, this.height, DEFAULT_FRAME_RATE, DEFAULT_BITRATE_FACTOR));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(AvcEncoderSource.MIME_TYPE);
            // configure is the real test: it throws when the format is refused, which lands in the
            // catch and returns false.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception e) {
            vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
            if (buff != null)
                buff.append(e.getMessage());
            return false;
        } finally {
            // The throwaway codec is released on success and failure alike, so the test holds no
            // codec afterwards.
            if (codec != null)
                codec.release();
        }
    }

    @SuppressLint("NewApi")
    public static boolean isResolutionSupported (int w, int h){
        vl.s( vl.getMethodName() );
        boolean bOk = true;
        try {
            MediaCodecInfo codecInfo = AvcEncoderSource.selectVideoCodec(AvcEncoderSource.MIME_TYPE);
            MediaFormat format = MediaFormat.createVideoFormat(AvcEncoderSource.MIME_TYPE, w, h);
            // API 21 and later ask the capabilities object; older releases fall back to a trial
            // configure with the same defaults as checkEncoderSupport.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(AvcEncoderSource.MIME_TYPE);
                if (!cap.isFormatSupported(format)) {
                    bOk = false;
                    vl.l( vl.getMethodName(), "not supported resolution: %dx%d", w, h);
                }
            } else {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                format.setInteger(MediaFormat.KEY_BIT_RATE, calculateBitrate(w, h, DEFAULT_FRAME_RATE, DEFAULT_BITRATE_FACTOR));
                format.setInteger(MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                MediaCodec codec = MediaCodec.createEncoderByType(AvcEncoderSource.MIME_TYPE);
                try {
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } finally {
                    // Released in finally so a refused configure still frees the codec before the
                    // outer catch sets false.
                    codec.release();
                }
            }
        } catch (Exception e) {
            vl.err( vl.getMethodName(), vl.getStackTraceToString(e) );
            vl.l( vl.getMethodName(), "not supported resolution(crashed): %dx%d", w, h );
            bOk = false;
        }
        vl.e( vl.getMethodName() );
        return bOk;
    }


    /**
     * Converts the picture to the codec's YUV 4:2:0 layout (BT.601) and queues it with the time.
     * A picture of another size is scaled first; when no input buffer frees up within 10 ms the
     * picture is dropped.
     */
    private void queueFrame(Bitmap picture, long ptsUs) {
        // Exits quietly when the codec is gone, as after stopEncoder.
        MediaCodec codec = this.encoder;
        if (codec == null)
            return;
        // Scaled to the configured size so every frame fills the whole buffer; a 1280x720 picture
        // for a 640x480 encoder is filtered down first.
        if (picture.getWidth() != width || picture.getHeight() != height)
            picture = Bitmap.createScaledBitmap(picture, width, height, true);
        int[] argb = new int[width * height];
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        // A full-resolution Y plane plus two quarter-size chroma planes: 640x480 gives 307200 + 2
        // * 76800 = 460800 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        boolean semiPlanar = inputColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        // Offset of the first chroma byte, right after the Y plane; 307200 for 640x480.
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                // Fixed-point luma in studio range: white (255,255,255) gives (56100 + 128) >> 8 =
                // 219, plus 16 = 235, and black gives 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, with no averaging of
                // the other three.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    byte u = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    byte v = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    // Index in the quarter-size chroma plane: at 640 wide, x = 4 and y = 2 give 1
                    // * 320 + 2 = 322.
                    int i = (y / 2) * (width / 2) + x / 2;
                    // Semi-planar interleaves U and V after Y, so index 322 writes bytes 307200 +
                    // 644 and 645; planar writes U at 307200 + 322 and V at 307200 + 76800 + 322.
                    if (semiPlanar) {
                        yuv[chroma + 2 * i] = u;
                        yuv[chroma + 2 * i + 1] = v;
                    } else {
                        yuv[chroma + i] = u;
                        yuv[chroma + chroma / 4 + i] = v;
                    }
                }
            }
        }
        try {
            // Waits at most 10000 microseconds (10 ms) for a free input buffer; a negative index
            // means none, and the frame is dropped.
            int index = codec.dequeueInputBuffer(10000);
            if (index < 0)
                return;
            ByteBuffer input = codec.getInputBuffers()[index];
            input.clear();
            // A codec buffer smaller than the frame receives only its leading bytes, and the size
            // queued matches what was written.
            int size = Math.min(yuv.length, input.remaining());
            input.put(yuv, 0, size);
            codec.queueInputBuffer(index, 0, size, ptsUs, 0);
        } catch (IllegalStateException e) {
            vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
        }
    }

    /**
     * Runs on the frame thread and only posts a message; the drain itself happens on
     * EncoderThread.
     */
    private void requestEncoderDrain() {
        try {
            // Ask the encoder thread to drain pending output
            EncoderHandler handler = encoderThread.getHandler();
            handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_DRAIN));
        }catch( RuntimeException ex ){
            ex.printStackTrace();
        }
    }


    /**
     * Creates and starts the encoder and the thread that handles its output.
     */
    @SuppressLint("NewApi")
    private void startEncoder() throws IOException {
        vl.s( vl.getMethodName(getLogTag()) );

        // The search also chooses a codec whose color format queueFrame can write.
        MediaCodecInfo codecInfo = AvcEncoderSource.selectVideoCodec(AvcEncoderSource.MIME_TYPE);
        if (codecInfo == null) {
            vl.l(vl.getMethodName(getLogTag()), "Unable to find an appropriate codec for " + AvcEncoderSource.MIME_TYPE);
            return;
        }

        vl.l(vl.getMethodName(getLogTag()), "selected codec: " + codecInfo.getName());
        MediaFormat format = MediaFormat.createVideoFormat(AvcEncoderSource.MIME_TYPE, this.width, this.height);
        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.
        inputColorFormat = selectColorFormat(codecInfo, AvcEncoderSource.MIME_TYPE);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, inputColorFormat);

        bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(AvcEncoderSource.MIME_TYPE);
            MediaCodecInfo.EncoderCapabilities encCaps = caps.getEncoderCapabilities();
            // VBR is preferred when offered because only then can setBitrate change the rate while
            // running.
            if (encCaps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
            }
        }

        // Example: override 0 at 640x480, 30 fps, factor 0.1 gives 921600; an override of 2000000
        // is used unchanged.
        if (this.bitrateOverride != 0) {
            this.actualBitrate = this.bitrateOverride;
        } else {
            this.actualBitrate = calculateBitrate(this.width, this.height, this.frameRate, this.bitrateFactor);
        }

        format.setInteger(MediaFormat.KEY_BIT_RATE, this.actualBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
        // One key frame per second of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        vl.l(vl.getMethodName(getLogTag()), "video-codec-configuration: " + format);

        // Opened by the selected codec's name, so the codec whose color format was checked is the
        // one used.
        this.encoder = MediaCodec.createByCodecName(codecInfo.getName());
        try {
            // A refused format releases the codec and nulls the field before rethrowing, so
            // queueFrame and stopEncoder see no half-built codec.
            this.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (RuntimeException e) {
            this.encoder.release();
            this.encoder = null;
            throw e;
        }

        vl.l(vl.getMethodName(getLogTag()), "codec start ========================================");
        vl.l(vl.getMethodName(getLogTag()), "format: " + format);
        vl.l(vl.getMethodName(getLogTag()), "codec config - resolution   : %d x %d", format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
        vl.l(vl.getMethodName(getLogTag()), "codec config - color format : %s", BulkTransfer.colorFormatName(format.getInteger(MediaFormat.KEY_COLOR_FORMAT)));

        // The bitrate mode key is only set when VBR is supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && format.containsKey(MediaFormat.KEY_BITRATE_MODE)) {
            vl.l(vl.getMethodName(getLogTag()), "codec config - bitrate-mode : %s", BulkTransfer.bitrateModeName(format.getInteger(MediaFormat.KEY_BITRATE_MODE)));
        }
        else {
            vl.l(vl.getMethodName(getLogTag()), "codec config - bitrate-mode : %s", BulkTransfer.bitrateModeName(this.bitrateMode));
        }

        vl.l(vl.getMethodName(getLogTag()), "codec config - bitrate      : %d",   format.getInteger(MediaFormat.KEY_BIT_RATE));
        vl.l(vl.getMethodName(getLogTag()), "codec config - frameRate    : %d",   format.getInteger(MediaFormat.KEY_FRAME_RATE));
        vl.l(vl.getMethodName(getLogTag()), "codec config - I-interval   : %d",   format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));

        // Started before the output thread exists; output produced meanwhile stays in the codec
        // until the first drain.
        this.encoder.start();
        vl.l(vl.getMethodName(getLogTag()), "codec start ----------------------------------------");

        // The thread kind must match circularMode at stop time, since stopEncoder picks the thread
        // to quit by the same flag.
        if(circularMode==false) {
            // Create a thread that will receive encoder output.
            this.encoderThread = new EncoderThread(this.encoder);
            this.encoderThread.setName(getLogTag());
            this.encoderThread.start();
            // Blocks until the thread's Looper and handler exist, so drain requests from the first
            // frames find a handler.
            this.encoderThread.awaitReady();
        }
        else {
            // Built from the final bitrate, frame rate and durationSeconds; changes to these after
            // start do not resize it.
            CircularBuffer cb = new CircularBuffer(this.actualBitrate, this.frameRate, this.durationSeconds);
            this.circularThread = new CircularEncoderThread(this.encoder, cb, this.listener);
            this.circularThread.start();
            this.circularThread.awaitReady();
        }

        // A source attached before start gets its surface events here, using the same fired-flag
        // rules as onAttach.
        Object o = AvcEncoderSource.this.getSource(0, false);
        if (o != null) {
            if (inputSurfaceFired || inputSurface == null) {
                vl.l(vl.getMethodName(getLogTag()), "skip - already fired input-surface create event, %s (" + o + ")", ((BaseEncoder)o).getLogTag());
            }
            else {
                inputSurfaceFired = true;
                vl.l(vl.getMethodName(getLogTag()), "fire input-surface create event, %s (" + o + ")", ((BaseEncoder)o).getLogTag());
                AvcEncoderSource.this.fireSurfaceCreated(o, inputSurface);
                AvcEncoderSource.this.fireSurfaceSize(o, inputSurface, width, height);
            }
        }

        // Sent only after the codec and thread are running.
        AvcEncoderSource.this.notifyEvent( EVENT_START, new Object[]{Integer.valueOf(0), null} );
        vl.e( vl.getMethodName(getLogTag()) );
    }


    /**
     * Order matters: the output thread quits and is joined first, so no drain touches the codec
     * after it is stopped and released.
     */
    private void stopEncoder() {
        vl.l(vl.getMethodName(getLogTag()), "releasing encoder objects");
        if(circularMode==false){
            // Ask the encoder thread to quit, and wait for it to stop.
            EncoderHandler handler = this.encoderThread.getHandler();
            // Drain messages queued before MSG_QUIT are handled first; the Looper then stops and
            // join returns when run ends.
            handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_QUIT));

            try {
                this.encoderThread.join();
            } catch (InterruptedException ie) {
                // An interrupted join is logged and shutdown goes on, so the codec may be released
                // while the thread still runs.
                vl.l(vl.getMethodName(getLogTag()), "Encoder thread join() was interrupted", ie);
            }
        }
        else {
            // Ask the encoder thread to quit, and wait for it to stop.
            CircularEncoderThread.CircularEncoderHandler handler = this.circularThread.getHandler();
            handler.sendMessage(handler.obtainMessage(CircularEncoderThread.CircularEncoderHandler.MSG_QUIT));
            try {
                this.circularThread.join();
            } catch (InterruptedException ie) {
                Log.w("CircularEncoder", "Encoder thread join() was interrupted", ie);
            }
        }

        // The destroy event is sent before the surface is released so the source stops using it
        // first.
        Object o = AvcEncoderSource.this.getSource(0, false);
        if (o != null) {
            if (inputSurfaceFired == false || inputSurface == null) {
                vl.l(vl.getMethodName(getLogTag()), "skip - already fired input-surface destroy event, %s (" + o + ")", ((BaseEncoder)o).getLogTag());
            }
            else {
                inputSurfaceFired = false;
                vl.l(vl.getMethodName(getLogTag()), "fire input-surface destroy event, %s (" + getSource(0, false) + ")", ((BaseEncoder)o).getLogTag());
                AvcEncoderSource.this.fireSurfaceDestroyed(o, inputSurface);
            }
        }

        if (this.inputSurface != null) {
            this.inputSurface.release();
            this.inputSurface = null;
        }

        if (this.encoder != null) {
            // stop before release, as MediaCodec needs; the field is nulled so queueFrame exits on
            // later frames.
            this.encoder.stop();
            this.encoder.release();
            this.encoder = null;
        }

        AvcEncoderSource.this.notifyEvent( EVENT_STOP, new Object[]{Integer.valueOf(0), null} );
    }


    private static int calculateBitrate(int width, int height, int frameRate, float bitrateFactor) {
        // Float product cast to int: 0.1 * 30 * 1920 * 1080 gives 6220800; products beyond
        // Integer.MAX_VALUE saturate at it.
        int bitRate = (int)(bitrateFactor * frameRate * width * height);
        // Logged in binary megabits: 921600 / 1024 / 1024 is about 0.88.
        vl.l(vl.getMethodName(), String.format("bitrate=%5.2f[Mbps]", (bitRate / 1024f) / 1024f));
        return  bitRate;
    }


    /**
     * Returns the first encoder of the specified MIME type that has a recognized color format,
     * or null if no match was found.
     */
    private static MediaCodecInfo selectVideoCodec(String mimeType) {
        vl.l(vl.getMethodName(), "selectVideoCodec:");
        // Get the list of available codecs.
        MediaCodecInfo selectedCodecInfo = null;
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int codecIndex = 0; codecIndex < numCodecs; codecIndex++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(codecIndex);
            if(codecInfo.isEncoder()==false){
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                // MIME types are compared ignoring case.
                if (types[j].equalsIgnoreCase(mimeType)) {
                    // Check color format type.
                    int colorFormat = selectColorFormat(codecInfo, mimeType);
                    // Later matches do not replace the first, but the loop runs on so every type
                    // of every codec is logged.
                    if (colorFormat > 0)
                        if (selectedCodecInfo == null)
                            selectedCodecInfo = codecInfo;
                }

                // The trailing mark is "*" only on rows of the selected codec.
                vl.l(vl.getMethodName(), "[%d-%d/%d-%d] supportedType: %-30s, MIME: %s %s",
                        j+1, types.length, codecIndex+1, numCodecs, codecInfo.getName(), types[j], (selectedCodecInfo != codecInfo) ? "" : "*");
            }
        }
        return selectedCodecInfo;
    }

    /**
     * Returns the first entry of the codec's color format list that isRecognizedFormat accepts, or
     * 0 when none does or the capabilities query throws.
     */
    private static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        vl.l(vl.getMethodName(), "selectColorFormat: codecInfo=[" + codecInfo + "], mimetype=[" + mimeType + "]");
        int colorFormat = 0;
        MediaCodecInfo.CodecCapabilities capabilities;
        try {
            // The capabilities query runs at top thread priority and the priority is set back to
            // normal in finally, whatever it was before the call.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            capabilities = codecInfo.getCapabilitiesForType(mimeType);
        }catch (Exception e) {
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            return 0;
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }

        if (capabilities != null) {
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                colorFormat = capabilities.colorFormats[i];
                if (isRecognizedFormat(colorFormat))
                    break;
                // Reset so that a list with no recognized entry ends with 0 rather than its last
                // entry.
                colorFormat = 0;
            }
        }

        if (colorFormat == 0) {
            vl.l(vl.getMethodName(), "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        }
        return colorFormat;
    }

    /**
     * @param colorFormat: an integer which is defined on MediaCodecInfo.CodecCapabilities
     */
    private static final boolean isRecognizedFormat(int colorFormat) {
        vl.l(vl.getMethodName(), "isRecognizedViewoFormat:colorFormat=" + colorFormat);
        // The list holds the YUV 4:2:0 layouts that queueFrame writes.
        int n = (SUPPORTED_COLOR_FORMATS != null) ? SUPPORTED_COLOR_FORMATS.length : 0;
        for (int i = 0; i < n; i++) {
            if (SUPPORTED_COLOR_FORMATS[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Thread that handles encoder output
     */
    final class EncoderThread extends Thread {

        private MediaCodec encoder;
        private MediaCodec.BufferInfo bufferInfo;
        private EncoderHandler handler;
        /**
         * lock and ready hand-shake with awaitReady and getHandler so other threads only see the
         * handler once it exists.
         */
        private final Object lock = new Object();
        private volatile boolean ready = false;

        private MediaFormat format;
        private MediaFormat outputFormat;
        private CaptureParams sink;
        /**
         * Last codec config bytes seen, kept and passed along in sink under "CodecConfig".
         */
        private byte[] codecConfig;
        /**
         * Starts at 0 for each new thread, so every start begins with no timestamp floor.
         */
        private long lastPts;
        /**
         * Counts drain calls, not frames.
         */
        public int frameCount;

        public EncoderThread(MediaCodec encoder) {
            this.encoder = encoder;
            this.bufferInfo = new MediaCodec.BufferInfo();
        }

        @Override
        public void run() {
            Looper.prepare();
            // A Handler made with no Looper argument binds to the current thread's Looper, so it
            // must be created here, after Looper.prepare.
            handler = new EncoderHandler(this); // must create on encoder thread
            vl.l(vl.getMethodName(getLogTag()), "encoder thread ready");
            // Sets ready under the lock before notify so a waiting awaitReady sees it when it
            // wakes.
            synchronized (lock) {
                ready = true;
                vl.l(vl.getMethodName(getLogTag()), "encoder notify");
                lock.notify();  // signal awaitReady()
            }

            // Blocks handling messages until MSG_QUIT quits the Looper.
            Looper.loop();

            // Cleared after the loop so getHandler throws instead of returning a dead handler.
            synchronized (lock) {
                ready = false;
                handler = null;
            }

            vl.l(vl.getMethodName(getLogTag()), "looper quit");
        }

        /**
         * Waits until the encoder thread is ready to receive messages.
         * <p/>
         * Call from non-encoder thread.
         */
        public void awaitReady() {
            // Loops on the flag to cover spurious wakeups; interrupts are swallowed and the wait
            // resumes.
            synchronized (lock) {
                while (ready == false) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Returns the Handler used to send messages to the encoder thread.
         */
        public EncoderHandler getHandler() {
            // Throws RuntimeException before start and after quit; requestEncoderDrain catches it,
            // stopEncoder does not.
            synchronized (lock) {
                // Confirm ready state.
                if (ready == false) {
                    throw new RuntimeException("not ready");
                }
            }
            return handler;
        }

        /**
         * Extracts all pending data from the encoder and passes it on together with the
         * output parameters.
         */
        public void drainEncoder() {
            // Created once, on the first drain, from outputSink; later frame params written to
            // outputSink do not reach sink.
            if(sink==null) {
                sink = new CaptureParams(false);
                sink.copyFrom(outputSink);
            }
            ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
            while (true) {
                int encoderStatus;
                try {
                    // Zero timeout: returns at once with INFO_TRY_AGAIN_LATER when nothing is
                    // ready, so a drain never blocks the thread.
                    encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 0);
                } catch (IllegalStateException ex) {
                    vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(ex));
                    // A codec stopped under the thread ends this drain and sends EVENT_ERROR with
                    // the message.
                    AvcEncoderSource.this.notifyEvent(EVENT_ERROR, new Object[]{0, ex.getMessage()});
                    break;
                }
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    DebugLog.debug(DebugLog.currentMethodName(), "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: ");
                    // The array is refetched because indexes returned later refer to the new
                    // buffers.
                    encoderOutputBuffers = encoder.getOutputBuffers();
                    DebugLog.debug(DebugLog.currentMethodName(), "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: getOutputBuffers");
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    outputFormat = encoder.getOutputFormat();
                    vl.l(vl.getMethodName(getLogTag()), "encoder output format changed: " + outputFormat);
                    // Stored in sink under "CodecMediaFormat" so consumers of later buffers see
                    // the format.
                    sink.putExtra("CodecMediaFormat", outputFormat);
                } else if (encoderStatus < 0) {
                    vl.l(vl.getMethodName(getLogTag()), "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                    // let's ignore it
                } else {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        // Thrown on the encoder thread; the handler's catch around drainEncoder
                        // prints it and the thread keeps running.
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                    }

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Keep the codec config data and pass it on with the output parameters.
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);
                        codecConfig = new byte[bufferInfo.size];
                        encodedData.get(codecConfig);
                        String str = BulkTransfer.toHexString(codecConfig, 0, bufferInfo.size);
                        vl.l(vl.getMethodName(getLogTag()), "=========================================");
                        vl.l(vl.getMethodName(getLogTag()), "VIDEO-CODEC-CONFIG(" + bufferInfo.size + "): " + str);
                        vl.l(vl.getMethodName(getLogTag()), "-----------------------------------------");
                        sink.putExtra("CodecConfig", codecConfig);
                        // Zeroing the size keeps config bytes from also being delivered as a
                        // frame.
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        // adjust the ByteBuffer values to match BufferInfo
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);
                        sink.putExtra("CodecBufferInfo", bufferInfo);
                        // Keep output timestamps from going backwards.
                        if (bufferInfo.presentationTimeUs < lastPts) {
                            long prev = bufferInfo.presentationTimeUs;
                            bufferInfo.presentationTimeUs = lastPts - bufferInfo.presentationTimeUs + bufferInfo.presentationTimeUs;
                            vl.l(vl.getMethodName(getLogTag()), "outputPTS manipulation=[%d -> %d (prev: %d)]", prev, bufferInfo.presentationTimeUs, lastPts);
                        }
                        lastPts = bufferInfo.presentationTimeUs;
                        sink.setTimestamp(bufferInfo.presentationTimeUs);
                        // Receives the buffer limited to the valid range, the size, sink and
                        // outputTarget.
                        AvcEncoderSource.this.deliver(encodedData, bufferInfo.size, sink, outputTarget);
                    }
                    // Released only after deliver returns, since releasing gives the buffer back
                    // to the codec and its bytes may be overwritten.
                    encoder.releaseOutputBuffer(encoderStatus, false);
                    // End of stream ends the loop even if more output is queued.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        vl.l(vl.getMethodName(getLogTag()), "reached end of stream unexpectedly");
                        break;      // out of while
                    }
                }
            }
        }
        /**
         * Keeps output timestamps from going backwards.
         */
        private long adjustPts(long presentationUs) {
            if (presentationUs < lastPts) {
                long prev = presentationUs;
                presentationUs = lastPts - presentationUs + presentationUs;
                vl.l(vl.getMethodName(getLogTag()), "outputPTS manipulation=[%d -> %d (prev: %d)]", prev, presentationUs, lastPts);
            }
            lastPts = presentationUs;
            return lastPts;
        }

        /**
         * Same steps as drainEncoder, but any exception, including a null buffer, is caught and
         * printed here, and the call counts itself in frameCount.
         */
        public void drainEncoderLoop() {
            final int TIMEOUT_USEC = 0;

            try {
                if (sink == null) {
                    sink = new CaptureParams(false);
                    sink.copyFrom(outputSink);
                }
                ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

                while (true) {
                    int encoderStatus;
                    try {
                        encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                    } catch (IllegalStateException ex) {
                        vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(ex));
                        AvcEncoderSource.this.notifyEvent(EVENT_ERROR, new Object[]{0, ex.getMessage()});
                        break;
                    }
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        break;
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // not expected for an encoder
                        DebugLog.debug(DebugLog.currentMethodName(), "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: ");
                        encoderOutputBuffers = encoder.getOutputBuffers();
                        DebugLog.debug(DebugLog.currentMethodName(), "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: getOutputBuffers");
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // should happen before receiving buffers, and should only happen once
                        outputFormat = encoder.getOutputFormat();
                        vl.l(vl.getMethodName(getLogTag()), "encoder output format changed: " + outputFormat);
                        sink.putExtra("CodecMediaFormat", outputFormat);
                    } else if (encoderStatus < 0) {
                        vl.l(vl.getMethodName(getLogTag()), "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                        // let's ignore it
                    } else {
                        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                        if (encodedData == null) {
                            throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                        }

                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Keep the codec config data and pass it on with the output parameters.
                            encodedData.position(bufferInfo.offset);
                            encodedData.limit(bufferInfo.offset + bufferInfo.size);
                            codecConfig = new byte[bufferInfo.size];
                            encodedData.get(codecConfig);
                            String str = BulkTransfer.toHexString(codecConfig, 0, bufferInfo.size);
                            vl.l(vl.getMethodName(getLogTag()), "=========================================");
                            vl.l(vl.getMethodName(getLogTag()), "VIDEO-CODEC-CONFIG(" + bufferInfo.size + "): " + str);
                            vl.l(vl.getMethodName(getLogTag()), "-----------------------------------------");
                            sink.putExtra("CodecConfig", codecConfig);
                            bufferInfo.size = 0;
                        }

                        if (bufferInfo.size != 0) {
                            // adjust the ByteBuffer values to match BufferInfo
                            encodedData.position(bufferInfo.offset);
                            encodedData.limit(bufferInfo.offset + bufferInfo.size);
                            sink.putExtra("CodecBufferInfo", bufferInfo);
                            // Keep output timestamps from going backwards.
                            if (bufferInfo.presentationTimeUs < lastPts) {
                                long prev = bufferInfo.presentationTimeUs;
                                bufferInfo.presentationTimeUs = lastPts - bufferInfo.presentationTimeUs + bufferInfo.presentationTimeUs;
                                vl.l(vl.getMethodName(getLogTag()), "outputPTS manipulation=[%d -> %d (prev: %d)]", prev, bufferInfo.presentationTimeUs, lastPts);
                            }
                            lastPts = bufferInfo.presentationTimeUs;
                            sink.setTimestamp(bufferInfo.presentationTimeUs);
                            AvcEncoderSource.this.deliver(encodedData, bufferInfo.size, sink, outputTarget);
                        }
                        encoder.releaseOutputBuffer(encoderStatus, false);
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            vl.l(vl.getMethodName(getLogTag()), "reached end of stream unexpectedly");
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Counted once per call, even when nothing was drained.
            frameCount++;

        }

        /**
         * Must run on this thread: Looper.myLooper returns the caller's Looper, which is null on a
         * thread without one.
         */
        public void shutdown() {
            vl.l(vl.getMethodName(getLogTag()), "shutdown");
            Looper.myLooper().quit();
        }
    }

    /**
     * Handler for EncoderThread.  Used for messages sent from the UI thread (or whatever
     * is driving the encoder) to the encoder thread.
     */
    final class EncoderHandler extends Handler {

        /**
         * MSG_FRAME has no case, so sending it reaches default and throws.
         */
        public static final int MSG_FRAME  = 2;
        public static final int MSG_DRAIN  = 1;
        public static final int MSG_QUIT   = 3;

        /**
         * Held weakly; a collected thread makes messages be logged and ignored.
         */
        private WeakReference<EncoderThread> ownerRef;

        public EncoderHandler(EncoderThread et) {
            // Kept for the log tag used in handleMessage.
            outer = AvcEncoderSource.this;
            ownerRef = new WeakReference<EncoderThread>(et);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            EncoderThread encoderThread = ownerRef.get();
            if (encoderThread == null) {
                vl.l(vl.getMethodName(outer.getLogTag()), "EncoderHandler.handleMessage: weak ref is null");
                return;
            }

            switch (what) {
            case MSG_DRAIN: {
                // Drain whatever the encoder has produced so far.
                try {
                    // Exceptions from a drain are printed so one bad buffer does not stop the
                    // Looper.
                    encoderThread.drainEncoder();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Counted per drain message, even when the drain threw.
                encoderThread.frameCount++;

            } break;
            case MSG_QUIT: {
                vl.l(vl.getMethodName(outer.getLogTag()), "shutdown");
                // Quits the Looper of the handling thread, which is EncoderThread, ending its run
                // loop.
                Looper.myLooper().quit();
            } break;
            default:
                // Unknown codes throw on the encoder thread, which would end its Looper.
                throw new RuntimeException("unknown message " + what);
            }
        }

        private AvcEncoderSource outer;
    }

    /**
     * Thread that handles encoder output and keeps it in a circular buffer
     */
    final class CircularEncoderThread extends Thread {
        private MediaCodec encoder;
        private MediaCodec.BufferInfo bufferInfo;
        private CircularEncoderHandler handler;
        private final Object lock = new Object();
        private volatile boolean ready = false;
        private AvcEncoderSource outer;

        //for callback
        OutputCallback listener;

        CircularBuffer circularBuffer;
        /**
         * Set on INFO_OUTPUT_FORMAT_CHANGED and needed by saveToFile for the muxer track; before
         * that it is null.
         */
        MediaFormat outputFormat;
        /**
         * Counts drain calls; every tenth triggers a span report.
         */
        public int frameCount;

        public CircularEncoderThread(MediaCodec encoder, CircularBuffer cb, OutputCallback listener) {
            this.outer = AvcEncoderSource.this;
            this.encoder = encoder;
            this.circularBuffer = cb;
            this.listener = listener;
            this.bufferInfo = new MediaCodec.BufferInfo();
        }

        @Override
        public void run() {
            Looper.prepare();
            // Created after Looper.prepare so it binds to this thread's Looper.
            handler = new CircularEncoderHandler(this); // must create on encoder thread
            Log.d("CircularEncoder", "encoder thread ready");
            // Signals awaitReady under the lock after the handler exists.
            synchronized (lock) {
                ready = true;
                lock.notify();  // signal awaitReady()
            }

            Looper.loop();

            // Cleared after the Looper quits so getHandler throws on a finished thread.
            synchronized (lock) {
                ready = false;
                handler = null;
            }

            Log.d("CircularEncoder", "looper quit");
        }

        /**
         * Waits until the encoder thread is ready to receive messages.
         * <p>
         * Call from non-encoder thread.
         */
        public void awaitReady() {
            synchronized (lock) {
                // Loops on the flag to cover spurious wakeups.
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }

        /**
         * Returns the Handler used to send messages to the encoder thread.
         */
        public CircularEncoderHandler getHandler() {
            synchronized (lock) {
                // Confirm ready state.
                if (!ready) {
                    throw new RuntimeException("not ready");
                }
            }
            return handler;
        }

        /**
         * Drains all pending output from the encoder, and adds it to the circular buffer.
         */
        private void drainEncoderOutput() {
            final int TIMEOUT_USEC = 0;     // no timeout -- check for buffers, bail if none

            ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
            while (true) {
                // Zero timeout, so the loop ends as soon as the codec has nothing ready.
                int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    outputFormat = encoder.getOutputFormat();
                    Log.d("CircularEncoder", "encoder output format changed: " + outputFormat);
                } else if (encoderStatus < 0) {
                    Log.w("CircularEncoder", "unexpected result from encoder.dequeueOutputBuffer: " +
                            encoderStatus);
                    // let's ignore it
                } else {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                " was null");
                    }

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data reaches the muxer through the output format.  Ignore it.
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        // adjust the ByteBuffer values to match BufferInfo
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);

                        // Flags go in with each chunk so the buffer knows which chunks are key
                        // frames.
                        circularBuffer.add(encodedData, bufferInfo.flags,
                                bufferInfo.presentationTimeUs);
                    }

                    // Released after add returns, once the bytes are stored.
                    encoder.releaseOutputBuffer(encoderStatus, false);

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.w("CircularEncoder", "reached end of stream unexpectedly");
                        break;      // out of while
                    }
                }
            }
        }

        /**
         * Drains all pending output from the encoder, adds it to the circular buffer and
         * reports the buffered span to the listener every 10 calls.
         */
        final void drainAndNotify() {
            try {
                ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

                while (true) {
                    int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 0);
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        break;
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // not expected for an encoder
                        encoderOutputBuffers = encoder.getOutputBuffers();
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // should happen before receiving buffers, and should only happen once
                        outputFormat = encoder.getOutputFormat();
                        Log.d("CircularEncoder", "encoder output format changed: " + outputFormat);
                    } else if (encoderStatus < 0) {
                        Log.w("CircularEncoder", "unexpected result from encoder.dequeueOutputBuffer: " +
                                encoderStatus);
                        // let's ignore it
                    } else {
                        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                        if (encodedData == null) {
                            throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                    " was null");
                        }

                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // The codec config data reaches the muxer through the output format.  Ignore it.
                            bufferInfo.size = 0;
                        }

                        if (bufferInfo.size != 0) {
                            // adjust the ByteBuffer values to match BufferInfo
                            encodedData.position(bufferInfo.offset);
                            encodedData.limit(bufferInfo.offset + bufferInfo.size);

                            circularBuffer.add(encodedData, bufferInfo.flags,
                                    bufferInfo.presentationTimeUs);
                        }

                        encoder.releaseOutputBuffer(encoderStatus, false);

                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.w("CircularEncoder", "reached end of stream unexpectedly");
                            break;      // out of while
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            frameCount++;
            // Reports on the 10th, 20th, 30th call and so on, so a 30 fps stream reports about
            // three times a second.
            if (frameCount % 10 == 0) {
                listener.setLongValue(circularBuffer.computeTimeSpan());
            }
        }

        /**
         * Checks that the directory and file can be written, then muxes every buffered chunk into
         * an MP4 file at savePath and reports 0 for success or an error code to the listener.
         */
        final void saveToFile(String savePath) {
            if(savePath == null)
                return;

            int firstIndex;
            MediaCodec.BufferInfo info;
            int trackIndex;
            MediaMuxer muxer = null;
            int result;

            boolean bExist = false;
            // The path must contain "/"; without one lastIdx is -1 and substring(0, -1) throws on
            // the encoder thread.
            int lastIdx = savePath.lastIndexOf("/");
            String sParentPathName = savePath.substring(0, lastIdx);
            String sFileName = savePath.substring(lastIdx + 1);

            // CHECK FILE
            File directory = new File(sParentPathName);
            // The mkdirs result is not used; the checks below end true whenever the directory
            // exists.
            directory.mkdirs();
            if (directory.canWrite()) {
                bExist = true;
            } else if (directory.exists()) {
                bExist = true;
            }

            if(bExist == true) {
                File file = new File(directory, sFileName);
                try {
                    // Opening a FileOutputStream creates the file or truncates it to zero length,
                    // which proves it is writable.
                    new BufferedOutputStream(new FileOutputStream(file)).close();
                    bExist = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    bExist = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    bExist = false;
                }
            }

            // A path that cannot be written returns here without calling the listener.
            if( bExist == false ) {
                return;
            }

            firstIndex = circularBuffer.getFirstIndex();
            // A negative index means nothing is buffered; the listener gets 1.
            if (firstIndex < 0) {
                Log.w("CircularEncoder", "Unable to get first index");
                listener.setIntValue(1);
                return;
            }

            info = new MediaCodec.BufferInfo();
            try {
                muxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // Needs outputFormat from an earlier drain; a null format throws here and the
                // listener gets 2.
                trackIndex = muxer.addTrack(outputFormat);
                muxer.start();

                // Writes chunks in buffer order until getNextIndex returns a negative index; the
                // chunk's flags and timestamp come back through info.
                do {
                    ByteBuffer buf = circularBuffer.getChunk(firstIndex, info);
                    muxer.writeSampleData(trackIndex, buf, info);
                    firstIndex = circularBuffer.getNextIndex(firstIndex);
                } while (firstIndex >= 0);

                result = 0;
            } catch (Exception ioe) {
                Log.w("CircularEncoder", "muxer failed", ioe);
                vl.err(vl.getMethodName(outer.getLogTag()), vl.getStackTraceToString(ioe));
                // Any failure while muxing reports 2 to the listener.
                result = 2;
            } finally {
                // stop and release each have their own try, so release still runs when stop
                // throws, as it can after a failed write.
                if (muxer != null) {
                    try {
                        muxer.stop();
                    } catch (Exception e) {
                        vl.err(vl.getMethodName(outer.getLogTag()), vl.getStackTraceToString(e));
                    }
                    try {
                        muxer.release();
                    } catch (Exception e) {
                        vl.err(vl.getMethodName(outer.getLogTag()), vl.getStackTraceToString(e));
                    }
                }
            }

            // Called after the muxer is released, so the file is complete when the listener hears
            // 0.
            listener.setIntValue(result);

        }

        /**
         * Called by the handler on this thread, where Looper.myLooper is this thread's Looper.
         */
        void quitLooper() {
            Looper.myLooper().quit();
        }

        /**
         * Handler for CircularEncoderThread.  Used for messages sent from the UI thread (or whatever
         * is driving the encoder) to the encoder thread.
         */
        final class CircularEncoderHandler extends Handler {
            /**
             * Private, but the enclosing class can use them, which is how requestCircularDrain,
             * saveCircularBuffer and stopEncoder post messages.
             */
            private static final int MSG_DRAIN_ENCODER = 1;
            private static final int MSG_SAVE_FILE = 2;
            private static final int MSG_QUIT = 3;

            // This shouldn't need to be a weak ref, since we'll go away when the Looper quits,
            // but no real harm in it.
            private WeakReference<CircularEncoderThread> ownerRef;

            public CircularEncoderHandler(CircularEncoderThread et) {
                ownerRef = new WeakReference<>(et);
            }

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                // A collected thread makes the message be logged and ignored.
                CircularEncoderThread encoderThread = ownerRef.get();
                if (encoderThread == null) {
                    Log.w("CircularEncoder", "EncoderHandler.handleMessage: weak ref is null");
                    return;
                }

                switch (what) {
                    case MSG_DRAIN_ENCODER: {
                        encoderThread.drainAndNotify();
                        break;
                    }
                    case MSG_SAVE_FILE: {
                        // The save path travels as the message object and must be a String.
                        encoderThread.saveToFile((String)msg.obj);
                        break;
                    }
                    case MSG_QUIT: {
                        encoderThread.quitLooper();
                        break;
                    }
                    default:
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }

    /**
     * Asks the circular encoder thread to drain pending encoder output.
     */
    public void requestCircularDrain() {
        try {
            // Send message to begin draining the encoder
            CircularEncoderThread.CircularEncoderHandler handler = circularThread.getHandler();
            handler.sendMessage(handler.obtainMessage(CircularEncoderThread.CircularEncoderHandler.MSG_DRAIN_ENCODER));
        }catch(RuntimeException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Initiates saving the currently-buffered frames to the specified output file.  The
     * data will be written as a .mp4 file.  The call returns immediately.  When the file
     * save completes, the listener will be notified.
     */
    public void saveCircularBuffer(String savePath){
        CircularEncoderThread encoderThread = circularThread;
        CircularEncoderThread.CircularEncoderHandler handler = encoderThread.getHandler();
        handler.sendMessage(handler.obtainMessage(CircularEncoderThread.CircularEncoderHandler.MSG_SAVE_FILE, savePath));
    }

    /**
     * Read by startEncoder, onFrame and stopEncoder; change it only while stopped.
     */
    private boolean circularMode;
    /**
     * Seconds of video passed to the CircularBuffer at start.
     */
    private int durationSeconds = 10;

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public boolean isCircularMode() {
        return circularMode;
    }

    public void setCircularMode(boolean circularMode) {
        this.circularMode = circularMode;
    }

    public void setListener(OutputCallback listener) {
        this.listener = listener;
    }

    /** An encoder without a size of its own takes its source's. */
    public boolean usesSourceResolution() {
        return width <= 0 || height <= 0;
    }
}
