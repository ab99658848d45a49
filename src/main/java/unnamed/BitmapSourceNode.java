/*
 * Turns a still Bitmap into a stream of video frames. Opening the connection starts a repeating
 * task on a shared scheduler, and closing it cancels that task. Each tick calls deliverFrame,
 * which takes the picture from getOutput and passes it on with capture parameters. pushBitmap,
 * setFormat and setFrameRate change the picture, size or rate under the node's lock. The first two
 * clear the cached scaled copy so that the next frame rebuilds it, and a rate change reschedules
 * the task while the node is started.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A still picture as a video source: while started it hands its Bitmap on at its frame rate, so a
 * graph with no camera still composes. setFormat scales the picture to the given size.
 */
public class BitmapSourceNode extends BaseEncoder {
    private static final String TAG = "sr-v-bmp";
    /**
     * One thread shared by every instance, so the frame tasks of all nodes run one after another
     * on it.
     */
    private static final ScheduledExecutorService pump = Executors.newSingleThreadScheduledExecutor();

    protected Bitmap bitmap;
    /**
     * Cached result of getOutput; null means it is rebuilt from bitmap and format on the next
     * call.
     */
    private Bitmap output;
    /**
     * Width and height of 0 mean no size is set: getOutput then passes the picture at its own
     * size, and getActiveFormat reports that size.
     */
    private final VideoFormat format = new VideoFormat();
    /**
     * The repeating delivery task, or null when none is scheduled.
     */
    private ScheduledFuture<?> task;

    public BitmapSourceNode(CameraSdk aContext, String aName) throws Exception {
        this(aContext, aName, null);
    }

    public BitmapSourceNode(CameraSdk aContext, String aName, Bitmap aBitmap) throws Exception {
        super(aContext, aName, TAG);
        format.fps = 24;
        format.fourcc = VideoFormat.FORMAT_MJPEG;
        bitmap = aBitmap;
        // Open starts the frame task and close cancels it. Start and stop accept without doing
        // anything. onFrame returns false because the node only produces frames.
        connectionCallback = new ConnectionCallback() {
            @Override
            public boolean onOpen() {
                schedule();
                return true;
            }

            @Override
            public boolean onClose() {
                cancel();
                return true;
            }

            @Override
            public boolean onStart() { return true; }

            @Override
            public boolean onStop() { return true; }

            // a still picture takes no source
            @Override
            public boolean onAttach(Object source, Object sink) { return source == null; }

            @Override
            public void onDetach(Object source, Object sink) { }

            @Override
            public boolean onFrame(Object data, int size, Object params, Object sender) { return false; }
        };
    }

    /** Replaces the picture; a started node hands it on at once. */
    public void pushBitmap(Bitmap aBitmap) {
        synchronized (this) {
            bitmap = aBitmap;
            // Clearing the cache makes getOutput scale the new picture rather than hand on the old
            // one.
            output = null;
        }
        // Delivers at once so the new picture shows without waiting for the next tick.
        if (isStarted())
            deliverFrame();
    }

    public int setFrameRate(int aFps) {
        int previous = format.fps;
        format.fps = aFps;
        // schedule cancels the old task first, so the new period replaces the old one instead of
        // adding a second stream.
        if (isStarted())
            schedule();
        return previous;
    }

    public void setFormat(int aWidth, int aHeight, int aFps, int aFourcc) {
        synchronized (this) {
            format.width = aWidth;
            format.height = aHeight;
            format.fourcc = aFourcc;
            output = null;
        }
        // The rate goes through setFrameRate so that a started node also reschedules.
        setFrameRate(aFps);
    }

    public VideoFormat getActiveFormat() {
        synchronized (this) {
            VideoFormat active = format.copy();
            // With no size set, reports the picture's own size: a 0x0 format with a 1920x1080
            // bitmap reports 1920x1080.
            if (active.width == 0 && bitmap != null) {
                active.width = bitmap.getWidth();
                active.height = bitmap.getHeight();
            }
            return active;
        }
    }

    /** The picture as handed on: the Bitmap, scaled to the format's size when one is set. */
    protected synchronized Bitmap getOutput() {
        if (output == null && bitmap != null) {
            // Scales only when both sizes are set and differ. A 1280x720 bitmap with a 640x360
            // format gets a new scaled Bitmap; with 0x0 or 1280x720 the original Bitmap is handed
            // on.
            output = (format.width > 0 && format.height > 0
                    && (bitmap.getWidth() != format.width || bitmap.getHeight() != format.height))
                    ? Bitmap.createScaledBitmap(bitmap, format.width, format.height, true) : bitmap;
        }
        return output;
    }

    protected void deliverFrame() {
        Bitmap frame = getOutput();
        // Without a picture the tick delivers nothing.
        if (frame == null)
            return;
        CaptureParams params = newCaptureParams();
        params.setOutputWidth(frame.getWidth());
        params.setOutputHeight(frame.getHeight());
        params.setOutputFrameCount(format.fps);
        // Microseconds from the monotonic clock, so timestamps never go backwards when the wall
        // clock changes.
        params.setTimestamp(System.nanoTime() / 1000L);
        deliver(frame, 0, params, outputTarget);
    }

    private synchronized void schedule() {
        cancel();
        // At 24 fps the period is 1000000 / 24 = 41666 µs. An fps of 0 or below is clamped to 1,
        // giving one frame per second instead of a division by zero.
        long periodUs = 1000000L / Math.max(1, format.fps);
        // The initial delay of 0 sends the first frame immediately.
        task = pump.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                deliverFrame();
            }
        }, 0, periodUs, TimeUnit.MICROSECONDS);
    }

    private synchronized void cancel() {
        if (task != null) {
            // false lets a delivery that is already running finish instead of interrupting it.
            task.cancel(false);
            task = null;
        }
    }

    /**
     * Orders VideoFormat by fourcc descending, then width, height and fps ascending. Each field's
     * difference gives the sign: widths 640 and 1280 give -640, so 640 sorts first.
     */
    static final class VideoFormatComparator implements Comparator {
        VideoFormatComparator(BitmapSourceNode bitmapsourcenode){

        }
        @Override
        public final int compare(Object o, Object o1) {
            // fourcc descending, then width, height and fps ascending
            VideoFormat videoformat = (VideoFormat) o;
            VideoFormat videoformat1 = (VideoFormat) o1;
            if(videoformat.fourcc != videoformat1.fourcc)
                return videoformat1.fourcc - videoformat.fourcc;
            if(videoformat.width != videoformat1.width)
                return videoformat.width - videoformat1.width;
            if(videoformat.height != videoformat1.height)
                return videoformat.height - videoformat1.height;
            if(videoformat.fps != videoformat1.fps)
                return videoformat.fps - videoformat1.fps;
            return 0;

         }
        /**
         * Same ordering as compare, on typed arguments.
         */
        private static int compareFormats(VideoFormat videoformat, VideoFormat videoformat1) {
            if(videoformat.fourcc != videoformat1.fourcc)
                return videoformat1.fourcc - videoformat.fourcc;
            if(videoformat.width != videoformat1.width)
                return videoformat.width - videoformat1.width;
            if(videoformat.height != videoformat1.height)
                return videoformat.height - videoformat1.height;
            if(videoformat.fps != videoformat1.fps)
                return videoformat.fps - videoformat1.fps;
            return 0;
        }
    }
}
