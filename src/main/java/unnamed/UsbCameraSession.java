/*
 * Camera session bound to one USB device that obtains a DeviceConnection from the SDK, links it to
 * itself and forwards format, control and query calls to it. Each forwarded call is guarded
 * against a missing connection. The connection callback starts the device when opened, first
 * rebuilding the connection after a close and reapplying the stored requested format. It then
 * hands the input surface with capture parameters to the owner, and each frame with non-empty
 * parameters goes to the owner and is drawn onto the preview Surface while active. Closing unlinks
 * and stops the device, drops the connection and clears the preview Surface.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.view.Surface;

import com.dradalia.camerafi.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UsbCameraSession extends CameraBase
{
	private static final String TAG = "sr-v-ucam";
	
	/**
	 * These are combined as bits in onOpen, so STATE_IDLE | STATE_OPENED gives 3, the same value
	 * as STATE_STREAMING.
	 */
	public static final int STATE_IDLE				= 1;
	public static final int STATE_OPENED			= 2;
	public static final int STATE_STREAMING			= 3;
	public static final int STATE_RELEASED			= 9;
		
	private UsbDeviceManager.DeviceInfo deviceInfo;

	/**
	 * Null after onClose until onOpen rebuilds it; every forwarding method checks for this.
	 */
	private DeviceConnection usbCamera;
	
	/**
	 * Weak so the session does not keep the UsbDevice reachable; getUsbDevice returns null once it
	 * is collected.
	 */
	private WeakReference<UsbDevice> deviceRef;
		
	/**
	 * Set by a UsbEvent in onAttach, cleared in onDetach, and applied with setSuspended whenever
	 * the connection is rebuilt.
	 */
	private boolean paused = false;
	
	/**
	 * Last setFormat request, kept so onOpen can apply it to a rebuilt connection.
	 */
	private VideoFormat requestedFormat; 
	private VideoFormat activeFormat;
	
	/**
	 * Surface from onInputSurfaceChanged that onOpen delivers to the owner.
	 */
	private Surface inputSurface;
		
	
	
	public UsbCameraSession(CameraSdk id, String uid, UsbDeviceManager.DeviceInfo deviceInfo)
		throws Exception
	{
		super(id, uid, TAG);

		connectionCallback = stateCallback;
		inputSurfaceListener = surfaceListener;
		
		this.deviceInfo = deviceInfo;
		
		// Unlike onOpen, the constructor registers only frameListener and applies no stored
		// format.
		this.usbCamera = id.getOrCreateDevice(id, deviceInfo);
		BaseEncoder.link(this.usbCamera, this);
		
		deviceRef = new WeakReference<>(this.usbCamera.getUsbDevice());
		
		this.usbCamera.addListener(frameListener);
	}

	
	public void setPaused(boolean value)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return;
		}
				
		// Forwards to the connection's setPaused; the paused field, which onOpen reapplies through
		// setSuspended, is left unchanged.
		usbCamera.setPaused(value);
	}
	
	
	@Override
	public ArrayList<VideoFormat> getFormats()
	{
		DebugLog.s(DebugLog.getMethodName(getLogTag()));
		
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return null;
		}
				
		return usbCamera.getFormats();
	}
	
	@Override
	public void setFormat(int w, int h, int fps, int fourcc)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return;
		}
		
		// Stored as well as applied, so a connection rebuilt in onOpen gets the same format.
		requestedFormat = new VideoFormat();
		requestedFormat.width = w;
		requestedFormat.height = h;
		requestedFormat.fps = fps;
		requestedFormat.fourcc = fourcc;

		usbCamera.setFormat(w, h, fps, fourcc);

	}
	
	@Override
	public void setFormat(VideoFormat format)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return;
		}

		// A field-by-field copy, so later edits to the caller's object do not change what onOpen
		// reapplies.
		requestedFormat = new VideoFormat();
		requestedFormat.width = format.width;
		requestedFormat.height = format.height;
		requestedFormat.fps = format.fps;
		requestedFormat.fourcc = format.fourcc;

		usbCamera.setFormat(format.width, format.height, format.fps, format.fourcc);
	}
	
	@Override
	public VideoFormat getActiveFormat()
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return null;
		}
				
		// Reads the connection's format; the activeFormat field set in onOpen is not consulted.
		return usbCamera.getActiveFormat();
	}
	
	
	public final UsbDevice getUsbDevice()
	{
		if (deviceRef == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mRefUsbDevice=[null]");
			return null;
		}
		
		return deviceRef.get();
	}
	
	
	public boolean matchesDevice(UsbDevice usbDevice)
	{
		// Compares by reference; once the weak reference is cleared getUsbDevice returns null, so
		// a null argument then matches.
		return (getUsbDevice() == usbDevice);
	}
	
	
	public boolean matchesDeviceInfo(UsbDeviceManager.DeviceInfo deviceInfo)
	{
		// A null deviceInfo throws here.
		return (getUsbDevice() == deviceInfo.getDevice());
	}

	
	public int queryFormatIndex(int[] sizeList, int fps)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			// 0 is also returned with no connection here and in the control methods below, so
			// callers can't tell it from a real result.
			return 0;
		}
				
		return usbCamera.queryFormatIndex(sizeList, fps);
	}
	
	
	public int queryFrameRateIndex(int[] fpsList, int maxFps)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}
				
		return usbCamera.queryFrameRateIndex(fpsList, maxFps);
	}


	public int getControlValue(int index, int type)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}
				
		return usbCamera.getControlValue(index, type);
	}
	
	
	public int getControlMin(int index)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}
				
		return usbCamera.getControlMin(index);
	}
	
		
	public int setControlValue(int index, int value)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}
				
		return usbCamera.setControlValue(index, value);
	}
	
	
	public int getControlMax(int index)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}
		
		return usbCamera.getControlMax(index);
	}
	
	@Override
	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		super.setSurfaceTexture(surfaceTexture);
		
		// Only when a request is stored is the buffer sized to it and the previous Surface
		// released before a new one wraps the texture.
		if (requestedFormat != null) {
			surfaceTexture.setDefaultBufferSize(requestedFormat.width, requestedFormat.height);

			if (surface != null)
				surface.release();
			surface = new Surface(surfaceTexture);
		}

	}
	
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		
		// Deactivation releases the surfaces, and onFrame also skips drawing while inactive.
		if (!active) {
			releaseSurfaces();
		}
		
	}

	private final BaseEncoder.ConnectionCallback stateCallback = new BaseEncoder.ConnectionCallback() {

		@Override
		public boolean onOpen() {

			// A null connection means onClose ran; it is rebuilt here and both listeners are
			// registered.
			if (usbCamera == null) {
				usbCamera = sdk.getOrCreateDevice(sdk, deviceInfo);
				BaseEncoder.link(usbCamera, owner);
				
				usbCamera.addListener(frameListener);
				deviceRef = new WeakReference<>(usbCamera.getUsbDevice());
				
				if (requestedFormat != null) {
					usbCamera.setFormat(requestedFormat.width, requestedFormat.height, requestedFormat.fps, requestedFormat.fourcc);
					// The device is stopped and started again after the format is set, and
					// activeFormat then mirrors the request.
					sdk.stopDeviceForcibly(deviceInfo);
					sdk.startDeviceForcibly(deviceInfo);
					if (activeFormat == null)
						activeFormat = new VideoFormat();
					
					activeFormat.width = requestedFormat.width;
					activeFormat.height = requestedFormat.height;
					activeFormat.fps = requestedFormat.fps;
					activeFormat.fourcc = requestedFormat.fourcc;
				}
				
				usbCamera.addListener(childListener);
				// Reapplies the pause set by UsbEvents while the connection was gone.
				usbCamera.setSuspended(paused);
			}

			// This result becomes onOpen's return value, and the surface delivery below runs
			// regardless of it.
			boolean result = sdk.startDevice(deviceInfo);
			
			
			int state = getState();
			// marked as opened while the output is configured, the previous state is restored afterwards
			setState(state | STATE_OPENED);

			
			// The connection's active format sizes both the delivered parameters and the preview
			// buffer. The old preview Surface is released before a new one wraps the texture.
			if (inputSurface != null) {
				CaptureParams params = newCaptureParams();
				params.setOutputWidth(usbCamera.getActiveFormat().width);
				params.setOutputHeight(usbCamera.getActiveFormat().height);
				params.setOutputFrameCount(usbCamera.getActiveFormat().fps);
				params.setTimestamp(BulkTransfer.currentTimestamp());
				
				deliver(inputSurface, 0, params, owner);
				
				if (surfaceTexture != null) {
					surfaceTexture.setDefaultBufferSize(usbCamera.getActiveFormat().width, usbCamera.getActiveFormat().height);
					if (surface != null)
						surface.release();
					surface = new Surface(surfaceTexture);
				}
			}
			
			
			setState(state);
			
			return result;
		}

		@Override
		public boolean onClose() {
			// Unlinks before stopping, then drops the connection so the next onOpen rebuilds it.
			BaseEncoder.unlink(usbCamera, owner);
			
			sdk.stopDevice(deviceInfo);
			
			usbCamera = null;

			// The Surface is cleared to transparent before release so no stale frame stays on it,
			// using a hardware canvas from Android M on and a software one below. Failures are
			// printed, and the release in finally still runs.
			if (surface != null) {
				try {
					Canvas canvas;
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						canvas = surface.lockHardwareCanvas();
					else
						canvas = surface.lockCanvas(null);

					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					surface.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					surface.release();
				}
			}
			
			
			return true;
		}
		
		@Override
		public boolean onStart() {
			return true;
		}
		
		@Override
		public boolean onStop() {
			return true;
		}
		
		@Override
		public boolean onAttach(Object sender, Object event) {
			// Only a UsbEvent that changes paused touches the connection, so a repeated attach is
			// ignored.
			if (event instanceof UsbEvent && !paused) {
				paused = true;
				if( usbCamera != null ) {
					usbCamera.setSuspended(paused);
				}
			}
			
			return true;
		}
		
		@Override
		public void onDetach(Object sender, Object event) {
			if (event instanceof UsbEvent && paused) {
				paused = false;
				if( usbCamera != null ) {
					usbCamera.setSuspended(paused);
				}
			}
		}
		
		@Override
		public boolean onFrame(Object data, int index, Object frameParam, Object reserved) {
			// Frames without parameters, or with empty ones, are dropped; every path returns
			// false.
			if (frameParam != null) {
				CaptureParams params0 = (CaptureParams)frameParam;
				if (!params0.isEmpty()) {
					// Only width, height, color format, frame count and timestamp are copied into
					// a fresh parameter object.
					CaptureParams params = newCaptureParams();
					params.setOutputWidth(params0.getOutputWidth());
					params.setOutputHeight(params0.getOutputHeight());
					params.setOutputColorFormat(params0.getOutputColorFormat());
					params.setOutputFrameCount(params0.getOutputFrameCount());
					params.setTimestamp(params0.getTimestamp());

					deliver(data, index, params, owner);
					
					Canvas canvas = null;
					
					if (isActive() && surface != null)
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							canvas = surface.lockHardwareCanvas();
						} else {
							canvas = surface.lockCanvas(null);
						}
					}
					
					if (canvas != null) {
						// data must be a Bitmap here; it is drawn unscaled at the top-left corner.
						canvas.drawBitmap((Bitmap)data, 0, 0, null);
						surface.unlockCanvasAndPost(canvas);
					}
					
					return false;
				}
			}
			
			return false;
		}
	};
	
	private BaseEncoder.SurfaceListener surfaceListener = new BaseEncoder.SurfaceListener() {
		@Override
		public void onInputSurfaceCreated(Object sender, Object surface) {
			// The cast runs before any type check, so surface must be a Surface or null; usbCamera
			// may be null after onClose.
			fireSurfaceCreated(usbCamera, (Surface) surface);
		}
		
		@Override
		public void onInputSurfaceChanged(Object sender, Object surface, int viewWidth, int viewHeight) {
			fireSurfaceSize(usbCamera, (Surface) surface, viewWidth, viewHeight);
			
			if (surface instanceof Surface) {
				inputSurface = (Surface)surface;

				// Delivered only while opened; otherwise onOpen delivers the stored surface later.
				if (isOpened()) {
					CaptureParams params = newCaptureParams();
					
					if (usbCamera.getActiveFormat() != null) {
						params.setOutputWidth(usbCamera.getActiveFormat().width);
						params.setOutputHeight(usbCamera.getActiveFormat().height);
						params.setOutputFrameCount(usbCamera.getActiveFormat().fps);
					}
					else {
						// Without an active format the first listed format is used. If that lookup
						// throws, the error is printed and the parameters go out without a size.
						try {
							ArrayList<VideoFormat> formats = usbCamera.getFormats();
							VideoFormat vf = formats.get(0);
							
							params.setOutputWidth(vf.width);
							params.setOutputHeight(vf.height);
							params.setOutputFrameCount(vf.fps);

						} catch (Exception err) {
							err.printStackTrace();
						}
					}
					
					params.setTimestamp(BulkTransfer.currentTimestamp());
					
					deliver(inputSurface, 0, params, owner);
				}
			}
		}
		
		@Override
		public void onInputSurfaceDestroyed(Object sender, Object surface) {
			fireSurfaceDestroyed(usbCamera, (Surface) surface);
			
			// Cleared only when the destroyed Surface is the stored one.
			if (inputSurface == surface) {
				inputSurface = null;
			}
		}
	};

	private final NodeEventListener frameListener = new NodeEventListener() {

		@Override
		public void onEvent(BaseEncoder b, int id, Object... args) {
			// Every event from the connection is passed on unfiltered.
			notifyEvent(id, args);
		}
		
	};

	private final NodeEventListener childListener = new NodeEventListener() {

		@Override
		public void onEvent(BaseEncoder sender, int id, Object... args) {
			// Passes on only events whose sender is a DeviceConnection.
			if (sender instanceof DeviceConnection) {
				notifyEvent(id, args);
			}
		}
		
	};
	

	/** Sends a UVC class control request to the camera (see DeviceConnection.sendControlRequest). */
	public int sendControlRequest(int[] request, int length)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			// Returns -1 here, unlike the 0 the other forwarding methods return without a
			// connection.
			return -1;
		}

		return usbCamera.sendControlRequest(request, length);
	}

	/** Stops the camera; it is released too when it can't be used again. */
	public void close(boolean release)
	{
		if (release)
			release();
		else
			stop();
	}
}
