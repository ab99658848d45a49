package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.dradalia.camerafi.vl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every media node. A node holds its sources (tracks) and sinks, and the graph runs through
 * each node's ConnectionCallback: start and stop, the check and the notice when a link is made or
 * removed, and the data that a source hands on. Sinks give their input surfaces to their sources
 * through the source's SurfaceListener. Events go to the node's listeners on the main thread.
 */
public abstract class BaseEncoder {

    /**
     * The slots of a node. onAttach and onDetach get (source, null) when a source is linked to this
     * node, and (null, sink) when a sink is linked to it. onFrame gets what a source hands on:
     * the data, its size or index, the source's CaptureParams and the source itself.
     */
    public interface ConnectionCallback {
        boolean onOpen() throws Exception;
        boolean onClose();
        boolean onStart();
        boolean onStop();
        boolean onAttach(Object source, Object sink);
        void onDetach(Object source, Object sink);
        boolean onFrame(Object data, int size, Object params, Object sender);
    }

    public interface SurfaceListener {
        void onInputSurfaceCreated(Object sender, Object surface);
        void onInputSurfaceChanged(Object sender, Object surface, int width, int height);
        void onInputSurfaceDestroyed(Object sender, Object surface);
    }

    protected static final Object linkLock = new Object();
    private static Handler mainHandler;

    protected final CameraSdk sdk;
    /** The node itself, for the callbacks that subclasses write as inner classes. */
    protected final BaseEncoder owner = this;
    protected ConnectionCallback connectionCallback;
    protected SurfaceListener inputSurfaceListener;
    /** The sources of this node, in the order they were linked. */
    protected final ArrayList<BaseEncoder> tracks = new ArrayList<BaseEncoder>();
    protected final ArrayList<BaseEncoder> children = new ArrayList<BaseEncoder>();
    protected final HashMap<Object, Object> extras = new HashMap<Object, Object>();
    protected CaptureParams sink = new CaptureParams(false);
    /** What this node hands on as the sender of its data. */
    protected Object outputTarget = this;

    private final String name;
    private final String typeTag;
    private NodeEventListener eventListener;
    private final ArrayList<NodeEventListener> listeners = new ArrayList<NodeEventListener>();
    private int state;
    private volatile boolean started;
    private boolean released;
    private boolean active = true;
    private volatile boolean silent;

    protected BaseEncoder(CameraSdk aContext, String aName, String aTypeTag) throws Exception {
        if (aContext == null)
            throw new IllegalArgumentException("parameter#1(ctx): null");
        sdk = aContext;
        name = aName;
        typeTag = aTypeTag;
    }

    public String getName() { return name; }

    public String getLogTag() { return typeTag + ":" + name; }

    public Context getContext() { return sdk.getContext(); }

    @Override
    public String toString() { return getLogTag(); }

    //------------------------------------------------------------------------
    // Life cycle
    //------------------------------------------------------------------------
    public boolean start() throws Exception {
        synchronized (this) {
            if (released)
                throw new IllegalStateException("error - released node: " + getLogTag());
            if (started)
                return true;
        }
        boolean ok = connectionCallback == null || (connectionCallback.onOpen() && connectionCallback.onStart());
        started = ok;
        return ok;
    }

    public boolean stop() {
        if (!started)
            return true;
        started = false;
        if (connectionCallback != null) {
            connectionCallback.onStop();
            connectionCallback.onClose();
        }
        return true;
    }

    /**
     * Stops the node as stop() does. A caller that ends the node or the app right after passes false:
     * the node's listeners then hear nothing of the stop.
     */
    public void stop(boolean aNotify) {
        silent = !aNotify;
        try {
            stop();
        } finally {
            silent = false;
        }
    }

    /** Stops the node and takes it out of the graph; a released node can't start again. */
    public void release() {
        stop();
        ArrayList<BaseEncoder> sources;
        ArrayList<BaseEncoder> sinks;
        synchronized (linkLock) {
            sources = new ArrayList<BaseEncoder>(tracks);
            sinks = new ArrayList<BaseEncoder>(children);
        }
        for (BaseEncoder source : sources)
            unlink(source, this);
        for (BaseEncoder child : sinks)
            unlink(this, child);
        synchronized (this) {
            released = true;
        }
    }

    public synchronized boolean isReleased() { return released; }

    public boolean isStarted() { return started; }

    public boolean isOpened() { return (state & 2) != 0; }

    public boolean isActive() { return active; }

    public void setActive(boolean isActive) { active = isActive; }

    public int getState() { return state; }

    public void setState(int aState) { state = aState; }

    //------------------------------------------------------------------------
    // Links
    //------------------------------------------------------------------------
    /**
     * Links a source to a sink. Either side's callback may refuse the link, which is then taken
     * back. Linking a pair twice does nothing.
     */
    public static boolean link(Object aSource, Object aSink) {
        if (!(aSource instanceof BaseEncoder) || !(aSink instanceof BaseEncoder) || aSource == aSink) {
            vl.err(vl.getMethodName(), "error - invalid parameter, source: " + aSource + ", sink: " + aSink);
            return false;
        }
        BaseEncoder source = (BaseEncoder) aSource;
        BaseEncoder sink = (BaseEncoder) aSink;
        synchronized (linkLock) {
            if (sink.tracks.contains(source))
                return true;
            sink.tracks.add(source);
            source.children.add(sink);
        }
        boolean sinkOk = sink.connectionCallback == null || sink.connectionCallback.onAttach(source, null);
        boolean ok = sinkOk
                && (source.connectionCallback == null || source.connectionCallback.onAttach(null, sink));
        if (!ok) {
            synchronized (linkLock) {
                sink.tracks.remove(source);
                source.children.remove(sink);
            }
            if (sinkOk && sink.connectionCallback != null)
                sink.connectionCallback.onDetach(source, null);
        }
        return ok;
    }

    /** Takes the link between a source and a sink away; both sides are told. */
    public static boolean unlink(Object aSource, Object aSink) {
        if (!(aSource instanceof BaseEncoder) || !(aSink instanceof BaseEncoder))
            return false;
        BaseEncoder source = (BaseEncoder) aSource;
        BaseEncoder sink = (BaseEncoder) aSink;
        synchronized (linkLock) {
            if (!sink.tracks.remove(source))
                return false;
            source.children.remove(sink);
        }
        if (sink.connectionCallback != null)
            sink.connectionCallback.onDetach(source, null);
        if (source.connectionCallback != null)
            source.connectionCallback.onDetach(null, sink);
        return true;
    }

    public BaseEncoder getSource(int aIndex, boolean aReserved) {
        synchronized (linkLock) {
            return (aIndex >= 0 && aIndex < tracks.size()) ? tracks.get(aIndex) : null;
        }
    }

    public int getSourceCount() {
        synchronized (linkLock) {
            return tracks.size();
        }
    }

    /** One track for each linked source. */
    public int getExpectedTrackCount() { return getSourceCount(); }

    //------------------------------------------------------------------------
    // Data
    //------------------------------------------------------------------------
    public CaptureParams newCaptureParams() { return new CaptureParams(false); }

    /** Hands data to every sink's data slot, with this node's params and the given sender. */
    public void deliver(Object aData, int aSize, CaptureParams aParams, Object aSender) {
        ArrayList<BaseEncoder> sinks;
        synchronized (linkLock) {
            sinks = new ArrayList<BaseEncoder>(children);
        }
        for (BaseEncoder child : sinks) {
            if (child.connectionCallback != null)
                child.connectionCallback.onFrame(aData, aSize, aParams, aSender);
        }
    }

    /** Gives a source this node's input surface. */
    public void fireSurfaceCreated(Object aTarget, Surface aSurface) {
        if (aTarget instanceof BaseEncoder && ((BaseEncoder) aTarget).inputSurfaceListener != null)
            ((BaseEncoder) aTarget).inputSurfaceListener.onInputSurfaceCreated(this, aSurface);
    }

    public void fireSurfaceSize(Object aTarget, Surface aSurface, int aWidth, int aHeight) {
        if (aTarget instanceof BaseEncoder && ((BaseEncoder) aTarget).inputSurfaceListener != null)
            ((BaseEncoder) aTarget).inputSurfaceListener.onInputSurfaceChanged(this, aSurface, aWidth, aHeight);
    }

    public void fireSurfaceDestroyed(Object aTarget, Surface aSurface) {
        if (aTarget instanceof BaseEncoder && ((BaseEncoder) aTarget).inputSurfaceListener != null)
            ((BaseEncoder) aTarget).inputSurfaceListener.onInputSurfaceDestroyed(this, aSurface);
    }

    public Object getExtra(Object aKey) {
        synchronized (extras) {
            return extras.get(aKey);
        }
    }

    public void putExtra(Object aKey, Object aValue, boolean aReplace) {
        synchronized (extras) {
            if (aReplace || !extras.containsKey(aKey))
                extras.put(aKey, aValue);
        }
    }

    public void detach(String aKey) {
        synchronized (extras) {
            extras.remove(aKey);
        }
    }

    //------------------------------------------------------------------------
    // Events
    //------------------------------------------------------------------------
    public void setEventListener(NodeEventListener aListener) { eventListener = aListener; }

    public void addListener(NodeEventListener aListener) {
        synchronized (listeners) {
            if (!listeners.contains(aListener))
                listeners.add(aListener);
        }
    }

    /** Posts an event to the listeners on the main thread. */
    public void notifyEvent(final int aId, final Object[] aArgs) {
        if (silent)
            return;
        final ArrayList<NodeEventListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<NodeEventListener>(listeners);
        }
        if (eventListener != null)
            targets.add(0, eventListener);
        if (targets.isEmpty())
            return;
        synchronized (linkLock) {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeEventListener listener : targets)
                    listener.onEvent(BaseEncoder.this, aId, aArgs);
            }
        });
    }

    /** A renderer's notice about one source: the event carries the source and both values. */
    public void notifyEvent(Object aSource, int aId, Object aValue1, Object aValue2, boolean aBlock) {
        notifyEvent(aId, new Object[] {aSource, aValue1, aValue2});
    }

    /** The picture format of a video source; null for a node that makes no pictures. */
    public VideoFormat getActiveFormat() {
        return null;
    }
}
