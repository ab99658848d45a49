/*
 * Camera source without its own device that hands the Surface reported by its surface listener to
 * its owner, together with capture parameters. This happens when the connection opens or when the
 * surface size changes. The parameters come from the format chosen through setFormat, or 640x480
 * at 30 fps when none is set. The same values are stored as the active format with fourcc 256.
 * setFormat only records the choice, which takes effect at the next open or surface change.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Surface;

import com.dradalia.camerafi.DebugLog;

import java.util.ArrayList;

@SuppressLint ("NewApi")
public class SurfaceCamera extends CameraBase
{
	private static final String TAG = "sr-v-surf-com";
		
	// Format sent with the last delivery; null until the first one.
	private VideoFormat activeFormat;
	// Format to use at the next delivery; null means the 640x480, 30 fps default.
	private VideoFormat requestedFormat; 
	
	// Returned by reference from getFormats, so entries added through that list are the ones
	// setFormat searches.
	private ArrayList<VideoFormat> formats = new ArrayList<>();
	
	// Set by onInputSurfaceCreated and cleared only when that same Surface is destroyed.
	private Surface inputSurface = null;
		
	
	
	public SurfaceCamera(CameraSdk id, String uid)
		throws Exception
	{
		super(id, uid, TAG);
		
		// The anonymous-class fields are initialised after super returns and before this body
		// runs, so both are non-null when assigned here.
		connectionCallback = stateCallback;
		inputSurfaceListener = surfaceListener;
	}

	private final BaseEncoder.ConnectionCallback stateCallback = new BaseEncoder.ConnectionCallback()
	{	
		@Override
		public boolean onClose() {
			return true;
		}
		
		@Override
		public boolean onOpen(){
			int state = getState();
			// marked as opened while the output is configured, the previous state is restored afterwards
			setState(state | 2);
			
			// Without a surface nothing is delivered and activeFormat keeps its previous value.
			if (inputSurface != null) {
				CaptureParams params = newCaptureParams();
				
				if (requestedFormat != null) {
					params.setOutputWidth(requestedFormat.width);
					params.setOutputHeight(requestedFormat.height);
					params.setOutputFrameCount(requestedFormat.fps);
				}
				else {
					params.setOutputWidth(640);
					params.setOutputHeight(480);
					params.setOutputFrameCount(30);
				}
								
				activeFormat = new VideoFormat();
				activeFormat.width	= params.getOutputWidth();
				activeFormat.height	= params.getOutputHeight();
				activeFormat.fps	= params.getOutputFrameCount();
				activeFormat.fourcc	= 256;
								
				deliver(inputSurface, 0, params, owner);
			}
			
			setState(state);
			
			return true;
		}


		@Override
		public boolean onStart() {
			return true;
		}

		@Override
		public boolean onFrame(Object data, int index, Object frameParam, Object reserved) {
			return true;
		}

		@Override
		public boolean onAttach(Object sender, Object event) {
			return true;
		}

		@Override
		public void onDetach(Object sender, Object event) {
		}

		@Override
		public boolean onStop() {
			return true;
		}
		
	};
	
	private BaseEncoder.SurfaceListener surfaceListener = new BaseEncoder.SurfaceListener()
		{	
			@Override
			public void onInputSurfaceChanged(Object sender, Object surface, int viewWidth, int viewHeight)
			{
				// The size arguments are only logged. The output size comes from requestedFormat
				// or the default, and the Surface delivered is the one stored by
				// onInputSurfaceCreated.
				if (surface instanceof Surface)
				{
					DebugLog.l(DebugLog.getMethodName(getLogTag()), "onInputSurfaceChanged: width=[%d], height=[%d]", viewWidth, viewHeight );

					DebugLog.l(DebugLog.getMethodName(getLogTag()), " +-- child        : " + sender);
					DebugLog.l(DebugLog.getMethodName(getLogTag()), " +-- inputSurface : " + surface);
					DebugLog.l(DebugLog.getMethodName(getLogTag()), " +-- width        : " + viewWidth);
					DebugLog.l(DebugLog.getMethodName(getLogTag()), " +-- height       : " + viewHeight);


					Log.d("tomas", String.format("onInputSurfaceChanged"));

					CaptureParams params = newCaptureParams();

					if (requestedFormat != null) {
						params.setOutputWidth(requestedFormat.width);
						params.setOutputHeight(requestedFormat.height);
						params.setOutputFrameCount(requestedFormat.fps);
					}
					else {
						params.setOutputWidth(640);
						params.setOutputHeight(480);
						params.setOutputFrameCount(30);
					}

					activeFormat = new VideoFormat();
					activeFormat.width	= params.getOutputWidth();
					activeFormat.height	= params.getOutputHeight();
					activeFormat.fps	= params.getOutputFrameCount();
					activeFormat.fourcc	= 256;

					deliver(inputSurface, 0, params, owner);
				}
			}
			
			@Override
			public void onInputSurfaceCreated(Object sender, Object surface)
			{
				if (surface instanceof Surface)
				{
					DebugLog.l(DebugLog.getMethodName(getLogTag()), "onInputSurfaceCreated:");
					DebugLog.l(DebugLog.getMethodName(getLogTag()), " +-- child        : " + sender);
					DebugLog.l(DebugLog.getMethodName(getLogTag()), " +-- inputSurface : " + surface);


					// Only stored here; delivery waits for onOpen or a size change.
					inputSurface = (Surface)surface;

					DebugLog.l(DebugLog.getMethodName(getLogTag()), "mInputSurfaceTexture=[" + inputSurface + "]" );
					Log.d("tomas", String.format("onInputSurfaceCreated"));
				}
			}
			
			@Override
			public void onInputSurfaceDestroyed(Object sender, Object surface)
			{
				if (surface instanceof Surface)
				{
					// The identity check keeps a late destroy of an older Surface from dropping
					// the current one.
					if( surface == inputSurface ) {
						DebugLog.l(DebugLog.getMethodName(getLogTag()), "onInputSurfaceDestroyed:");

						DebugLog.l(DebugLog.getMethodName(getLogTag()), " +-- child        : " + sender);
						DebugLog.l(DebugLog.getMethodName(getLogTag()), " +-- inputSurface : " + surface);

						inputSurface = null;
					}

					Log.d("tomas", String.format("onInputSurfaceDestroyed"));
				}
			}
		};
		
	
	@Override
	public ArrayList<VideoFormat> getFormats()
	{
		return formats;
	}
	
	@Override
	public void setFormat(int w, int h, int fps, int fourcc)
	{
		// Picks the first listed format whose width and height match; fps and fourcc are not
		// compared. For example, with 1280x720 at 30 fps listed, setFormat(1280, 720, 15, 20)
		// selects that entry and its 30 fps.
		VideoFormat format = null;
		
		try {
			for(int i=0; i<formats.size(); i++) {
				VideoFormat f = formats.get(i);
				
				if (f.width == w && f.height == h) {
					format = f;
					break;
				}
			}
		}
		catch (Exception err) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), DebugLog.getStackTraceToString(err));
		}
		
		// With no match, the caller's values are kept as given and are still used at the next
		// delivery.
		if (format == null) {
			DebugLog.warn(DebugLog.getMethodName(getLogTag()), "warning - invalid parameter, requested format not found, (%dx%d, %s, %dfps)", w, h, (fourcc == 256) ? "MJPEG" : (fourcc == 20) ? "YUYV" : "UNKNOWN", fps);

			requestedFormat = new VideoFormat();
			requestedFormat.width = w;
			requestedFormat.height = h;
			requestedFormat.fourcc = fourcc;
			requestedFormat.fps = fps;
		}
		else {
			requestedFormat = null;

			DebugLog.l(DebugLog.getMethodName(getLogTag()), "========================================");
			
			if (activeFormat != null) {
				DebugLog.l(DebugLog.getMethodName(getLogTag()), "VIDEO FORMAT CHANGE: %dx%d, %s, %dfps ==> %dx%d, %s, %dfps",
						activeFormat.width,
						activeFormat.height,
						activeFormat.getFormatName(),
						activeFormat.fps,
						
						format.width,
						format.height,
						format.getFormatName(),
						format.fps
						
				);
			}
			else {
				DebugLog.l(DebugLog.getMethodName(getLogTag()), "VIDEO FORMAT CHANGE: ==> %dx%d, %s, %dfps",					
						format.width,
						format.height,
						format.getFormatName(),
						format.fps
						
				);
			}

			DebugLog.l(DebugLog.getMethodName(getLogTag()), "----------------------------------------");

			// The list entry itself becomes the request, so its fps and fourcc replace the
			// caller's.
			requestedFormat = format;
			
			DebugLog.e(DebugLog.getMethodName(getLogTag()));
		}
		
	}
		
	
	@Override
	public void setFormat(VideoFormat format)
	{
		// A null format throws here.
		setFormat(format.width, format.height, format.fps, format.fourcc);
	}
	
	@Override
	public VideoFormat getActiveFormat()
	{
		// A new instance is built at each delivery rather than updated, so references taken
		// earlier keep the old values.
		return activeFormat;
	}
	
	
	public Surface getInputSurface()
	{
		return inputSurface;
	}
	
	private static void clearState() {
		
	}
}
