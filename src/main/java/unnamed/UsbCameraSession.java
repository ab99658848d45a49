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
	
	public static final int STATE_IDLE				= 1;
	public static final int STATE_OPENED			= 2;
	public static final int STATE_STREAMING			= 3;
	public static final int STATE_RELEASED			= 9;
		
	private UsbDeviceManager.DeviceInfo deviceInfo;

	private DeviceConnection usbCamera;
	
	private WeakReference<UsbDevice> deviceRef;
		
	private boolean paused = false;
	
	private VideoFormat requestedFormat; 
	private VideoFormat activeFormat;
	
	private Surface inputSurface;
		
	
	
	public UsbCameraSession(CameraSdk id, String uid, UsbDeviceManager.DeviceInfo deviceInfo)
		throws Exception
	{
		super(id, uid, TAG);

		connectionCallback = stateCallback;
		inputSurfaceListener = surfaceListener;
		
		this.deviceInfo = deviceInfo;
		
		this.usbCamera = id.createDevice(id, deviceInfo);
		BaseEncoder.attach(this.usbCamera, this);
		
		deviceRef = new WeakReference<>(this.usbCamera.getUsbDevice());
		
		this.usbCamera.addListener(frameListener);
	}

	
	public void setPaused(boolean value)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return;
		}
				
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
		return (getUsbDevice() == usbDevice);
	}
	
	
	public boolean matchesDeviceInfo(UsbDeviceManager.DeviceInfo deviceInfo)
	{
		return (getUsbDevice() == deviceInfo.getDevice());
	}

	
	public int queryFormatIndex(int[] sizeList, int fps)
	{
		if (usbCamera == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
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
		
		if (requestedFormat != null) {
			surfaceTexture.setDefaultBufferSize(requestedFormat.width, requestedFormat.height);

			previewSurface = new Surface(surfaceTexture);
		}

	}
	
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		
		if (!active) {
			clearPreview();
		}
		
	}

	private final BaseEncoder.ConnectionCallback stateCallback = new BaseEncoder.ConnectionCallback() {

		@Override
		public boolean onOpen() {

			if (usbCamera == null) {
				usbCamera = sdk.createDevice(sdk, deviceInfo);
				BaseEncoder.attach(usbCamera, owner);
				
				usbCamera.addListener(frameListener);
				deviceRef = new WeakReference<>(usbCamera.getUsbDevice());
				
				if (requestedFormat != null) {
					usbCamera.setFormat(requestedFormat.width, requestedFormat.height, requestedFormat.fps, requestedFormat.fourcc);
					sdk.stopStream(deviceInfo);
					sdk.startStream(deviceInfo);
					if (activeFormat == null)
						activeFormat = new VideoFormat();
					
					activeFormat.width = requestedFormat.width;
					activeFormat.height = requestedFormat.height;
					activeFormat.fps = requestedFormat.fps;
					activeFormat.fourcc = requestedFormat.fourcc;
				}
				
				usbCamera.addListener(childListener);
				usbCamera.setSuspended(paused);
			}

			boolean result = sdk.openStream(deviceInfo);
			
			
			int state = getState();
			// marked as opened while the output is configured, the previous state is restored afterwards
			setState(state | STATE_OPENED);

			
			if (inputSurface != null) {
				CaptureParams params = newCaptureParams();
				params.setWidth(usbCamera.getActiveFormat().width);
				params.setHeight(usbCamera.getActiveFormat().height);
				params.setFps(usbCamera.getActiveFormat().fps);
				params.setTransfer(BulkTransfer.currentTimestamp());
				
				deliver(inputSurface, 0, params, owner);
				
				if (previewTexture != null) {
					previewTexture.setDefaultBufferSize(usbCamera.getActiveFormat().width, usbCamera.getActiveFormat().height);
					previewSurface = new Surface(previewTexture);
				}
			}
			
			
			setState(state);
			
			return result;
		}

		@Override
		public boolean onClose() {
			BaseEncoder.detach(usbCamera, owner);
			
			sdk.closeStream(deviceInfo);
			
			usbCamera = null;

			if (previewSurface != null) {
				try {
					Canvas canvas;
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						canvas = previewSurface.lockHardwareCanvas();
					else
						canvas = previewSurface.lockCanvas(null);

					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					previewSurface.unlockCanvasAndPost(canvas);
					previewSurface.release();
				} catch (Exception e) {
					e.printStackTrace();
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
			if (frameParam != null) {
				CaptureParams params0 = (CaptureParams)frameParam;
				if (!params0.isEmpty()) {
					CaptureParams params = newCaptureParams();
					params.setWidth(params0.getWidth());
					params.setHeight(params0.getHeight());
					params.setPixelFormat(params0.getPixelFormat());
					params.setFps(params0.getFps());
					params.setTransfer(params0.getTransfer());

					deliverFrame(data, index, params, owner, false);
					
					Canvas canvas = null;
					
					if (isActive() && previewSurface != null)
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							canvas = previewSurface.lockHardwareCanvas();
						} else {
							canvas = previewSurface.lockCanvas(null);
						}
					}
					
					if (canvas != null) {
						canvas.drawBitmap((Bitmap)data, 0, 0, null);
						previewSurface.unlockCanvasAndPost(canvas);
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
			dispatchSurfaceCreated(usbCamera, surface);
		}
		
		@Override
		public void onInputSurfaceChanged(Object sender, Object surface, int viewWidth, int viewHeight) {
			dispatchSurfaceChanged(usbCamera, surface, viewWidth, viewHeight);
			
			if (surface instanceof Surface) {
				inputSurface = (Surface)surface;

				if (isOpened()) {
					CaptureParams params = newCaptureParams();
					
					if (usbCamera.getActiveFormat() != null) {
						params.setWidth(usbCamera.getActiveFormat().width);
						params.setHeight(usbCamera.getActiveFormat().height);
						params.setFps(usbCamera.getActiveFormat().fps);
					}
					else {
						try {
							ArrayList<VideoFormat> formats = usbCamera.getFormats();
							VideoFormat vf = formats.get(0);
							
							params.setWidth(vf.width);
							params.setHeight(vf.height);
							params.setFps(vf.fps);

						} catch (Exception err) {
							err.printStackTrace();
						}
					}
					
					params.setTransfer(BulkTransfer.currentTimestamp());
					
					deliver(inputSurface, 0, params, owner);
				}
			}
		}
		
		@Override
		public void onInputSurfaceDestroyed(Object sender, Object surface) {
			dispatchSurfaceDestroyed(usbCamera, surface);
			
			if (inputSurface == surface) {
				inputSurface = null;
			}
		}
	};

	private final NodeEventListener frameListener = new NodeEventListener() {

		@Override
		public void onNodeEvent(BaseEncoder b, int id, Object... args) {
			notifyEvent(id, args);
		}
		
	};

	private final NodeEventListener childListener = new NodeEventListener() {

		@Override
		public void onNodeEvent(BaseEncoder sender, int id, Object... args) {
			if (sender instanceof DeviceConnection) {
				notifyEvent(id, args);
			}
		}
		
	};
	
}
