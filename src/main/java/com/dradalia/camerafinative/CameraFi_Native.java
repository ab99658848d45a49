/*
 * Connects Java camera objects to native code. Init_CameraFi loads four native libraries once per
 * class load. The Create methods get a native handle for a NativeCamera and add that camera to a
 * static list shared by every instance. Static callbacks entered with a handle pass the event to
 * the first listed camera whose handle matches and that has the needed listener. Deinit_CameraFi
 * calls destroy on each listed camera and empties the list. A native method called before its
 * library has loaded throws UnsatisfiedLinkError, so Init_CameraFi must succeed before any native
 * declared here is used.
 */
package com.dradalia.camerafinative;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.util.Iterator;
import java.util.Vector;

public class CameraFi_Native {

	private static CameraFi_Native instance;
	/**
	 * Read by every instance and by the static callbacks at call time. Vector locks each single
	 * add or clear, but a loop over it is a separate series of calls. Deinit_CameraFi swaps in a
	 * new Vector, so code must read this field afresh and not keep a copy of the reference.
	 */
	private static Vector<NativeCamera> cameras = new Vector<NativeCamera>();
	
	/**
	 * Static, so the load block in Init_CameraFi runs until one call succeeds, even across
	 * instances. It is set only after all four loads succeed.
	 */
	private static boolean libraryLoaded = false;
	
	private int status;
	private boolean flag;
	
	private static boolean staticInitDone = false;
	
	static {
		if (!staticInitDone) {
			
			staticInitDone = true;
		}
	}
	
	/**
	 * Per-instance, and it starts true, so it reads true before Init_CameraFi is called. It is
	 * false only during a load attempt made through this instance or after such an attempt failed.
	 * A second instance that calls Init_CameraFi after a successful load skips the block and keeps
	 * true.
	 */
	private boolean mediaLibraryReady = true;
	
	public CameraFi_Native() {
	}
	
	private CameraFi_Native(boolean flag) {
	}
	
	public boolean getMediaLibraryStatus() {
		return this.mediaLibraryReady;	
	}
	
	/**
	 * Returns libraryLoaded. A SecurityException or any other Exception from a load is logged, and
	 * the method returns false. An UnsatisfiedLinkError is rethrown wrapped in a checked
	 * Exception. In both failure cases libraryLoaded stays false, so the next call tries all four
	 * loads again.
	 */
	public boolean Init_CameraFi(Context context) throws Exception {
	
		// Only logs. KITKAT_WATCH is API 20, so this fires on API 21 and up for one manufacturer
		// string, and nothing else depends on it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH
				&& Build.MANUFACTURER.equals("Sony")) {
			Log.d("VaultUVC","Find Sony Device\n");
		}
	
		if (!libraryLoaded) {
			
			try {
				this.mediaLibraryReady = false;
				
				// Loaded in this fixed order. The first load that fails skips the rest and both
				// flag assignments below.
				System.loadLibrary("usb");
				System.loadLibrary("uvc");
				System.loadLibrary("vuac_camerafi");
				System.loadLibrary("VaultUVC");
				
				libraryLoaded = true;
				this.mediaLibraryReady = true;
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("libUVCCamera", "[2nd]Library Load failed : " + e.toString());
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
				Log.d("libUVCCamera", "[2nd]Library Load failed : " + e.toString());
				throw new Exception("[2nd]Library Load failed : " + e.toString());
			}
		}	
		
		return libraryLoaded;
	}
	
	public void setVLive(boolean enabled) {
		
	}
	
	/**
	 * Calls destroy on each registered camera, then clears the list and replaces it. Any caller
	 * still holding the old Vector sees it empty. After this, callbacks carrying earlier handles
	 * match no camera and are dropped.
	 */
	public void Deinit_CameraFi() {
		for(NativeCamera camera : cameras) {
			camera.destroy();
		}
		cameras.clear();
		cameras = new Vector<NativeCamera>();
	}
	
	/**
	 * Gets a new handle from the instance native nativeCreate, stores it on the given camera and
	 * registers the camera so the static callbacks can find it by that handle. The same object is
	 * returned. Registering one camera twice lists it twice, but each callback stops at the first
	 * match.
	 */
	public NativeCamera CreateExtCamera(NativeCamera camera) {
		Log.d("VaultUVC", "CreateExtCamera");
		
		camera.setNativePtr(nativeCreate());
		Log.d("VaultUVC", "nativeCreate End - NativePtr : " +  camera.getNativePtr());
		
		cameras.add(camera);
		return camera;
	}
	
	/**
	 * Instance natives, so the JNI side receives this object rather than the class. JNI symbol
	 * names come from the package, class and method names, so renaming or moving any native
	 * declared here breaks its binding when it is called.
	 */
	protected final native long nativeCreate();
	protected final native void nativeDestroy(final long id_native);
	
	/**
	 * Same flow as CreateExtCamera, but the handle comes from nativeCreate_internal and nothing is
	 * logged.
	 */
	public NativeCamera CreateIntCamera(NativeCamera camera) {
		camera.setNativePtr(nativeCreate_internal());
		
		cameras.add(camera);
		return camera;		
	}
	
	
	protected final native long nativeCreate_internal();
	protected final native void nativeDestroy_internal(final long id_native);
	
	/**
	 * Dispatches to the first registered camera that has this handle and a non-null listener, then
	 * stops. With no such camera the event is dropped silently. VolumeCallback and sendPictureTake
	 * below use the same lookup.
	 */
	public static void StillTriggerCallback(long id_native, byte[] array, int len, int size) {
		for(NativeCamera camera : cameras) {
			if(camera.getNativePtr() == id_native && camera.getListener() != null) {
				camera.getListener().StillTriggerCallback(array, len, size);
				break;
			}
		}
	}
	
	public static void VolumeCallback(long id_native, byte[] array, int len, int size, int id) {
		for(NativeCamera camera : cameras) {
			if(camera.getNativePtr() == id_native && camera.getListener() != null) {
				camera.getListener().VolumeCallback(array, len, size, id);
				break;
			}
		}
	}
	
	public static void sendPictureTake(long id_native, int status, boolean flag) {
		for(NativeCamera camera : cameras) {
			if(camera.getNativePtr() == id_native && camera.getListener() != null) {
				camera.getListener().sendPictureTake(status, flag);
				break;
			}
		}
	}
	
	/**
	 * Checks the preview listener instead of the main listener. It loops over an array copy of the
	 * list, so cameras added or cleared during dispatch do not affect this loop.
	 */
	public static void PreviewDataCallback(long id_native, byte[] array, int size) {
		for(NativeCamera camera : cameras.toArray(new NativeCamera[0])) {
			if(camera.getNativePtr() == id_native && camera.getPreviewListener() != null) {
				camera.getPreviewListener().PreviewDataCallback(array, size);
				break;
			}
		}
	}
	
	/**
	 * Same lookup with an explicit iterator. The two log lines show whether a matching camera with
	 * a listener was found.
	 */
	public static void notifyErrCallback(long id_native, long id, int type, byte[] msg) {
		Iterator<NativeCamera> iterator = cameras.iterator();
		NativeCamera camera;
		
		Log.d("VaultUVC", "notifyErrCallback");
		
		while(iterator.hasNext()) {
			camera = iterator.next();
			if(camera.getNativePtr() == id_native && camera.getListener() != null) {
				Log.d("VaultUVC", "call ErrorCallback");
				camera.getListener().ErrorCallback(id, type, msg);
				break;
			}
		}		
	}
	
	/**
	 * native method for set frame callback
	 * @param callback
	 * @param mode
	 * @return
	 */
	protected static final native int nativeSetFrameCallback(final long mNativePtr, final IFrameCallback callback, final int mode);
	
	/**
	 * native method for set sample callback
	 * @param callback
	 * @return 0 if successful or error code
	 */
	protected static final native int nativeSetSampleCallback(final long mNativePtr, final ISampleCallback callback);	
	
	/**
	 * Internal-camera variants, each taking the handle first. The internal resolution setter has
	 * no fps parameter, unlike nativeSetResolution below, and fps goes through
	 * nativeSetVideoFPS_internal.
	 */
	protected static final native int nativeStart_internal(final long mNativeptr, String rec_path);
	protected static final native int nativeStop_internal(final long mNativeptr);
	protected static final native int nativeRelease_internal(final long mNativeptr);
	protected static final native void nativeSetResolution_internal(final long mNativeptr, final int width, final int height, final int format);
	protected static final native void nativeSetRecMode_internal(final long mNativeptr, final int mode);
	
	protected static final native void nativeSetInternalAudio(final long mNativeptr, boolean enable);
	protected static final native void nativeSetVideoBitrate_internal(final long mNativeptr, final int bitrate);
	protected static final native void nativeSetVideoFPS_internal(final long mNativeptr, final int fps);
	protected static final native void nativeSetAudioBit_internal(final long mNativeptr, final int bit);
	protected static final native void nativeSetAudioChannels_internal(final long mNativeptr, final int channels);
	protected static final native void nativeSetAudioSamplerate_internal(final long mNativeptr, final int samplerate);
	
	protected static final native void nativeaudioDataCallback_internal(final long mNativeptr, byte[] audiobuf, int bufsize);
	protected static final native void nativevideoDataCallback_internal(final long mNativeptr, byte[] videobuf);
	
	protected static final native void nativeUsingRawdataCallback(final long mNativeptr, final boolean usingRawdataCallback);
	
	protected static final native void nativePauseStreaming(final long mNativeptr);
	protected static final native void nativeResumeStreaming(final long mNativeptr);
	protected static final native void nativeRecVideoOnly(final long mNativeptr,boolean recvideoonly);
	
	protected static final native void nativesetIframeInterval(final long mNativeptr, int value);

	protected static final native void nativesetDebug(final long mNativeptr, boolean debug);
	
	/**
	 * Two watermark sets, each with an Init call taking x, y, cx, cy and mode. Every buffer call
	 * passes an explicit length alongside the array.
	 */
	protected static final native int nativeSetWatermarkInit(long mNativeptr, int x, int y, int cx, int cy, int mode);
	protected static final native int nativeSetWatermarkBuf(long mNativeptr, byte[] buf, int buflen);

	protected static final native int nativeSetWatermark1(long mNativeptr, byte[] buf, int buflen);

	protected static final native int nativeSetUserWatermarkInit(long mNativeptr, int x, int y, int cx, int cy, int mode);
	protected static final native int nativeSetUserWatermarkBuf(long mNativeptr, byte[] buf, int buflen);
	protected static final native int nativeSetUserWatermarkXY(long mNativeptr, int x, int y);

	//Set pan_tilt Relative
	protected static final native int nativeSetpantiltrel(final long mNativeptr, int[] buf);
	
	/**
	 * The key is passed as a char array with a separate length, and a String comes back.
	 */
	protected static final native String nativeauthentification(final long mNativeptr, char[] appkey, int keylen);
	
	/**
	 * Callers supply these arrays. Their required lengths are set by the native side, not by these
	 * declarations.
	 */
	protected static final native int nativegetAudioSamplerateList(final long mNativeptr, int[] samplerate);
	
	protected static final native int nativegetEnableControl(final long mNativeptr, int[] pu, int[] ct);
	
	protected static final native void nativegetUVCCameraProcessingUnitControl(final long mNativeptr, int pu, int[] val);
	
	protected static final native void nativegetUVCCameraInputTerminalControl(final long mNativeptr, int pu, int[] val);
	
	protected static final native int nativesetUVCCameraProcessingUnitControl(final long mNativeptr, int pu, int val);
	
	protected static final native int nativesetUVCCameraInputTerminalControl(final long mNativeptr, int pu, int val);

	protected static final native int nativegetUVCGetCaptureBuf(final long mNativeptr, byte[] info, int[] buf, int index);
	
	protected static final native String nativegetLastError(final long mNativeptr);
	
	protected static final native String nativegetLibraryVersion(final long mNativeptr);
	
	protected static final native void nativesetSDKVersion(final long mNativeptr, int num);
	
	protected static final native void nativeSetPixels(final long mNativeptr, Object bmp, byte[] pixels);
	
	protected static final native int nativegetUVCDevInfo(final long mNativeptr, int[] info);
	
	protected static final native void nativesetStillResolutionIdx(final long mNativeptr, int index, int w, int h);
	
	protected static final native int nativegetStillResolution(final long mNativeptr, int[] res);

	protected static final native void nativesetAudioAgc(final long mNativeptr, boolean agc, int mode);

	protected static final native void nativesetAudioEchocancel(final long mNativeptr, boolean ec, int cchan, int capacity);

	protected static final native void nativesetAudioDenoise(final long mNativeptr, boolean dn, int noise);

	protected static final native void nativesetAudioDereverd(final long mNativeptr, boolean dr);
	
	protected static final native void nativesetAudioSamplerate(final long mNativeptr, int samplerate);
	
	protected static final native void nativesetAudioSamplerateDevice(final long mNativeptr, int samplerate);

	protected static final native void nativesetAudioSamplerateResampler(final long mNativeptr, int samplerate);

	protected static final native void nativesetForceAudioSamplerate(final long mNativeptr, int samplerate);
	
	protected static final native int nativesetVliveWaitTime(final long mNativeptr, int time);

	protected static final native void nativesetVliveLogLevel(final long mNativeptr, int debug);

	protected static final native void nativesetVliveDeblock(final long mNativeptr, int deblock);

	protected static final native void nativesetVliveFilePath(final long mNativeptr, String filepath);

	protected static final native void nativesetVliveMode(final long mNativeptr, int vlivemode);

	protected static final native String nativegetVLiveUrl(final long mNativeptr);
	
	/**
	 * Statistics getters. Transmission rates and view FPS come back as doubles, and drop counts as
	 * ints.
	 */
	protected static final native double nativegetTransmissionperSec(final long mNativeptr);
	
	protected static final native double nativegetVideoTransmissionperSec(final long mNativeptr);
	
	protected static final native double nativegetAudioTransmissionperSec(final long mNativeptr);
	
	protected static final native int nativegetVideoDropFrame(final long mNativeptr);
	
	protected static final native int nativegetAudioDropFrame(final long mNativeptr);
	
	protected static final native double nativegetviewFPS(final long mNativeptr);
	
	protected static final native int nativesendExtensionMsg(final long mNativeptr,int[] buf, int size);	
	
	protected static final native int nativerecvExtensionMsg(final long mNativeptr,int[] buf, int size);	
	
	/**
	 * External-camera setters. Here fps is passed together with width, height and format, and
	 * several setters return an int status where their internal counterparts return void.
	 */
	protected static final native void nativeSetResolution(final long mNativeptr, final int width, final int height, final int format, final int fps);
	protected static final native int nativeSetRecMode(final long mNativeptr, final int mode);
	protected static final native void nativeSetRecType(final long mNativeptr, final int type);
	protected static final native int nativeSetVideoBitrate(final long mNativeptr, final int bitrate);
	protected static final native int nativeSetVideoFPS(final long mNativeptr, final int fps);
	
	protected static final native int nativeCameraIsRunning(final long mNativeptr);
	/**
	 * Takes vendor and product IDs, a file descriptor, a filesystem name and a raw descriptor
	 * array with its length, all in one call.
	 */
	protected static final native int nativeConnect(final long mNativeptr, int vendorId, int productId, int fileDescriptor, String usbFsName, byte[] descriptors, int descriptorLength);
	protected static final native int nativeRelease(final long mNativeptr);
	
	protected static final native int nativeSetPreviewDisplay(final long mNativeptr, Surface surface);
	protected static final native int nativeSetCaptureDisplay(final long mNativeptr, Surface surface);
	protected static final native int nativeStartPreview(final long mNativeptr);
	protected static final native int nativeStopPreview(final long mNativeptr);
	
	protected static final native int nativeSetRecording(final long mNativeptr, byte[] info);
	protected static final native int nativeStartRecording(final long mNativeptr, boolean enable, String path);
	protected static final native int nativeStopRecording(final long mNativeptr);
	
	protected static final native int nativesetAudioVolume(final long mNativeptr, int volume);
	
	/**
	 * nativeDstInit is the only static native here that takes no handle, and it returns a long.
	 * The other Dst calls take a handle first and pass nodes as long values, like the one
	 * nativeDstCreate returns.
	 */
	protected static final native long nativeDstInit();
	protected static final native int nativeDstDeinit(final long mNativeptr);
	protected static final native int nativeDstDump(final long mNativeptr);
	protected static final native long nativeDstCreate(final long mNativeptr, int type, String name);
	protected static final native int nativeDstFree(final long mNativeptr, long node, boolean freeAll);
	protected static final native int nativeDstInsert(final long mNativeptr, long node, long target);
	protected static final native int nativeDstLink(final long mNativeptr, long source, long sink);
	protected static final native int nativeDstUnlink(final long mNativeptr, long node);
	protected static final native int nativeDstSetConfigB(final long mNativeptr, long node, int key, boolean value);
	protected static final native int nativeDstSetConfigF(final long mNativeptr, long node, int key, float value);
	protected static final native int nativeDstSetConfigI(final long mNativeptr, long node, int key, int value);
	protected static final native int nativeDstSetConfigPfn(final long mNativeptr, long node, int key, ISampleCallback callback);
	protected static final native int nativeDstSetState(final long mNativeptr, long node, int state, boolean enable);
	protected static final native int nativeDstSourcePush(final long mNativeptr, long node, byte[] buf, int offset, int size,
			int width, int height, int format, long timestamp, int flags);

}
