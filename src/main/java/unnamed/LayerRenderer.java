/*
 * Manages one output surface of the composition. It holds the EGL window surface and sink for an
 * output, makes that surface current, stamps presentation times, swaps buffers, and forwards
 * events to the sink when the sink is a BaseEncoder. For each source drawn into the output, it
 * turns the Compositor's rules into a SettingsState: position, size, rotation, flips, visibility
 * and view box, all scaled to this output's width and height. That state is cached per source
 * until its inputs change or the compositor reports a layout update. clearBackground fills the
 * surface with the policy background color or, when none is valid, a timed color cycle. Methods
 * touching the EGL surface, sink or released flag lock on this instance, while the cache locks on
 * its own map.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.dradalia.camerafi.DebugLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class LayerRenderer implements CompositionListener {
	/**
	 * Set once by release; swapBuffers, notifySink and bindSurface check it under the instance
	 * lock and return early, so no GL call runs after teardown has started.
	 */
	public boolean released;      // is released
	/**
	 * Receiver of events and the key passed to every compositor rule lookup; release sets it to
	 * null.
	 */
	public Object sink;
	public RenderTarget target;
	
//	OrgSurface/EGLSurface
	public WeakReference<Object> orgSurface;
	/**
	 * Shared holder of the EGL core and window surface; null means the renderer cannot draw, and
	 * isActive reports false.
	 */
	public EglCore.EglSurfaceRef eglSurfaceRef;
	/**
	 * Destination size in pixels; all ratio values from the compositor are multiplied by these,
	 * and a change invalidates cached layer states.
	 */
	public int width;
	public int height;
	public int zOrder = -1;
	
//	flipV/flipH/hidden/rotation/bkColor
	public boolean policyApplied = false;
	/**
	 * Per-source cache of resolved layer settings, guarded by synchronizing on the map itself; a
	 * key mapped to null counts as absent.
	 */
	public HashMap<Object, SettingsState> layerCache = new HashMap<Object, SettingsState>();

	
	public Compositor compositor;
	public boolean hasBkColor;
	/**
	 * Time of the first fallback background clear, used as the origin of the color cycle; zero
	 * means not started.
	 */
	public long startTimeMs;
	public float bkRed = 0F;
	public float bkGreen = 0F;
	public float bkBlue = 0F;
	
	public LayerRenderer(Compositor compositor)
	{
		// The constructor registers the renderer as a listener, so it receives layout updates
		// until release removes it.
		this.compositor = compositor;
		this.compositor.addListener(this);
	}
	
	private LayerRenderer copy() {
		// A freshly constructed instance (already registered with the compositor) is what gets
		// returned if super.clone throws; otherwise the field-by-field clone replaces it.
		LayerRenderer result = new LayerRenderer(this.compositor);
		try {
			result = (LayerRenderer)super.clone();
		} catch (CloneNotSupportedException e) {
			DebugLog.err(DebugLog.getMethodName(), DebugLog.getStackTraceToString(e));
		}
		return result;
	}
	
	@Override
	public final Object clone() {
		return copy();
	}


    //------------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------------
	public final boolean isActive() {
		// Only an attached, not yet released surface counts as active.
		return this.eglSurfaceRef != null && !this.released;
	}
	
	public final void setPresentationTime(long presentationTime) {
		if (this.eglSurfaceRef != null) {
			EglCore.EglSurfaceRef surfaceRef = this.eglSurfaceRef;
			EglCore core = surfaceRef.eglCore;
			EGLSurface surface = surfaceRef.eglSurface;
			// The presentation time goes on the surface that will be swapped next, so call this
			// before swapBuffers for the same frame; it does nothing without a display or surface.
			if (core.eglDisplay != null && surface != null) {
				EGLExt.eglPresentationTimeANDROID(core.eglDisplay, surface, presentationTime);
			}
		}
	}
	
	public final void swapBuffers() {
		synchronized (this) {
			if (this.released == true) {
				return;
			}
			if (this.eglSurfaceRef != null) {
				EglCore.EglSurfaceRef surfaceRef = this.eglSurfaceRef;
				EglCore core = surfaceRef.eglCore;
				EGLSurface surface = surfaceRef.eglSurface;
				// A failed swap is only logged, with the EGL error code in hex; the caller is not
				// told.
				if (!EGL14.eglSwapBuffers(core.eglDisplay, surface)) {
					int error = EGL14.eglGetError();
					DebugLog.warn(DebugLog.getMethodName(), "swap:err=0x%x", error);
				}
			} else {
				DebugLog.err(DebugLog.getMethodName(), "error - EglSurface=[null]");
			}
		}
	}
	
	public final void notifySink(Object source, int what, Object val1, Object val2, boolean bBlock) {
		synchronized (this) {
			if (this.released == true) {
				return;
			}
			// Events are dropped unless the sink is a BaseEncoder; holding the lock keeps release
			// from clearing the sink while it is being used.
			if ((this.sink instanceof BaseEncoder)) {
				((BaseEncoder)this.sink).notifyEvent(source, what, val1, val2, bBlock);
			}
		}
	}
	
	public final void bindSurface() {
		synchronized (this) {
			if (this.released == true) {
				return;
			}

			if (this.eglSurfaceRef != null) {
				// Makes this output's surface current on the calling thread so subsequent GL
				// drawing lands in it.
				this.eglSurfaceRef.bind();
			} else {
				DebugLog.err(DebugLog.getMethodName(), "error - EglSurface=[null]");
			}
		}
	}
	
	/**
	 * copy & setup settings to the new LayerRenderer(copied instance).
	 * 
	 * @param other the origin LayerRenderer instance to be copied.
	 */
	private void copyFrom(LayerRenderer other) {
		this.released = other.released;
		this.sink = other.sink;
		if(this.orgSurface != null) {
			this.orgSurface.clear();
			this.orgSurface = null;
		}
		if (other.orgSurface != null) {
			this.orgSurface = new WeakReference<Object>(other.orgSurface.get());
		}
		this.eglSurfaceRef = other.eglSurfaceRef;
		this.width = other.width;
		this.height = other.height;
		this.zOrder = other.zOrder;
		this.target = other.target;
	}
	
	public final void release() {
		DebugLog.debug(DebugLog.getMethodName(), "============= release: " + this);
		synchronized (this) {
			// Marking released and dropping the sink under the lock makes concurrent swap, bind
			// and notify calls bail out before the surface is destroyed below.
			this.released = true;
			this.sink = null;
		}

		
		// Unregistering first stops layout callbacks from touching a cache that belongs to a dead
		// renderer.
		this.compositor.removeListener(this);
		
		if (this.orgSurface != null) {
			DebugLog.debug(DebugLog.getMethodName(), "delete OrgSurface - " + this.orgSurface.get());
			this.orgSurface.clear();
			this.orgSurface = null;
		}
		if (this.target != null) {
			// Detaches the target from this renderer before dropping the reference.
			this.target.owner = null;
			this.target = null;
		}
		

		synchronized (this) {
		if (this.eglSurfaceRef != null) {
			DebugLog.debug(DebugLog.getMethodName(), "delete EGLSurface - " + this.eglSurfaceRef);
			EglCore.EglSurfaceRef surfaceRef;
			surfaceRef = this.eglSurfaceRef;
			DebugLog.debug(DebugLog.getMethodName(), "EglSurface:release:");
			// The surface must not be current on any context when it is destroyed, so the core is
			// detached first and then made current with no surface and no context.
			surfaceRef.eglCore.makeNothingCurrent();
			EglCore core = surfaceRef.eglCore;
			EGLSurface surface = surfaceRef.eglSurface;
			DebugLog.debug(DebugLog.getMethodName(), "destroySurface:");
			if (surface != EGL14.EGL_NO_SURFACE) {
				EGL14.eglMakeCurrent(core.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				// eglDestroySurface is only attempted when both a real surface and a real display
				// exist.
				if (core.eglDisplay != EGL14.EGL_NO_DISPLAY) {
					EGL14.eglDestroySurface(core.eglDisplay, surface);
				}
			}
			EGLSurface s = EGL14.EGL_NO_SURFACE;
			DebugLog.debug(DebugLog.getMethodName(), "destroySurface:finished");
			// Marks the shared holder as surfaceless, so anyone still holding the same
			// EglSurfaceRef sees no surface rather than a destroyed handle.
			surfaceRef.eglSurface = EGL14.EGL_NO_SURFACE;
			this.eglSurfaceRef = null;
		}
		}
	}

	
    //------------------------------------------------------------------------
    // Policy (Rect)
    //------------------------------------------------------------------------
	@Override
	public final void onLayoutUpdated(int type) {
    	// 257: layout type
    	if (type != 257) {
    		return;
    	}    	
		
    	DebugLog.debug(DebugLog.getMethodName(), "compostionLayout updated! type: TYPE_LAYOUT");
		// Any layout change can move every layer, so all cached states are discarded and
		// recomputed lazily on the next resolveLayerState call.
		this.clearLayerCache();
	}

	public final void clearLayerCache() {
		synchronized (this.layerCache) {
			this.layerCache.clear();	
			// Reset together with the cache so the background color policy is re-read as well.
			this.policyApplied = false;
		}
	}
	
	public final SettingsState getLayerState(Object source)
	{
		SettingsState info = null;
		synchronized (this.layerCache) {
			if (this.layerCache.containsKey(source)) {
				// Returns null both for an unknown source and for one cleared by removeLayerState.
				info = this.layerCache.get(source);
			}
		}
		return info;
	}
	
	public final void removeLayerState(Object source) {
		synchronized(this.layerCache) {
			if(this.layerCache.containsKey(source)) {
				// Stores null instead of removing the key, which makes the next lookup miss and
				// forces recomputation; sources never cached are left untouched.
				this.layerCache.put(source, null);
			}
		}
		
	}
	
	public final SettingsState resolveLayerState(Object source, int srcZOrder, int width, int height, PathSink sink)
	{
		SettingsState cached = this.getLayerState(source);
		boolean refresh = true;

		if (cached != null) {
			// Recomputes when z-order, source size or destination size differs from what the
			// cached state was built with; e.g. a source switching from 1280x720 to 1920x1080 gets
			// fresh settings.
			refresh = ((cached.zOrder != srcZOrder) || (cached.srcWidth != width) || (cached.srcHeight != height) ||
						(cached.dstWidth != this.width) || (cached.dstHeight != this.height));
			if (!refresh) {
				if (cached.viewBoxEnabled && cached.viewBoxQueue != null && !cached.viewBoxQueue.isEmpty()) {
					// With view boxes enabled and entries still queued, every call recomputes so
					// that one queued view box is consumed per call.
					refresh = true;
				} 
			}
		} 	
		
		if(refresh) {
			return this.computeLayerState(source, srcZOrder, width, height, sink);
		}
		return cached;
	}
	
	private SettingsState computeLayerState(Object source, int zOrder, int width, int height, PathSink sink)
	{
		SettingsState info = null;

		Compositor.LayerParams params = this.compositor.new LayerParams();
		{
			params.x = this.compositor.getX(source, zOrder, this.sink);
			params.y = this.compositor.getY(source, zOrder, this.sink);
			params.width = this.compositor.getWidth(source, zOrder, this.sink);
			params.height = this.compositor.getHeight(source, zOrder, this.sink);
			params.rotation = this.compositor.getRotation(source, zOrder, this.sink);
			params.fixedRatioWidth = this.compositor.isFixedRatioWidth(source, zOrder, this.sink);
			params.fixedRatioHeight = this.compositor.isFixedRatioHeight(source, zOrder, this.sink);

			// both fixed: keep the one whose rule has the higher priority
			if(params.fixedRatioWidth && params.fixedRatioHeight) {
				// Both fixed flags cannot hold at once, because each size would then be derived
				// from the other; the two rule priorities decide, and a tie keeps the width fixed.
				double x1 = Compositor.matchPriority(source, zOrder, this.sink,
						this.compositor.fixedRatioWidthSourceRules,
						this.compositor.fixedRatioWidthOrderRules,
						this.compositor.fixedRatioWidthSinkRules);
				double x2 = Compositor.matchPriority(source, zOrder, this.sink,
						this.compositor.fixedRatioHeightSourceRules,
						this.compositor.fixedRatioHeightOrderRules,
						this.compositor.fixedRatioHeightSinkRules);
		
				if(x1 <= x2) {
					params.fixedRatioWidth = true;
					params.fixedRatioHeight = false;
				} else {
					params.fixedRatioWidth = false;
					params.fixedRatioHeight = true;
				}
			}
			
			params.flipV = this.compositor.isFlipV(source, zOrder, this.sink);
			params.flipH = this.compositor.isFlipH(source, zOrder, this.sink);
			params.hidden = this.compositor.isHidden(source, zOrder, this.sink);
			params.bkColor = this.compositor.getBkColor(this.sink);
			params.viewBoxX = this.compositor.getViewBoxX(source, zOrder, this.sink);
			params.viewBoxY = this.compositor.getViewBoxY(source, zOrder, this.sink);
			params.viewBoxWidth = this.compositor.getViewBoxWidth(source, zOrder, this.sink);
			params.viewBoxHeight = this.compositor.getViewBoxHeight(source, zOrder, this.sink);
			params.viewBoxEnabled = this.compositor.isViewBoxEnabled(source, zOrder, this.sink);
			params.viewBoxQueue = this.compositor.getViewBoxQueue(source, zOrder, this.sink);
			
			if(params.viewBoxEnabled) {
				if(params.viewBoxQueue != null && params.viewBoxQueue.isEmpty() == false) {
					// Consumes one queued view box and turns it into a layer rect: the layer is
					// scaled to the box size and shifted by minus offset times size, e.g. box
					// x=0.5, width=2 gives x=-1 and width=2.
					ViewBox viewBox = params.viewBoxQueue.poll();
					params.viewBoxX = viewBox.x;
					params.viewBoxY = viewBox.y;
					params.viewBoxWidth = viewBox.width;
					params.viewBoxHeight = viewBox.height;
					params.x = -(viewBox.x * viewBox.width);
					params.y = -(viewBox.y * viewBox.height);
					params.width = viewBox.width;
					params.height = viewBox.height;
					if(sink != null) {
						// Reports the applied view box to the caller's PathSink so it can follow
						// the same rect.
						sink.onRect(this.sink, viewBox.x, viewBox.y, viewBox.width, viewBox.height);
					}
				} else if (params.viewBoxQueue != null){
					// With an empty queue the last stored view box fields are applied the same
					// way; a null queue leaves the normal layout values in place.
					params.x = -(params.viewBoxX * params.viewBoxWidth);
					params.y = -(params.viewBoxY * params.viewBoxHeight);
					params.width = params.viewBoxWidth;
					params.height = params.viewBoxHeight;
				}
			}
		}
		
		info = new SettingsState();
		{
			info.x = scaleWidth(params.x);
			info.y = scaleHeight(params.y);
			// Rounded remainder of the angle mod 360, keeping the sign: 370.4 becomes 10 and -30
			// stays -30.
			info.rotation = (float)normalizeAngle(params.rotation);
			info.dstWidth = this.width;
			info.dstHeight = this.height;
			// Width is derived from height when the height is fixed-ratio, and height from width
			// when the width is fixed-ratio, so each call passes the opposite flag.
			info.width = computeWidth(width, height, info.dstWidth, info.dstHeight, params.width, params.height, params.fixedRatioHeight);
			info.height = computeHeight(width, height, info.dstWidth, info.dstHeight, params.width, params.height, params.fixedRatioWidth);
			info.flipV = params.flipV;
			info.flipH = params.flipH;
			info.hidden = params.hidden;
			info.zOrder = zOrder;
			info.srcWidth = width;
			info.srcHeight = height;
			info.viewBoxEnabled = params.viewBoxEnabled;
			info.viewBoxQueue = params.viewBoxQueue;
		}
		
		if (Compositor.isValidColor(params.bkColor)) {
			hasBkColor = true;
			// Splits the packed RGB bytes into 0..1 channels, ignoring the top byte; e.g. 0xFF8040
			// gives red 1.0, green about 0.502, blue about 0.251.
			bkRed = (((params.bkColor >> 16) & 0xFF) * (1F / 255F));
			bkGreen = (((params.bkColor >> 8) & 0xFF) * (1F / 255F));
			bkBlue = (((params.bkColor >> 0) & 0xFF) * (1F / 255F));
		}
		
		// Marks the background policy as read so clearBackground does not query the compositor
		// again.
		this.policyApplied = true;
		// The detail log names source only when it is a BaseEncoder.
		if(params.viewBoxEnabled == false) {
			DebugLog.debug(DebugLog.getMethodName(), "============================");
			DebugLog.debug(DebugLog.getMethodName(), "sourceZOrder       : %d", zOrder);
			DebugLog.debug(DebugLog.getMethodName(), "source             : %s (" + source + ")",
					(source instanceof BaseEncoder) ? ((BaseEncoder)source).getName() : "unknown type");
			DebugLog.debug(DebugLog.getMethodName(), "Resolution(src/dst): %dx%d / %dx%d", width, height, this.width, this.height);
			DebugLog.debug(DebugLog.getMethodName(), "sink               : %s (" + this.sink + ")", 
					(this.sink instanceof BaseEncoder)
					? ((BaseEncoder)this.sink).getName()
					: "unknown type");
			DebugLog.debug(DebugLog.getMethodName(), "--------------------");
			DebugLog.debug(DebugLog.getMethodName(), "x (ratio)          : %d \t(%f)", info.x, params.x);
			DebugLog.debug(DebugLog.getMethodName(), "y (ratio)          : %d \t(%f)", info.y, params.y);
			DebugLog.debug(DebugLog.getMethodName(), "w (ratio)          : %d \t(%f)", info.width, params.width);
			DebugLog.debug(DebugLog.getMethodName(), "h (ratio)          : %d \t(%f)", info.height, params.height);
			DebugLog.debug(DebugLog.getMethodName(), "fixedRatio W/H     : %s/%s", params.fixedRatioWidth ? "o" : "x", params.fixedRatioHeight ? "o" : "x" );
			DebugLog.debug(DebugLog.getMethodName(), "r (ratio)          : %f \t(%f)", info.rotation, params.rotation);
			DebugLog.debug(DebugLog.getMethodName(), "flipV              : %b", info.flipV);
			DebugLog.debug(DebugLog.getMethodName(), "flipH              : %b", info.flipH);
			DebugLog.debug(DebugLog.getMethodName(), "hidden             : %b", info.hidden);
			DebugLog.debug(DebugLog.getMethodName(), "bkColor            : %08x", params.bkColor);
			DebugLog.debug(DebugLog.getMethodName(), "----------------------------");
		}
		
		synchronized (this.layerCache) {
			// Cached even when a view box was consumed; the pending-queue check in
			// resolveLayerState still forces the next recomputation.
			this.layerCache.put(source, info);
		}

		return info;
	}

	private int scaleWidth(double width) {
		// Converts a width ratio to pixels; 0.25 on a 1280-pixel output gives 320.
		return (int)Math.round(width * this.width);
	}

	private int scaleHeight(double height) {
		// Y is negated after scaling, so a ratio of 0.25 on a 720-pixel output gives -180.
		return (int)Math.round(height * this.height * -1);
	}
	
	private int computeWidth(int width, int height, int dstWidth, int dstHeight,
			double ratioW, double ratioH, boolean fixedRatioHeight)
	{
		if (fixedRatioHeight == true) {
			// Keeps the source aspect: with source 1920x1080, output 1280x720 and height ratio
			// 0.5, height is 360 and width round(360*1920/1080)=640.
			return (int)Math.round(
					computeHeight(width, height, dstWidth, dstHeight,
					ratioW, ratioH, false) * (width / (double)height));
		}
		return (int)Math.round(dstWidth * ratioW);
	}

	private int computeHeight(int width, int height, int dstWidth, int dstHeight,
			double ratioW, double ratioH, boolean fixedRatioWidth)
	{
		if (fixedRatioWidth == true) {
			// Mirror of computeWidth: with width ratio 0.5 on a 1280-wide output, width is 640 and
			// height round(640*1080/1920)=360 for a 1920x1080 source.
			return (int)Math.round(
					computeWidth(width, height, dstWidth, dstHeight,
					ratioW, ratioH, false) * (height / (double)width));
		}
		return (int)Math.round(dstHeight * ratioH);
	}
	
	private static double normalizeAngle(double r) {
		return Math.round(r % 360);
	}

	
    //------------------------------------------------------------------------
    // BackgroundColor
    //------------------------------------------------------------------------
	public final void clearBackground() {
		// Reads the background color lazily, at most once between cache clears, and keeps the
		// previous color if the policy value is not valid.
		if (!this.policyApplied) {
			int bkColor = this.compositor.getBkColor(this.sink);
			if (Compositor.isValidColor(bkColor)) {
				this.hasBkColor = true;
				this.bkRed = (((bkColor >> 16) & 0xFF) * (1F / 255F));
				this.bkGreen = (((bkColor >> 8) & 0xFF) * (1F / 255F));
				this.bkBlue = (((bkColor >> 0) & 0xFF) * (1F / 255F));
				DebugLog.debug(DebugLog.getMethodName(), "bkColor-policy updated, bkColor=[0x%08x]", (bkColor & 0xFFFFFF));
			}
			this.policyApplied = true;
		}
		
		float Red;
		float Green;
		float Blue;
		float Alpha = 0F;
		if (this.hasBkColor) {
			Red = this.bkRed;
			Green = this.bkGreen;
			Blue = this.bkBlue;
		} else {
			// no background color set: cycle through three colors every second
			long now = System.currentTimeMillis();
			if (this.startTimeMs == 0L) {
				this.startTimeMs = now;
			}
			// Each color holds for 1000 ms of a 3000 ms period counted from the first fallback
			// clear; e.g. 2500 ms after start gives the third color.
			long modulo = (now - this.startTimeMs) % 3000L;
			if (modulo < 1000) {
				Red = 1.0F;
				Green = 0.3411F;
				Blue = 0.1333F;
			} else if (modulo < 2000L) {
				Red = 0.1294F;
				Green = 0.5882F;
				Blue = 0.9529F;
			} else {
				Red = 0.298F;
				Green = 0.6862F;
				Blue = 0.3137F;
			}
		}
		// Alpha is always 0 here, for both the policy color and the fallback cycle.
		GLES20.glClearColor(Red, Green, Blue, Alpha);
		GLES20.glClear(16384);
	}

}
