/*
 * Starts the shared video codec, audio codec and live output held by LiveNodeManager when run on a
 * worker thread, and reports failures through a StateListener. Before video starts, run sets the
 * codec's output size from the screen dimensions according to rotation and mirror. If a watermark
 * exists, run then places it near the bottom-right of the frame through adjustSourcePosition. An
 * error code and message are stored in fields and passed to listener.onError through a Handler, so
 * the callback runs on the handler's thread rather than the worker thread. fitAspectRatio and
 * adjustSourcePosition compute scales and positions for nodes in a NodeGraph.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DownloadWorker implements Runnable
{

    private StateListener listener;
    private int mirror;
    private int rotation;

    private int errorCode;
    private String errorMessage;

    /**
     * Set when run begins and cleared only in notifyResult, so after a successful start isRunning
     * stays true.
     */
    private boolean running = false;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the worker must be built on
     * a thread that has one; each message, whatever its contents, produces one onError call.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            notifyResult();
        }
    };

    public DownloadWorker(StateListener listener,int rotation,int mirror)
    {
        this.listener = listener;
        this.mirror = mirror;
        this.rotation = rotation;
        // onPrepare is called synchronously on the constructing thread, before run starts.
        notifyPrepare();
    }

    private void notifyPrepare()
    {
        listener.onPrepare();
    }

    @Override public void run()
    {
        running = true;
        try
        {
        	// mirror 1 with rotation 1 swaps the screen width and height, rotation 0 uses them as
        	// they are, and any other combination leaves the codec size unchanged.
        	if(LiveNodeManager.videoCodec != null)
        	{
        		if(mirror == 1 && rotation == 1)
        		{
        			LiveNodeManager.videoCodec.setWidth(DisplayConstants.screenHeight);
        			LiveNodeManager.videoCodec.setHeight(DisplayConstants.screenWidth);
        		}
        		else if(rotation == 0)
        		{
        			LiveNodeManager.videoCodec.setWidth(DisplayConstants.screenWidth);
        			LiveNodeManager.videoCodec.setHeight(DisplayConstants.screenHeight);
        		}
        	}
        	
        	if(LiveNodeManager.videoCodec != null)
        	{
	            if (LiveNodeManager.getWatermark() != null)
	            {
	                 // The codec size set above is passed as the sink size, so the watermark is
	                 // positioned against the final output dimensions with 5 percent margins on
	                 // each axis.
	                 adjustSourcePosition(LiveNodeManager.nodeGraph,
	                 LiveNodeManager.getWatermark(),
	                 0.05f,
	                 0.05f,
	                 LiveNodeManager.nodeGraph.getNodeAt(0),
	                 LiveNodeManager.videoCodec,
	                 LiveNodeManager.videoCodec.getWidth(),
	                 LiveNodeManager.videoCodec.getHeight());
	            }
	            // Video starts before audio and live output; an exception in any step skips the
	            // steps after it.
	            LiveNodeManager.videoCodec.start();
        	}
        	if(LiveNodeManager.audioCodec != null)
        	{
        		LiveNodeManager.audioCodec.start();
        	}
        	if(LiveNodeManager.liveOutput != null)
        	{
        		LiveNodeManager.liveOutput.start();
        	}
        }
        catch (Exception e)
        {
            // A message containing offline maps to -501 and leaves errorMessage unchanged; any
            // other failure, including one with a null message, maps to -1024 and keeps the
            // message.
            if (e.getMessage() != null && e.getMessage().contains("offline"))
            	errorCode = -501;
            else 
            {
            	errorMessage =e.getMessage();
                errorCode = -1024;
            }

            // Posting moves the listener call from the worker thread to the handler's thread.
            handler.sendEmptyMessage(0);
            Log.d("bmw","StartThread e "+e);
            e.printStackTrace();
        }


    }

    private void notifyResult()
    {
        listener.onError(errorCode,errorMessage);
        running = false;
    }

    public boolean isRunning()
    {
        return running;
    }

    /**
     * Reports an error from outside run: onError is called later on the handler's thread with this
     * code and whatever errorMessage currently holds.
     */
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
        handler.sendEmptyMessage(0);
    }

    /**
     * Swaps the output width and height when _portrait is set, then fits ws along the axis with
     * the smaller fit ratio. For a 1280x720 output, a 1920x1080 source and portrait mode, the
     * output becomes 720x1280; fitRatioW 0.375 is below fitRatioH 1.185, so ws is fitted by width
     * with scale 720 / 1280 = 0.5625. In landscape the scale is always 1.
     */
    public void fitAspectRatio(Object np, boolean _portrait, Object ws, int _srcW, int _srcH, Object lc, int _w , int _h)
    {

        int outResW;
        int outResH;
        if (_portrait)
        {
            outResW = _h;
            outResH = _w;
        }
        else
        {
            outResW = _w;
            outResH = _h;
        }

        float fitRatioW = (float)outResW / (float)_srcW;
        float fitRatioH = (float)outResH / (float)_srcH;
        Log.d("oasess", String.format("src-resolution: %dx%d, out-resolution: %dx%d, fit-ratio: %f:%f", _srcW, _srcH, _w, _h, fitRatioW, fitRatioH));
        if (fitRatioW < fitRatioH)
        {
            float best = (float)outResW / (float)_w;

            NodeGraph graph = (NodeGraph) np;
            graph.setAspectFitWidth(ws, true, lc);
            graph.setScaleX(ws, best, lc);
            Log.d("oasess", String.format("setSourceMaintainAspectRatioBasedOnW, ratio: %f", best));
        }
        else
        {
            float best = (float)outResH / (float)_h;
            NodeGraph graph = (NodeGraph) np;
            graph.setAspectFitHeight(ws, true, lc);
            graph.setScaleY(ws, best, lc);
            Log.d("oasess", String.format("setSourceMaintainAspectRatioBasedOnH, ratio: %f", best));
        }
    }

    /**
     * Finds the watermark's drawn size from its scale on whichever axis its node keeps at a fixed
     * ratio, and finds the lowest node's size the same way. Only when the lowest node fills the
     * sink's width or height does it set the watermark position, with the watermark's centre inset
     * from the bottom-right corner by the margins. It returns with nothing changed if either node
     * has no fixed axis, and it throws if the lowest node has no active format.
     */
    public static void adjustSourcePosition(Object nodeGraph,
                                            Object watermark,
                                            float marginWidthPercent,
                                            float marginHeightPercent,
                                            Object localControl,
                                            Object videoCodec,
                                            int sinkW,
                                            int sinkH) throws Exception
    {
        NodeGraph graph = (NodeGraph) nodeGraph;
        BaseEncoder ws = (BaseEncoder) watermark;
        BaseEncoder lc = (BaseEncoder) localControl;

        // Calculate the wanted Source drawn size(src) on sink.
        int calcSrcW, calcSrcH;

        Log.d("oasess", String.format(". sinkW: %d", sinkW));
        Log.d("oasess", String.format(". sinkH: %d", sinkH));

        int srcW = ws.getActiveFormat().width;
        int srcH = ws.getActiveFormat().height;

        Log.d("oasess", String.format(". srcW: %d", srcW));
        Log.d("oasess", String.format(". srcH: %d", srcH));

        double srcRatioW = graph.getScaleX(watermark, graph.indexOf(watermark), videoCodec);
        double srcRatioH = graph.getScaleY(watermark, graph.indexOf(watermark), videoCodec);

        boolean srcMarW = graph.compositor.isFixedRatioWidth(watermark, graph.indexOf(watermark), videoCodec);
        boolean srcMarH = graph.compositor.isFixedRatioHeight(watermark, graph.indexOf(watermark), videoCodec);
        Log.d("oasess", String.format(". srcMarW: %b", srcMarW));
        Log.d("oasess", String.format(". srcMarH: %b", srcMarH));

        if (srcMarW)
        {
            // Sink width 1280 at scale 0.15 gives 192, and a 400x200 source then gets height
            // round(192 * 0.5) = 96.
            calcSrcW = (int)Math.round(sinkW * srcRatioW);
            calcSrcH = (int)Math.round(calcSrcW * ((double)srcH / (double)srcW));
            Log.d("oasess", String.format(". calcSrcW(w): %d", calcSrcW));
            Log.d("oasess", String.format(". calcSrcH(w): %d", calcSrcH));
        }
        else if (srcMarH)
        {
            calcSrcH = (int)Math.round(sinkH * srcRatioH);
            calcSrcW = (int)Math.round(calcSrcH * ((double)srcW / (double)srcH));
            Log.d("oasess", String.format(". calcSrcW(h): %d", calcSrcW));
            Log.d("oasess", String.format(". calcSrcH(h): %d", calcSrcH));
        }
        else
        {
            // Neither width- nor height-based fit: nothing to position.
            return;
        }

        // Query what's in the lowest node.
        if (lc.getActiveFormat() == null)
        {
            throw new Exception("The format of the lowest node(z order 0) is missing.");
        }
        int baseW = lc.getActiveFormat().width;
        int baseH = lc.getActiveFormat().height;

        // Calculate how much pixels the lowest node(z order 0) will occupy on the screen by base(lowest node's) policy values.
        double baseRatioW = graph.getScaleX(localControl, graph.indexOf(localControl), videoCodec);
        double baseRatioH = graph.getScaleY(localControl, graph.indexOf(localControl), videoCodec);
        Log.d("oasess", String.format(". baseRatioW: %f", baseRatioW));
        Log.d("oasess", String.format(". baseRatioH: %f", baseRatioH));

        boolean baseMarW = graph.compositor.isFixedRatioWidth(localControl, graph.indexOf(localControl), videoCodec);
        boolean baseMarH = graph.compositor.isFixedRatioHeight(localControl, graph.indexOf(localControl), videoCodec);
        Log.d("oasess", String.format(". baseMarW: %b", baseMarW));
        Log.d("oasess", String.format(". baseMarH: %b", baseMarH));

        int calcBaseW, calcBaseH;
        if (baseMarW)
        {
            calcBaseW = (int)Math.round(sinkW * baseRatioW);
            calcBaseH = (int)Math.round(calcBaseW * ((double)baseH / (double)baseW));
            Log.d("oasess", String.format(". calcBaseW(w): %d", calcBaseW));
            Log.d("oasess", String.format(". calcBaseH(w): %d", calcBaseH));
        }
        else if (baseMarH)
        {
            calcBaseH = (int)Math.round(sinkH * baseRatioH);
            calcBaseW = (int)Math.round(calcBaseH * ((double)baseW / (double)baseH));
            Log.d("oasess", String.format(". calcBaseW(h): %d", calcBaseW));
            Log.d("oasess", String.format(". calcBaseH(h): %d", calcBaseH));
        }
        else
        {
            // Neither width- nor height-based fit: nothing to position.
            return;
        }

        // Positioning happens only when the base exactly fills one sink axis.
        if (calcBaseW == sinkW || calcBaseH == sinkH)
        {
            double ratioW = (double)calcBaseW / (double)sinkW;
            double ratioH = (double)calcBaseH / (double)sinkH;

            int rightLimit = (calcBaseW + sinkW) / 2;
            int bottomLimit = (calcBaseH + sinkH) / 2;

            Log.d("oasess", String.format(". rightLimit: %d", rightLimit));
            Log.d("oasess", String.format(". bottomLimit: %d", bottomLimit));

            int marginR = Math.round(calcBaseW * marginWidthPercent);
            int marginB = Math.round(calcBaseH * marginHeightPercent);
            Log.d("oasess", String.format(". marginR: %d", marginR));
            Log.d("oasess", String.format(". marginB: %d", marginB));


            // With a 1280x720 base, a 200x100 source and margins 64 and 36, calcX = 1280 - 164 =
            // 1116 and calcY = 720 - 86 = 634; calcSrcW / 2 uses integer division.
            int calcX = (int)(calcBaseW - Math.round(marginR + (calcSrcW / 2)));
            int calcY = (int)(calcBaseH - Math.round(marginB + (calcSrcH / 2)));

            Log.d("oasess", String.format(". calcX: %d", calcX));
            Log.d("oasess", String.format(". calcY: %d", calcY));

            // normalize coordinates
            double fX = (((double)calcX / (double)calcBaseW) * 2.0) - 1.0;
            // Maps pixels to the range -1 to 1 with y inverted so that up is positive; the example
            // gives fX = 0.744 and fY = -0.761.
            double fY = ((((double)calcY / (double)calcBaseH) * 2.0) - 1.0) * -1;

            Log.d("oasess", String.format(". fX: %f", fX));
            Log.d("oasess", String.format(". fY: %f", fY));

            Log.d("oasess", String.format("ratioW: %f (%d / %d), ratioH: %f (%d / %d)", ratioW, calcBaseW, sinkW, ratioH, calcBaseH, sinkH));
            // Multiplying by base/sink ratios turns base-relative coordinates into sink-relative
            // ones; both ratios are 1 when the base fills the sink.
            double policyW = fX * ratioW;
            graph.setPosX(watermark, policyW, videoCodec);
            double policyH = fY * ratioH;
            graph.setPosY(watermark, policyH, videoCodec);

            Log.d("oasess", String.format("-- new policy: x: %f", policyW));
            Log.d("oasess", String.format("-- new policy: y: %f", policyH));
        }
    }
}
