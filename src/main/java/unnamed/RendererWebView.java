package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Surface;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * A WebView that, while active and given a surface, also draws each of its frames into that
 * surface, scaled by zoomLevel (and filling the surface when fullscreen), for its renderer node.
 */
public class RendererWebView extends WebView {
    private static boolean debugMode;

    public volatile Surface inputSurface;
    public volatile boolean active;
    public float zoomLevel = 1f;
    public boolean fullscreen;

    private WebSurfaceRenderer renderer;
    private boolean transparent;
    private final HashMap<String, String> headers = new HashMap<String, String>();

    public RendererWebView(Context context) {
        super(context);
    }

    public void setRenderer(WebSurfaceRenderer aRenderer) {
        renderer = aRenderer;
    }

    /** Lets the page be inspected from a desktop browser. */
    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /** Drops what the web views keep for drawing; debugging is turned off with it. */
    public static void releaseGl() {
        if (debugMode)
            setDebugMode(false);
    }

    public void setHardwareAccelerated(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public void setTransparent(boolean enabled) {
        transparent = enabled;
        setBackgroundColor(enabled ? Color.TRANSPARENT : Color.WHITE);
    }

    public void setZoomEnabled(boolean enabled) {
        getSettings().setSupportZoom(enabled);
        getSettings().setBuiltInZoomControls(enabled);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url, headers);
    }

    public void reloadPage() {
        reload();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Surface surface = inputSurface;
        if (!active || renderer == null || surface == null || !surface.isValid())
            return;
        Canvas target = surface.lockCanvas(null);
        try {
            if (transparent)
                target.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float scale = fullscreen && getWidth() > 0 ? (float) target.getWidth() / getWidth() : zoomLevel;
            target.scale(scale, scale);
            target.translate(-getScrollX(), -getScrollY());
            super.onDraw(target);
        } finally {
            surface.unlockCanvasAndPost(target);
        }
        postInvalidateOnAnimation();
    }
}
