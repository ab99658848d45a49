package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.TextureView;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

/**
 * Holds the media pipeline of the app. init builds it: the phone camera and the other picture
 * sources go into the node graph, which composes the program picture for the video encoder and
 * the display; the microphone and the other sound sources go into the audio mixer, which feeds
 * the audio encoder. Both encoders feed the MP4 muxer and the live output.
 */
public class LiveNodeManager {
    public static CameraSdk nodeContext;
    public static NodeGraph nodeGraph;
    public static AudioMixer sourceGraph;
    public static PhoneCameraSource cameraSource;
    public static UsbCameraSession cameraNode;
    public static UsbDeviceSource screenSourceNode;
    public static UsbDeviceManager displayNode;
    public static MicSource mic;
    public static AvcEncoderSource videoCodec;
    public static AacEncoder audioCodec;
    public static Mp4Muxer muxer;
    public static LiveStreamer liveOutput;

    private static BitmapSourceNode watermark;
    private static BitmapSourceNode watermark360;
    private static ScreenCastNode screenCast;
    private static TextureView displayView;

    /** Builds the pipeline once; later calls only hand the SDK the new context. */
    public static synchronized void init(Context context) throws Exception {
        if (nodeContext == null)
            nodeContext = new CameraSdk(context);
        else
            nodeContext.attachContext(context);
        if (nodeGraph != null)
            return;
        nodeGraph = new NodeGraph(nodeContext, "mixer");
        sourceGraph = new AudioMixer(nodeContext, "audio_mixer");
        videoCodec = new AvcEncoderSource(nodeContext, "video_encoder");
        audioCodec = new AacEncoder(nodeContext, "audio_encoder");
        muxer = new Mp4Muxer(nodeContext, "muxer");
        liveOutput = new LiveStreamer(nodeContext, "live_output", LiveStreamer.URL_TYPE_RTMP, null);
        cameraSource = new PhoneCameraSource(nodeContext, "builtin_cam");
        mic = new MicSource(nodeContext, "mic");

        BaseEncoder.link(nodeGraph, videoCodec);
        BaseEncoder.link(sourceGraph, audioCodec);
        BaseEncoder.link(videoCodec, muxer);
        BaseEncoder.link(audioCodec, muxer);
        BaseEncoder.link(videoCodec, liveOutput);
        BaseEncoder.link(audioCodec, liveOutput);
        BaseEncoder.link(cameraSource, nodeGraph);
        nodeGraph.addNode(cameraSource);
        attachMic();
    }

    /** The view that shows the program; touches on it focus the camera. */
    public static void setDisplayView(TextureView view) {
        displayView = view;
    }

    //------------------------------------------------------------------------
    // Microphone
    //------------------------------------------------------------------------
    public static void attachMic() throws Exception {
        if (mic == null)
            mic = new MicSource(nodeContext, "mic");
        BaseEncoder.link(mic, sourceGraph);
        sourceGraph.setZOrder(mic, 0);
        mic.start();
    }

    public static void detachMic() {
        if (mic != null) {
            mic.stop();
            BaseEncoder.unlink(mic, sourceGraph);
        }
    }

    public static void releaseMic() {
        if (mic != null) {
            mic.release();
            mic = null;
        }
    }

    //------------------------------------------------------------------------
    // Camera
    //------------------------------------------------------------------------
    public static void stopCameraSource() {
        if (cameraSource != null) {
            cameraSource.stop();
            if (nodeGraph != null)
                BaseEncoder.unlink(cameraSource, nodeGraph);
        }
    }

    public static boolean isFocusLocked() {
        return cameraSource != null && cameraSource.isFocusLocked();
    }

    public static void setFocusLocked(boolean locked) {
        if (cameraSource != null)
            cameraSource.setFocusLocked(locked);
    }

    /** Focuses the camera at a touch on a view of the given size (the display view's, when 0). */
    public static void onTouch(MotionEvent event, int width, int height) {
        if (width <= 0 && displayView != null) {
            width = displayView.getWidth();
            height = displayView.getHeight();
        }
        if (cameraSource != null && width > 0 && height > 0)
            cameraSource.focusAtPoint(event.getX(), event.getY(), width, height, null);
    }

    //------------------------------------------------------------------------
    // Screen capture
    //------------------------------------------------------------------------
    public static ScreenCastNode getScreenCast() {
        if (screenCast == null && nodeContext != null) {
            try {
                screenCast = new ScreenCastNode(nodeContext, "screen_cast");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return screenCast;
    }

    /** Screen mode: the screen takes the camera's place in the program. */
    public static void prepareScreenMode() {
        stopCameraSource();
        getScreenCast();
    }

    public static void linkScreenRecorder() {
        ScreenCastNode cast = getScreenCast();
        if (cast != null && BaseEncoder.link(cast, nodeGraph))
            nodeGraph.setZOrder(cast, 0);
    }

    public static void unlinkScreenRecorder() {
        if (screenCast != null) {
            screenCast.stop();
            BaseEncoder.unlink(screenCast, nodeGraph);
        }
    }

    /** Releases every node of the pipeline; init builds it anew. */
    public static synchronized void releaseNodes() {
        BaseEncoder[] nodes = {liveOutput, muxer, videoCodec, audioCodec, cameraSource, mic, watermark,
                watermark360, screenCast, sourceGraph, nodeGraph};
        for (BaseEncoder node : nodes) {
            if (node != null)
                node.release();
        }
        // the camera screen's display was a sink of the graph: the screen makes it anew for the next graph
        if (MainActivity.mainDisplay != null) {
            MainActivity.mainDisplay.release();
            MainActivity.mainDisplay = null;
        }
        liveOutput = null;
        muxer = null;
        videoCodec = null;
        audioCodec = null;
        cameraSource = null;
        mic = null;
        watermark = null;
        watermark360 = null;
        screenCast = null;
        sourceGraph = null;
        nodeGraph = null;
    }

    //------------------------------------------------------------------------
    // Watermarks
    //------------------------------------------------------------------------
    public static BitmapSourceNode getWatermark() {
        return watermark;
    }

    /** Puts the app's mark at the lower right of the program. */
    public static void addCameraWatermark(Context context) throws Exception {
        if (watermark != null)
            return;
        watermark = addMark(context, "watermark");
        moveWatermark(0.80, -0.80);
    }

    public static void removeCameraWatermark() {
        removeMark(watermark);
        watermark = null;
    }

    /** The mark for 360-degree pictures sits at the bottom centre. */
    public static void add360Watermark(Context context) throws Exception {
        if (watermark360 != null)
            return;
        watermark360 = addMark(context, "watermark360");
        updateWatermark360();
    }

    public static void removeWatermark360() {
        removeMark(watermark360);
        watermark360 = null;
    }

    public static void updateWatermark360() {
        if (watermark360 != null) {
            nodeGraph.setPosX(watermark360, 0.0, NodeGraph.MAIN);
            nodeGraph.setPosY(watermark360, -0.80, NodeGraph.MAIN);
        }
    }

    public static void moveWatermark(double x, double y) {
        if (watermark != null) {
            nodeGraph.setPosX(watermark, x, NodeGraph.MAIN);
            nodeGraph.setPosY(watermark, y, NodeGraph.MAIN);
        }
    }

    /** The marks keep the height of DisplayConstants.watermarkScale, and their aspect. */
    public static void updateWatermarkSize() {
        for (BitmapSourceNode mark : new BitmapSourceNode[] {watermark, watermark360}) {
            if (mark != null) {
                nodeGraph.setScaleY(mark, DisplayConstants.watermarkScale, NodeGraph.MAIN);
                nodeGraph.setAspectFitHeight(mark, true, NodeGraph.MAIN);
            }
        }
    }

    private static BitmapSourceNode addMark(Context context, String name) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.camerafi_live_logo);
        BitmapSourceNode mark = new BitmapSourceNode(nodeContext, name, bitmap);
        mark.setFrameRate(1);
        BaseEncoder.link(mark, nodeGraph);
        nodeGraph.addNode(mark);
        nodeGraph.setScaleY(mark, DisplayConstants.watermarkScale, NodeGraph.MAIN);
        nodeGraph.setAspectFitHeight(mark, true, NodeGraph.MAIN);
        mark.start();
        return mark;
    }

    private static void removeMark(BitmapSourceNode mark) {
        if (mark != null) {
            mark.release();
            nodeGraph.compositor.remove(mark);
        }
    }
}
