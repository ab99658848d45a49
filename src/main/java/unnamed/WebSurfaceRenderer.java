/*
 * A camera-style node that renders a web page and hands its output to a Surface supplied by the
 * connected consumer. The constructor gives the base class a connection callback and an
 * input-surface listener, plus a Handler whose message 0 runs initWebView, and then builds the web
 * view at once. When a surface is opened or changed, the output size and rate come from
 * requestedFormat, or 640x480 at 30 fps by default. That choice is recorded as currentFormat and
 * the surface is passed to deliver. setFormat only updates requestedFormat, which takes effect at
 * the next open or change. Destroying the held surface releases the web view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.dradalia.camerafi.vl;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class WebSurfaceRenderer
        extends CameraBase
{
    /**
     * Type identifier passed to the CameraBase constructor together with the context and the name
     * s.
     */
    private static final String TYPE_NAME = "sr-v-surf";
    public WebSurfaceRenderer(CameraSdk nodecontext, String s)
            throws Exception
    {
        super(nodecontext, s, TYPE_NAME);
        // getFormats returns this list object itself, and setFormat searches it for a matching
        // width and height.
        formats = new ArrayList<VideoFormat>();
        inputSurface = null;
        webView = null;
        currentFormat = null;
        enabled = true;
        // Only onOpen and onAttach do any work. The other connection hooks return true without
        // acting.
        frameCallback = new BaseEncoder.ConnectionCallback(){

            @Override
            public final boolean onFrame(Object obj, int event, Object arg1, Object arg2)
            {
                return true;
            }

            @Override
            public final boolean onOpen()
            {
                // The state bits are saved, the 2 bit is set while the surface is delivered, and
                // the saved value is then restored. The bit is therefore set only during this
                // call.
                int i = getState();
                setState(i | 2);
                // Without an input surface nothing is delivered, but the state bit is still set
                // and restored.
                if(inputSurface != null)
                {
                    CaptureParams captureParams = newCaptureParams();
                    // A pending requestedFormat takes priority. For example, a request for
                    // 1280x720 at 25 fps makes currentFormat 1280x720 at 25 fps, and with no
                    // request it becomes 640x480 at 30.
                    if(requestedFormat != null)
                    {
                        captureParams.setOutputWidth(requestedFormat.width);
                        captureParams.setOutputHeight(requestedFormat.height);
                        captureParams.setOutputFrameCount(requestedFormat.fps);
                    } else
                    {
                        captureParams.setOutputWidth(640);
                        captureParams.setOutputHeight(480);
                        captureParams.setOutputFrameCount(30);
                    }
                    currentFormat = new VideoFormat();
                    currentFormat.width = captureParams.getOutputWidth();
                    currentFormat.height = captureParams.getOutputHeight();
                    currentFormat.fps = captureParams.getOutputFrameCount();
                    // The fourcc is always 256, which setFormat's log labels MJPEG, whatever
                    // fourcc was requested.
                    currentFormat.fourcc = 256;
                    deliver(inputSurface, 0, captureParams, outputTarget);
                }
                setState(i);
                return true;
            }

            @Override
            public final void onDetach(Object obj, Object obj1)
            {
            }

            @Override
            public final boolean onAttach(Object obj, Object obj1)
            {
                // A NodeGraph owner is kept as frameProvider so that setAttached can find this
                // node's sink. Any other owner is accepted but not stored.
                if(obj1 instanceof NodeGraph)
                {
                    frameProvider = (NodeGraph)obj1;
                    return true;
                } else
                {
                    return true;
                }
            }

            @Override
            public final boolean onClose()
            {
                return true;
            }

            @Override
            public final boolean onStart()
            {
                return true;
            }

            @Override
            public final boolean onStop()
            {
                return true;
            }

        };
        surfaceCallback = new BaseEncoder.SurfaceListener(){

            @Override
            public final void onInputSurfaceCreated(Object obj, Object obj1)
            {
                // Every hook of this listener ignores objects that are not a Surface.
                if((obj1 instanceof Surface))
                {
                    vl.l(vl.getMethodName(getLogTag()), "onInputSurfaceCreated:");
                    vl.l(vl.getMethodName(getLogTag()), (new StringBuilder(" +-- child        : ")).append(obj).toString());
                    vl.l(vl.getMethodName(getLogTag()), (new StringBuilder(" +-- inputSurface : ")).append(obj1).toString());
                    // Posting message 0 makes the handler call initWebView on its looper. That
                    // call does nothing while a web view exists, so only a view released by
                    // onInputSurfaceDestroyed is rebuilt.
                    inputSurface = (Surface)obj1;
                    vl.l(vl.getMethodName(getLogTag()), (new StringBuilder("mInputSurfaceTexture=[")).append(String.valueOf(inputSurface)).append("]").toString());
                    Message message = Message.obtain();
                    message.what = 0;
                    handler.sendMessage(message);
                    Log.d("bmw", "onInputSurfaceCreated");
                }
            }

            // The reported width and height are only logged. The output size comes from
            // requestedFormat or the 640x480 default.
            @Override
            public final void onInputSurfaceChanged(Object obj, Object obj1, int i1, int j1)
            {
                if((obj1 instanceof Surface))
                {
                    vl.l(vl.getMethodName(getLogTag()), "onInputSurfaceChanged: width=[%d], height=[%d]", new Object[] {
                            Integer.valueOf(i1), Integer.valueOf(j1)
                    });
                    vl.l(vl.getMethodName(getLogTag()), (new StringBuilder(" +-- child        : ")).append(obj).toString());
                    vl.l(vl.getMethodName(getLogTag()), (new StringBuilder(" +-- inputSurface : ")).append(obj1).toString());
                    vl.l(vl.getMethodName(getLogTag()), (new StringBuilder(" +-- width        : ")).append(i1).toString());
                    vl.l(vl.getMethodName(getLogTag()), (new StringBuilder(" +-- height       : ")).append(j1).toString());
                    Log.d("bmw", "onInputSurfaceChanged");
                    // deliver receives the stored inputSurface rather than obj1.
                    CaptureParams captureParams = newCaptureParams();
                    if(requestedFormat != null)
                    {
                        captureParams.setOutputWidth(requestedFormat.width);
                        captureParams.setOutputHeight(requestedFormat.height);
                        captureParams.setOutputFrameCount(requestedFormat.fps);
                    } else
                    {
                        captureParams.setOutputWidth(640);
                        captureParams.setOutputHeight(480);
                        captureParams.setOutputFrameCount(30);
                    }
                    currentFormat = new VideoFormat();
                    currentFormat.width = captureParams.getOutputWidth();
                    currentFormat.height = captureParams.getOutputHeight();
                    currentFormat.fps = captureParams.getOutputFrameCount();
                    currentFormat.fourcc = 256;
                    deliver(inputSurface, 0, captureParams, outputTarget);
                }
            }

            @Override
            public final void onInputSurfaceDestroyed(Object obj, Object obj1)
            {
                if((obj1 instanceof Surface))
                {
                    // Only the surface currently held is cleared, and destroying any other surface
                    // just logs.
                    if(obj1 == inputSurface)
                    {
                        vl.l(vl.getMethodName(getLogTag()), "onInputSurfaceDestroyed:");
                        vl.l(vl.getMethodName(getLogTag()), (new StringBuilder(" +-- child        : ")).append(obj).toString());
                        vl.l(vl.getMethodName(getLogTag()), (new StringBuilder(" +-- inputSurface : ")).append(obj1).toString());
                        // GL state is released before the view is destroyed. Setting webView to
                        // null lets a later onInputSurfaceCreated build a fresh view through
                        // message 0.
                        inputSurface = null;
                        if(webView != null)
                        {
                            RendererWebView.releaseGl();
                            webView.destroy();
                            webView = null;
                        }
                    }
                    Log.d("bmw", "onInputSurfaceDestroyed");
                }
            }

        };
        // Message 0 asks for the web view to be created
        handler = new Handler(){

            @Override
            public final void handleMessage(Message message)
            {
                // Message codes other than 0 are ignored.
                switch(message.what)
                {
                case 0:
                    initWebView();
                    return;
                }
                return;
            }

        };
        // The listeners reach the base class only after handler is assigned, because
        // onInputSurfaceCreated posts to it.
        connectionCallback = frameCallback;
        inputSurfaceListener = surfaceCallback;
        // Building the view here means it exists before any surface arrives.
        initWebView();
    }

    @Override
    public ArrayList<VideoFormat> getFormats()
    {
        return formats;
    }

    /**
     * Matches on width i and height j only; fps k and fourcc l play no part in the search. Either
     * way the result goes into requestedFormat for the next onOpen or onInputSurfaceChanged.
     */
    @Override
    public void setFormat(int i, int j, int k, int l)
    {
        VideoFormat videoformat = null;
        try
        {
            // Any exception during the search is logged and treated as no match.
            for(int i1 = 0; i1 < formats.size(); i1++)
            {
                VideoFormat videoformat1 = (VideoFormat)formats.get(i1);
                if(videoformat1.width == i && videoformat1.height == j)
                {
                    videoformat = videoformat1;
                    break;
                }
            }
        }
        catch(Exception exception)
        {
            vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(exception));
        }
        
        // With no match the exact request is stored anyway after a warning. For example, 800x600
        // at 15 fps against an empty list is kept as 800x600 at 15 fps. The log names fourcc 256
        // MJPEG, 20 YUYV and anything else UNKNOWN.
        if(videoformat == null)
        {
            vl.warn(vl.getMethodName(getLogTag()), "warning - invalid parameter, requested format not found, (%dx%d, %s, %dfps)", new Object[] {
                    Integer.valueOf(i), Integer.valueOf(j), l == 256 ? "MJPEG" : l == 20 ? "YUYV" : "UNKNOWN", Integer.valueOf(k)
            });
            requestedFormat = new VideoFormat();
            requestedFormat.width = i;
            requestedFormat.height = j;
            requestedFormat.fourcc = l;
            requestedFormat.fps = k;
            return;
        }
        // A match replaces the request with the list entry, including that entry's own fps and
        // fourcc.
        requestedFormat = null;
        vl.l(vl.getMethodName(getLogTag()), "========================================");
        // currentFormat stays null until a surface is first opened or changed, so the log then
        // shows only the target format.
        if(currentFormat != null)
            vl.l(vl.getMethodName(getLogTag()), "VIDEO FORMAT CHANGE: %dx%d, %s, %dfps ==> %dx%d, %s, %dfps", new Object[] {
                    Integer.valueOf(currentFormat.width), Integer.valueOf(currentFormat.height), currentFormat.getFormatName(), Integer.valueOf(currentFormat.fps), Integer.valueOf(videoformat.width), Integer.valueOf(videoformat.height), videoformat.getFormatName(), 
                    Integer.valueOf(videoformat.fps)
            });
        else
            vl.l(vl.getMethodName(getLogTag()), "VIDEO FORMAT CHANGE: ==> %dx%d, %s, %dfps", new Object[] {
                    Integer.valueOf(videoformat.width), Integer.valueOf(videoformat.height), videoformat.getFormatName(), Integer.valueOf(videoformat.fps)
            });
        vl.l(vl.getMethodName(getLogTag()), "----------------------------------------");
        requestedFormat = videoformat;
        vl.e(vl.getMethodName(getLogTag()));
    }

    @Override
    public void setFormat(VideoFormat videoformat)
    {
        // The four-int form takes fps before fourcc, so the arguments are reordered here.
        setFormat(videoformat.width, videoformat.height, videoformat.fps, videoformat.fourcc);
    }

    @Override
    public VideoFormat getActiveFormat()
    {
        return currentFormat;
    }

    /**
     * Posts the same message 0 as onInputSurfaceCreated, so the web view is recreated only if it
     * was released.
     */
    private void postRefresh()
    {
        Message message = Message.obtain();
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * Builds and configures the RendererWebView only when none exists, so repeated calls change
     * nothing.
     */
    private void initWebView()
    {
        if(webView == null)
        {
            webView = new RendererWebView(sdk.getContext());
            webView.setRenderer(this);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
            webView.getSettings().setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(-1);
            // The mixed-content setting is available only from API 21.
            if(android.os.Build.VERSION.SDK_INT >= 21)
                webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setSoundEffectsEnabled(true);
            webView.setBackgroundColor(0);
            webView.setScrollBarStyle(0x2000000);
            // Uses a hardware layer from API 19 and a software layer below it.
            if(android.os.Build.VERSION.SDK_INT >= 19)
                webView.setLayerType(2, null);
            else
                webView.setLayerType(1, null);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setHardwareAccelerated(true);
            webView.setTransparent(true);
            RendererWebView.setDebugMode(true);
            webView.setZoomEnabled(true);
            webView.addHeader("X-Requested-With", "");
        }
    }

    public Surface getInputSurface()
    {
        return inputSurface;
    }

    public RendererWebView getWebView()
    {
        return webView;
    }

    /**
     * Like the zoom and fullscreen setters below, this does nothing while webView is null, for
     * example after the input surface is destroyed.
     */
    public void loadUrl(String s)
    {
        if(webView != null)
            webView.loadUrl(s);
    }

    public void reloadWebView()
    {
        if(webView != null)
            webView.reloadPage();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public void setZoomLevel(float f)
    {
        if(webView != null)
            webView.zoomLevel = f;
    }

    public void setFullscreen(boolean flag)
    {
        if(webView != null)
            webView.fullscreen = flag;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfacetexture)
    {
        super.setSurfaceTexture(surfacetexture);
        // The buffer size and a new Surface are set only once currentFormat exists. Before that,
        // the surface field keeps its previous value, which is still passed to the web view.
        if(currentFormat != null)
        {
            surfacetexture.setDefaultBufferSize(currentFormat.width, currentFormat.height);
            surface = new Surface(surfacetexture);
        }
        if(webView != null)
            webView.inputSurface = surface;
    }

    @Override
    public void setActive(boolean flag)
    {
        super.setActive(flag);
        // On deactivation, releaseSurfaces runs first, and the web view then receives the surface
        // field as it stands after that release.
        if(!flag)
            releaseSurfaces();
        if(webView != null)
            webView.active = flag;
        if(webView != null)
            webView.inputSurface = surface;
    }

    /**
     * Attaching reconnects the web view to this renderer and resumes this node's sink, and
     * detaching clears the renderer and suspends the sink. Nothing happens without a web view, and
     * the sink step is skipped when frameProvider is null or has no sink for this node.
     */
    public void setAttached(boolean flag)
    {
        if(webView != null)
        {
            FrameSink framesink = null;
            if(frameProvider != null)
                framesink = frameProvider.findSink(this);
            if(flag)
            {
                webView.setRenderer(this);
                if(framesink != null)
                    framesink.suspended = false;
                return;
            }
            webView.setRenderer((WebSurfaceRenderer)null);
            if(framesink != null)
                framesink.suspended = true;
        }
    }

    private static void clearState()
    {
    }

    private final BaseEncoder.ConnectionCallback frameCallback;
    private ArrayList<VideoFormat> formats;
    /**
     * Format to apply at the next surface open or change. Null means 640x480 at 30 fps.
     */
    private VideoFormat requestedFormat;
    /**
     * Format last applied to a surface and returned by getActiveFormat. It is null until the first
     * open or change.
     */
    private VideoFormat currentFormat;
    /**
     * Surface received from onInputSurfaceCreated, cleared when that same surface is destroyed.
     */
    private Surface inputSurface;
    private BaseEncoder.SurfaceListener surfaceCallback;
    private Handler handler;
    /**
     * Set by onAttach when the owner is a NodeGraph, and used by setAttached to look up this
     * node's sink.
     */
    NodeGraph frameProvider;
    private RendererWebView webView;
    private boolean enabled;

}
