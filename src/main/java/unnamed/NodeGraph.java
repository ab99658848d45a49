package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.dradalia.camerafi.vl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The video mixer: it composes the pictures of its sources, in their layer order and with the
 * properties kept in its Compositor, into one program picture for each sink (the video encoder,
 * the display). Positions are the layer's centre in -1..1 (y up), sizes are parts of the sink's
 * width and height, rotations are degrees clockwise. A property set for MAIN holds for every sink;
 * one set for a sink holds for that sink alone. The picture is drawn with a Canvas into a Bitmap,
 * each time the fastest source hands on a frame.
 */
public class NodeGraph extends BaseEncoder {
    private static final String TAG = "sk-v-mix";
    /** The property key that holds for every sink. */
    public static final Object MAIN = null;
    public static final int EVENT_CAPTURE = 2;

    private static final int MSG_PARENT_ADDED = 16;
    private static final int MSG_RENDER = 17;

    private static final HashMap<CameraSdk, NodeGraph> graphs = new HashMap<CameraSdk, NodeGraph>();

    public final Compositor compositor = new Compositor();
    final FastestFpsSelector fastestFpsSelector;

    private final ArrayList<Object> nodes = new ArrayList<Object>();
    private final HashMap<Object, Bitmap> frames = new HashMap<Object, Bitmap>();
    private final HashMap<Object, FrameSink> frameSinks = new HashMap<Object, FrameSink>();
    private final HashMap<Object, LayerRenderer> renderers = new HashMap<Object, LayerRenderer>();
    private final HandlerThread renderThread;
    private int[] captureRequest;
    private int composedCount;
    private long statsTimeUs;

    public NodeGraph(CameraSdk aContext, String aName) throws Exception {
        super(aContext, aName, TAG);
        connectionCallback = new ComponentSelectorCallback(this);
        renderThread = new HandlerThread(getLogTag());
        renderThread.start();
        fastestFpsSelector = new FastestFpsSelector(renderThread.getLooper());
        synchronized (graphs) {
            if (!graphs.containsKey(aContext))
                graphs.put(aContext, this);
        }
    }

    /** The first graph made for the context. */
    public static NodeGraph from(CameraSdk aContext) {
        synchronized (graphs) {
            return graphs.get(aContext);
        }
    }

    @Override
    public void release() {
        super.release();
        fastestFpsSelector.running = false;
        renderThread.quitSafely();
        synchronized (graphs) {
            if (graphs.get(sdk) == this)
                graphs.remove(sdk);
        }
    }

    //------------------------------------------------------------------------
    // Layers
    //------------------------------------------------------------------------
    public Object getNodeAt(int aIndex) {
        synchronized (nodes) {
            return (aIndex >= 0 && aIndex < nodes.size()) ? nodes.get(aIndex) : null;
        }
    }

    public int indexOf(Object aNode) {
        synchronized (nodes) {
            return nodes.indexOf(aNode);
        }
    }

    /** Puts the node on top of the layers, if it isn't among them. */
    public void addNode(Object aNode) {
        synchronized (nodes) {
            if (!nodes.contains(aNode))
                nodes.add(aNode);
        }
    }

    /** Puts the node in the layer at the index, in place of the node that was there; only a linked source takes a layer. */
    public void replaceNode(int aIndex, Object aNode) {
        synchronized (linkLock) {
            if (!tracks.contains(aNode))
                return;
        }
        synchronized (nodes) {
            int oldIndex = nodes.indexOf(aNode);
            if (oldIndex >= 0 && oldIndex == aIndex)
                return;
            nodes.remove(aNode);
            if (oldIndex >= 0 && oldIndex < aIndex)
                aIndex--;
            if (aIndex >= 0 && aIndex < nodes.size())
                nodes.set(aIndex, aNode);
            else
                nodes.add(aNode);
        }
    }

    /** Moves the node to the z-order (0 is the bottom layer), beyond the top when it is larger. */
    public void setZOrder(Object aNode, int aZOrder) {
        synchronized (nodes) {
            nodes.remove(aNode);
            nodes.add(Math.max(0, Math.min(aZOrder, nodes.size())), aNode);
        }
    }

    /** The graph's entry for a node; while it is suspended the node is left out of the pictures. */
    public FrameSink findSink(Object aNode) {
        synchronized (frameSinks) {
            FrameSink frameSink = frameSinks.get(aNode);
            if (frameSink == null) {
                frameSink = new FrameSink(aNode);
                frameSinks.put(aNode, frameSink);
            }
            return frameSink;
        }
    }

    //------------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------------
    public void setPosX(Object node, double value, Object sink) { compositor.set(Compositor.X, 0, node, sink, value); }
    public void setPosY(Object node, double value, Object sink) { compositor.set(Compositor.Y, 0, node, sink, value); }
    public void setScaleX(Object node, double value, Object sink) { compositor.set(Compositor.WIDTH, 0, node, sink, value); }
    public void setScaleY(Object node, double value, Object sink) { compositor.set(Compositor.HEIGHT, 0, node, sink, value); }
    public void setRotation(Object node, double value, Object sink) { compositor.set(Compositor.ROTATION, 0, node, sink, value); }
    public void setFlipHorizontal(Object node, boolean value, Object sink) { compositor.set(Compositor.FLIP_H, 0, node, sink, value); }
    public void setFlipVertical(Object node, boolean value, Object sink) { compositor.set(Compositor.FLIP_V, 0, node, sink, value); }
    /** Shows the node on the sink (every sink for MAIN), or hides it there. */
    public void setActive(Object node, boolean value, Object sink) { compositor.set(Compositor.HIDDEN, 0, node, sink, !value); }
    /** Opacity in percent. */
    public void setOpacity(Object node, int percent) { compositor.set(Compositor.OPACITY, 0, node, MAIN, percent); }
    /** Keeps the source's aspect, taking the width as given. */
    public void setAspectFitWidth(Object node, boolean value, Object sink) { compositor.set("fixedRatioWidth", 0, node, sink, value); }
    public void setAspectFitHeight(Object node, boolean value, Object sink) { compositor.set("fixedRatioHeight", 0, node, sink, value); }
    /** The fragment shader for a z-order position, for the GL renderer; the Canvas renderer has no shaders. */
    public void setShader(int zOrder, String fragmentShader) {
        compositor.set("fragmentShader", 1, zOrder, Compositor.shaderContext, fragmentShader);
    }

    public double getX(Object node, int zOrder, Object sink) { return compositor.getX(node, zOrder, sink); }
    public double getY(Object node, int zOrder, Object sink) { return compositor.getY(node, zOrder, sink); }
    public double getScaleX(Object node, int zOrder, Object sink) { return compositor.getWidth(node, zOrder, sink); }
    public double getScaleY(Object node, int zOrder, Object sink) { return compositor.getHeight(node, zOrder, sink); }
    public double getRotation(Object node, int zOrder, Object sink) { return compositor.getRotation(node, zOrder, sink); }
    public boolean getFlipX(Object node, int zOrder, Object sink) { return compositor.isFlipH(node, zOrder, sink); }
    public boolean getFlipY(Object node, int zOrder, Object sink) { return compositor.isFlipV(node, zOrder, sink); }

    /** The node's properties on the sink, as ratios. */
    public SettingsState getSettings(Object node, Object sink) {
        int zOrder = indexOf(node);
        SettingsState state = new SettingsState();
        state.zOrder = zOrder;
        state.rotation = (float) compositor.getRotation(node, zOrder, sink);
        state.flipH = compositor.isFlipH(node, zOrder, sink);
        state.flipV = compositor.isFlipV(node, zOrder, sink);
        state.hidden = compositor.isHidden(node, zOrder, sink);
        return state;
    }

    /** Pictures composed since the last call, and the microseconds that took. */
    public Pair<Integer, Long> getStats(int aIndex) {
        long now = System.nanoTime() / 1000L;
        synchronized (frames) {
            Pair<Integer, Long> stats = Pair.create(composedCount, statsTimeUs == 0 ? 0L : now - statsTimeUs);
            composedCount = 0;
            statsTimeUs = now;
            return stats;
        }
    }

    /** Asks for the next program picture at the given size; it comes as EVENT_CAPTURE with the Bitmap. */
    public void requestCapture(int aFlags, int aWidth, int aHeight) {
        synchronized (frames) {
            captureRequest = new int[] {aWidth, aHeight};
        }
    }

    //------------------------------------------------------------------------
    // Composition
    //------------------------------------------------------------------------
    private void compose() {
        ArrayList<BaseEncoder> sinks;
        synchronized (linkLock) {
            sinks = new ArrayList<BaseEncoder>(children);
        }
        for (BaseEncoder child : sinks) {
            if (findSink(child).suspended || child.connectionCallback == null)
                continue;
            int width = DisplayConstants.screenWidth;
            int height = DisplayConstants.screenHeight;
            if (child instanceof AvcEncoderSource) {
                width = ((AvcEncoderSource) child).getWidth();
                height = ((AvcEncoderSource) child).getHeight();
            } else if (child instanceof DisplayViewNode && ((DisplayViewNode) child).getWidth() > 0) {
                width = ((DisplayViewNode) child).getWidth();
                height = ((DisplayViewNode) child).getHeight();
            }
            CaptureParams params = newCaptureParams();
            params.setOutputWidth(width);
            params.setOutputHeight(height);
            params.setTimestamp(System.nanoTime() / 1000L);
            child.connectionCallback.onFrame(composeFor(child, width, height), 0, params, this);
        }
        int[] request;
        synchronized (frames) {
            request = captureRequest;
            captureRequest = null;
        }
        if (request != null) {
            notifyEvent(EVENT_CAPTURE, new Object[] {composeFor(MAIN, request[0], request[1])});
        }
        synchronized (frames) {
            composedCount++;
        }
    }

    /** Draws every layer that has a picture into a new Bitmap of the sink's size. */
    Bitmap composeFor(Object sink, int width, int height) {
        LayerRenderer renderer;
        synchronized (renderers) {
            renderer = renderers.get(sink);
            if (renderer == null) {
                renderer = new LayerRenderer(compositor);
                renderer.sink = sink;
                renderers.put(sink, renderer);
            }
        }
        if (renderer.width != width || renderer.height != height) {
            renderer.width = width;
            renderer.height = height;
            renderer.clearLayerCache();
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        int bkColor = compositor.getBkColor(sink);
        canvas.drawColor(Compositor.isValidColor(bkColor) ? (0xFF000000 | bkColor) : Color.BLACK);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        ArrayList<Object> layers;
        synchronized (nodes) {
            layers = new ArrayList<Object>(nodes);
        }
        for (int z = 0; z < layers.size(); z++) {
            Object node = layers.get(z);
            Bitmap frame;
            synchronized (frames) {
                frame = frames.get(node);
            }
            if (frame == null || findSink(node).suspended)
                continue;
            SettingsState layer = renderer.resolveLayerState(node, z, frame.getWidth(), frame.getHeight(), null);
            if (layer.hidden)
                continue;
            paint.setAlpha(compositor.getOpacity(node, z, sink) * 255 / 100);
            canvas.save();
            canvas.translate((width + layer.x) / 2f, (height + layer.y) / 2f);
            canvas.rotate(layer.rotation);
            canvas.scale(layer.flipH ? -1 : 1, layer.flipV ? -1 : 1);
            canvas.drawBitmap(frame, null, new RectF(-layer.width / 2f, -layer.height / 2f,
                    layer.width / 2f, layer.height / 2f), paint);
            canvas.restore();
        }
        return picture;
    }

    final class SelectorHandler extends Handler {
        SelectorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PARENT_ADDED) {
                boolean linked;
                synchronized (linkLock) {
                    linked = tracks.contains(msg.obj);
                }
                if (linked)
                    addNode(msg.obj);
                fastestFpsSelector.fastest = null;
            } else if (msg.what == MSG_RENDER) {
                try {
                    compose();
                } catch (Exception e) {
                    vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
                }
            }
        }
    }

    /**
     * Picks the source whose frames start the composition: the one that handed on the most frames
     * in the last second. Until one is picked, every frame does.
     */
    final class FastestFpsSelector {
        final NodeGraph flags = NodeGraph.this;
        final SelectorHandler handler;
        volatile boolean running;
        volatile Object fastest;
        private final HashMap<Object, Integer> counts = new HashMap<Object, Integer>();

        FastestFpsSelector(Looper looper) {
            handler = new SelectorHandler(looper);
            running = true;
            Thread poll = new Thread(new FastestFpsPollTask(this), getLogTag() + "-fps");
            poll.setDaemon(true);
            poll.start();
        }

        void onOutputParamsChanged(Object frame, Object params, Object sender) {
            if (!(frame instanceof Bitmap))
                return;
            synchronized (frames) {
                frames.put(sender, (Bitmap) frame);
            }
            synchronized (counts) {
                Integer count = counts.get(sender);
                counts.put(sender, count == null ? 1 : count + 1);
            }
            Object current = fastest;
            if (current == null || current == sender) {
                handler.removeMessages(MSG_RENDER);
                handler.sendEmptyMessage(MSG_RENDER);
            }
        }

        void checkFastest(boolean reset) {
            synchronized (counts) {
                Object best = null;
                int bestCount = 0;
                for (Object sender : counts.keySet()) {
                    if (counts.get(sender) > bestCount) {
                        best = sender;
                        bestCount = counts.get(sender);
                    }
                }
                fastest = best;
                if (reset)
                    counts.clear();
            }
        }

        void removeParent(Object parent) {
            synchronized (frames) {
                frames.remove(parent);
            }
            synchronized (counts) {
                counts.remove(parent);
            }
            synchronized (nodes) {
                nodes.remove(parent);
            }
            if (fastest == parent)
                fastest = null;
        }
    }
}
