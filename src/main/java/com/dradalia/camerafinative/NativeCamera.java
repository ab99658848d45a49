/*
 * Forwards camera, recording, streaming and audio settings from Java to native methods inherited
 * from CameraFi_Native, passing mNativePtr as the handle on every instance call. The lifecycle the
 * code supports is construction, open with a USBDeviceInfo to connect the device, setting a
 * preview Surface, then startPreview and stopPreview. close releases the native connection, and
 * destroy also frees the native object and zeroes the handle. usbDevInfo serves as an opened flag:
 * it is set at construction, replaced by open and cleared by close, and several methods return -1
 * or do nothing while it is null. The dst methods ignore mNativePtr and work on handles the caller
 * supplies.
 */
package com.dradalia.camerafinative;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

public class NativeCamera extends CameraFi_Native
{
	/**
	 * Both listeners start null and are only stored and returned by this class; none of its
	 * methods invokes them.
	 */
	private NativeCBListener listener = null;
	private NativePreviewCBListener previewListener = null;
	
	// 자바에서 설정한 카메라 디바이스 파일 디스크립터
	private int fd;
	// 자바에서 설정한 pid
	private int pid;
	// 자바에서 설정한 vid
	private int vid;

	private boolean debugEnabled = false;
	private boolean audioEnabled = false;
	private boolean recording = false;
	private boolean captureStarted = false;

	/**
	 * Zero means there is no native object. destroy and destroy_internal reset it to 0, and close,
	 * close_internal, setFrameCallback and setSampleCallback skip their native call when it is 0.
	 * Most other methods pass it through without a check.
	 */
	protected long mNativePtr; // native 객체 포인터
	/**
	 * Shared by GetCameraInputTerminalControl and GetCameraProcessingUnitControl, which each let
	 * the native call write slot 0 and then return that slot.
	 */
	private int controlBuf[] = new int[1]; // camera control parameter

	/**
	 * Starts as an empty USBDeviceInfo, so the null checks in startPreview and the others pass
	 * even before open. open replaces it and close sets it to null.
	 */
	private USBDeviceInfo usbDevInfo = new USBDeviceInfo();
	
	private boolean rawDataCallback = false;
	private boolean denoiseEnabled = false;

	public USBDeviceInfo getUSBDevInfo() {
		return usbDevInfo;
	}
	
	private boolean internalAudio = false;

	/**
	 * Runs the base initialization, loads the VLive native library, then calls CreateExtCamera
	 * with this instance, in that order. Any exception from these steps escapes the constructor,
	 * so no object is returned.
	 */
	public NativeCamera(Context context) throws Exception {

		super.Init_CameraFi(context);
		VLive.initNativeLibrary(context);
		super.CreateExtCamera(this);
	}
	
	public void setPreviewListener(NativePreviewCBListener listener)	{
		previewListener = listener;
	}
	
	public void setListener(NativeCBListener listener)	{
		this.listener = listener;
	}
	
	public NativeCBListener getListener() {
		return this.listener;	
	}
	
	public NativePreviewCBListener getPreviewListener() {
		return this.previewListener;
	}

	public long getNativePtr() {
		return mNativePtr;
	}

	public void setNativePtr(long mNativePtr) {
		this.mNativePtr = mNativePtr;
	}

	public int getPID() {
		return this.pid;
	}

	public void setPID(int pid) {
		this.pid = pid;
	}

	public int getVID() {
		return this.vid;
	}

	public void setVID(int vid) {
		this.vid = vid;
	}

	public int getFD() {
		return this.fd;
	}

	public void setFD(int fd) {
		this.fd = fd;
	}

	/**
	 * Both usbDevInfo and surface must be non-null; otherwise a NullPointerException with the
	 * message startCapture is thrown before native code is reached.
	 */
	private void setCaptureDisplay(Surface surface) {
		if (usbDevInfo != null && surface != null) {
			nativeSetCaptureDisplay(mNativePtr, surface);
		} else {
			throw new NullPointerException("startCapture");
		}
	}

	/**
	 * devInfo and its raw descriptor must be non-null, because both the descriptor array and its
	 * length are passed. usbDevInfo is replaced before connecting, so it holds devInfo even if the
	 * connect call fails. The native result comes back unchanged.
	 */
	public int open(USBDeviceInfo devInfo) {
		usbDevInfo = devInfo;
		
		return nativeConnect(mNativePtr,
							usbDevInfo.getVid(),
							usbDevInfo.getPid(),
							usbDevInfo.getFd(),
							usbDevInfo.getDevPath(),
							usbDevInfo.getUsbRawDescriptor(),
							usbDevInfo.getUsbRawDescriptor().length);
	}

	/**
	 * The native release runs only with a live handle, but usbDevInfo is cleared in every case, so
	 * startPreview, stopPreview and Start_internal return -1 until open is called again.
	 * mNativePtr is kept, unlike in destroy.
	 */
	public void close() {
		if (mNativePtr != 0) {
			nativeRelease(mNativePtr);
		}

		usbDevInfo = null;
	}

	private void setPreviewHolder(SurfaceHolder holder) {
		nativeSetPreviewDisplay(mNativePtr, holder.getSurface());
	}

	/**
	 * A new Surface is created around the texture on each call. The native status is not returned,
	 * unlike in setPreviewDisplay.
	 */
	private void setPreviewTexture(SurfaceTexture texture) {
		Surface source = new Surface(texture);
		nativeSetPreviewDisplay(mNativePtr, source);
	}

	public int setPreviewDisplay(Surface surface) {
		return nativeSetPreviewDisplay(mNativePtr, surface);
	}

	/**
	 * Returns -1 without calling native code once close has cleared usbDevInfo; otherwise returns
	 * the native result.
	 */
	public int startPreview() {
		if (usbDevInfo != null) {
			return nativeStartPreview(mNativePtr);
		} else {
			return -1;
		}
	}

	public int stopPreview() {

		if (usbDevInfo != null) {
			return nativeStopPreview(mNativePtr);
		} else {
			return -1;
		}
	}

	/**
	 * close must run first, because it releases only while the handle is still non-zero. Zeroing
	 * mNativePtr afterwards makes a second destroy call skip both native steps.
	 */
	public void destroy() {
		close();

		if (mNativePtr != 0) {
			nativeDestroy(mNativePtr);
			mNativePtr = 0;
		}
	}

	/**
	 * Passes a null Surface to the capture display call, and only while usbDevInfo is set.
	 */
	private void clearCaptureDisplay() {
		if (usbDevInfo != null) {
			nativeSetCaptureDisplay(mNativePtr, null);
		}
	}

	/**
	 * The parameters arrive as width, height, fps, index, but the native call takes index before
	 * fps. For example, SetResolution(1280, 720, 30, 2) passes 1280, 720, 2, 30. Nothing happens
	 * while usbDevInfo is null.
	 */
	public void SetResolution(int width, int height, int fps, int index) {
		if (usbDevInfo != null) {
			nativeSetResolution(mNativePtr, width, height, index, fps);
		}
	}

	public int GetUVCDevInfo(int[] info) {

		int ret = nativegetUVCDevInfo(mNativePtr, info);
		return ret;
	}

	public int GetUVCCapBuf(byte[] buf, int[] info, int timeout) {
		int ret = nativegetUVCGetCaptureBuf(mNativePtr, buf, info, timeout);
		return ret;
	}

	private String getLastError() {
		return nativegetLastError(mNativePtr);
	}

	public int IsRunning() {
		return nativeCameraIsRunning(mNativePtr);
	}

	public String GetLibraryVersion() {
		return nativegetLibraryVersion(mNativePtr);
	}

	public void setDeug(boolean debug) {
		nativesetDebug(mNativePtr, debug);
	}

	public int sendExtensionMsg(int[] msg, int msgSize) {
		return nativesendExtensionMsg(mNativePtr, msg, msgSize);
	}

	public int recvExtensionMsg(int[] msg, int msgSize) {
		return nativerecvExtensionMsg(mNativePtr, msg, msgSize);
	}

	public String verifyAuthentification(char[] license, int method) {
		return nativeauthentification(mNativePtr, license, method);
	}

	public double getviewFPS() {
		return nativegetviewFPS(mNativePtr);
	}

	public int StartRecording(boolean audio, String filename) {

		return nativeStartRecording(mNativePtr, audio, filename);
	}

	public int StopRecording() {
		return nativeStopRecording(mNativePtr);
	}

	public int SetRecording(byte[] buf) {
		return nativeSetRecording(mNativePtr, buf);

	}

	public int SetRecMode(int RecMode) {
		return nativeSetRecMode(mNativePtr, RecMode);
	}

	public int SetVideoFPS(int FPS) {
		int fps = nativeSetVideoFPS(mNativePtr, FPS);

		return fps;
	}

	public int SetVideoBitrate(int bit) {

		return nativeSetVideoBitrate(mNativePtr, bit);

	}

	public int SetCameraInputTerminalControl(int control, int value) {

		return nativesetUVCCameraInputTerminalControl(mNativePtr, control, value);
	}

	/**
	 * Returns the value the native call left in controlBuf[0], not the call's status code.
	 */
	public int GetCameraInputTerminalControl(int control) {

		nativegetUVCCameraInputTerminalControl(mNativePtr, control, controlBuf);
		return controlBuf[0];
	}

	public int SetCameraProcessingUnitControl(int control, int value) {
		return nativesetUVCCameraProcessingUnitControl(mNativePtr, control, value);
	}

	/**
	 * Same pattern as GetCameraInputTerminalControl, and shares controlBuf with it.
	 */
	public int GetCameraProcessingUnitControl(int control) {

		nativegetUVCCameraProcessingUnitControl(mNativePtr, control, controlBuf);
		return controlBuf[0];
	}

	public int GetEnableControl(int[] enableIT, int[] enablePU) {

		return nativegetEnableControl(mNativePtr, enableIT, enablePU);

	}

	public void SetSDKVersion(int aversion) {

		nativesetSDKVersion(mNativePtr, aversion);
	}

	public int GetAudioSamplerateList(int[] audiosampleList) {

		return nativegetAudioSamplerateList(mNativePtr, audiosampleList);
	}

	public void SetAudioSamplerate(int idx) {
		nativesetAudioSamplerate(mNativePtr, idx);
	}

	public void SetAudioSamplerateDevice(int idx) {
		nativesetAudioSamplerateDevice(mNativePtr, idx);
	}

	public void SetAudioSamplerateResampler(int idx) {
		nativesetAudioSamplerateResampler(mNativePtr, idx);
	}

	public int SetAudioVolume(int level) {

		return nativesetAudioVolume(mNativePtr, level);
	}

	public int GetStillResolution(int[] support_resolution) {

		return nativegetStillResolution(mNativePtr, support_resolution);
	}

	public void SetStillResolutionIdx(int res, int width, int height) {
		nativesetStillResolutionIdx(mNativePtr, res, width, height);
	}

	public int SetWaterMarkBuf1(byte[] buf, int size) {
		return nativeSetWatermark1(mNativePtr, buf, size);
	}

	public int SetWaterMarkInit(int width, int height, int x, int y, int transp_level) {
		return nativeSetWatermarkInit(mNativePtr, width, height, x, y, transp_level);
	}

	public int SetWaterMarkBuf(byte[] buf, int size) {

		return nativeSetWatermarkBuf(mNativePtr, buf, size);

	}

	public int SetUserWaterMarkInit(int width, int height, int x, int y, int transp_level) {
		return nativeSetUserWatermarkInit(mNativePtr, width, height, x, y, transp_level);
	}

	public int SetUserWaterMarkXY(int x, int y) {
		return nativeSetUserWatermarkXY(mNativePtr, x, y);
	}

	public int SetUserWaterMarkBuf(byte[] buf, int size) {
		return nativeSetUserWatermarkBuf(mNativePtr, buf, size);

	}

	public void RecVideoOnly(boolean flag) {
		nativeRecVideoOnly(mNativePtr, flag);
	}

	// VLive support Start
	public void setFrameCallback(final IFrameCallback callback, final int pixelFormat) {
		if (mNativePtr != 0) {
			nativeSetFrameCallback(mNativePtr, callback, pixelFormat);
		}
	}

	//VLive and DST support
	public void setSampleCallback(final ISampleCallback callback) {
		if (mNativePtr != 0) {
			nativeSetSampleCallback(mNativePtr, callback);
		}
	}

	/**
	 * Unlike close, this leaves usbDevInfo set, so Start_internal still passes its null check
	 * afterwards.
	 */
	public void close_internal() {

		if (mNativePtr != 0) {
			nativeRelease_internal(mNativePtr);
		}
	}

	/**
	 * Mirrors destroy using the _internal release and destroy calls. close_internal runs first
	 * because it needs the non-zero handle.
	 */
	public void destroy_internal() {

		close_internal();

		if (mNativePtr != 0) {
			nativeDestroy_internal(mNativePtr);
			mNativePtr = 0;
		}
	}

	/**
	 * Returns -1 once close has cleared usbDevInfo; otherwise passes url to native code together
	 * with the handle.
	 */
	public int Start_internal(String url) {

		if (usbDevInfo != null) {
			return nativeStart_internal(mNativePtr, url);
		} else {
			return -1;
		}

	}

	public void videoDataCallback_internal(byte[] frame) {
		nativevideoDataCallback_internal(mNativePtr, frame);
	}

	public void audioDataCallback_internal(byte[] buffer, int buffer_size) {
		nativeaudioDataCallback_internal(mNativePtr, buffer, buffer_size);
	}

	public void SetResolution_internal(int width, int height, int fps) {
		nativeSetResolution_internal(mNativePtr, width, height, fps);
	}

	public void SetRecMode_internal(int aRecMode) {
		nativeSetRecMode_internal(mNativePtr, aRecMode);
	}

	public void SetVideoBitrate_internal(int bit) {
		nativeSetVideoBitrate_internal(mNativePtr, bit);
	}

	public void SetVideoFPS_internal(int fps) {
		nativeSetVideoFPS_internal(mNativePtr, fps);
	}

	public void SetAudioChannels_internal(int channels) {
		nativeSetAudioChannels_internal(mNativePtr, channels);
	}

	public void SetAudioBit_internal(int bit) {
		nativeSetAudioBit_internal(mNativePtr, bit);
	}

	public void SetAudioSamplerate_internal(int samplerate) {
		nativeSetAudioSamplerate_internal(mNativePtr, samplerate);
	}

	public int Stop_internal() {
		return nativeStop_internal(mNativePtr);
	}

	public void RecType(int rectype) {
		nativeSetRecType(mNativePtr, rectype);
	}

	public void SetInternalAudio(boolean enabled) {
		nativeSetInternalAudio(mNativePtr, enabled);
	}
	
	public void SetUsingRawdataCallback(boolean enabled) {
		nativeUsingRawdataCallback(mNativePtr, enabled);
	}
	
	// Surface\surface: native surface pointer
	public void SetPixels(Object surface, byte[] pixels) {
		nativeSetPixels(mNativePtr, surface, pixels);
	}
	
	public int Setpantiltrel(int[] rel) {
		return nativeSetpantiltrel(mNativePtr, rel);
	}

	public int SetVliveWaitTime(int second) {
		return nativesetVliveWaitTime(mNativePtr, second);
	}
	
	public double getTransmissionperSec() {
		return nativegetTransmissionperSec(mNativePtr);
	};
	
	public double getAudioTransmissionperSec() {
		return nativegetAudioTransmissionperSec(mNativePtr);
	}
	
	public double getVideoTransmissionperSec() {
		return nativegetVideoTransmissionperSec(mNativePtr);
	}
	
	public int getAudioDropFrame() {
		return nativegetAudioDropFrame(mNativePtr);
	}
	
	public int getVideoDropFrame() {
		return nativegetVideoDropFrame(mNativePtr);
	}
	
	public void setVliveLogLevel(int loglevel) {
		nativesetVliveLogLevel(mNativePtr, loglevel);
	}
	
	public void setVliveMode(int mode) {
		nativesetVliveMode(mNativePtr, mode);
	}

	public String getVLiveUrl() {
		return nativegetVLiveUrl(mNativePtr);
	}
	
	public void setAudioDenoise(boolean disable, int preset) {
		nativesetAudioDenoise(mNativePtr, disable, preset);
	}

	public void setAudioEchocancel(boolean disable, int len1, int len2) {
		nativesetAudioEchocancel(mNativePtr, disable, len1, len2);
	}
	
	public void setAudioDereverd(boolean disable) {
		nativesetAudioDereverd(mNativePtr, disable);
	}
	
	public void setAudioAgc(boolean disable, int mod) {
		nativesetAudioAgc(mNativePtr, disable, mod);
	}
	
	public void setVliveDeblock(int level) {
		nativesetVliveDeblock(mNativePtr, level);
	}
	
	public void setIframeInterval(int time) {
		nativesetIframeInterval(mNativePtr, time);
	}
	public void setForceAudioSamplerate(int samplerate) {
		nativesetForceAudioSamplerate(mNativePtr, samplerate);
	}
	public void setVliveFilePath(String path) {
		nativesetVliveFilePath(mNativePtr, path);
	}

	/**
	 * Unlike the camera methods, dstInit and the dst calls below take no mNativePtr. Each works on
	 * the hdst and object handles the caller passes and returns the native result unchanged.
	 */
	public long dstInit(){
		return nativeDstInit();
	}
	
	public int dstDeinit(long hdst){
		return nativeDstDeinit(hdst);
	}
	
	public int dstFree(long hdst, long obj, boolean type){
		return nativeDstFree(hdst, obj, type);
	}
	
	public long dstCreate(long hdst, int type, String name){
		return nativeDstCreate(hdst, type, name);
	}
	
	public int dstSetConfigB(long hdst, long obj, int key, boolean value){
		return nativeDstSetConfigB(hdst, obj, key, value);
	}
	
	public int dstSetConfigI(long hdst, long obj, int key, int value){
		return nativeDstSetConfigI(hdst, obj, key, value);
	}
	
	public int dstSetConfigF(long hdst, long obj, int key, float value){
		return nativeDstSetConfigF(hdst, obj, key, value);	
	}
	
	public int dstSetConfigPfn(long hdst, long obj, int key, ISampleCallback listener){
		return nativeDstSetConfigPfn(hdst, obj, key, listener);	
	}
	
	public int dstLink(long hdst, long sourceObj, long sinkObj){
		return nativeDstLink(hdst, sourceObj, sinkObj);	
	}
	
	public int dstUnlink(long hdst, long obj){
		return nativeDstUnlink(hdst, obj);	
	}
	
	public int dstInsert(long hdst, long sourceObj, long sinkObj){
		return nativeDstInsert(hdst, sourceObj, sinkObj);	
	}
	
	public int dstSetState(long hdst, long obj, int state, boolean currentState){
		return nativeDstSetState(hdst, obj, state, currentState);
	}
	
	/**
	 * All ten arguments pass through in the same order. This layer does not check size1, size2,
	 * index or count against input.length.
	 */
	public int dstSourcePush(long hdst, long obj, byte[] input, int size1, int size2, int flags, int index, int count, long timeStamp, int format){
		return nativeDstSourcePush(hdst, obj, input, size1, size2, flags, index, count, timeStamp, format);	
	}
	
	public int dstDump(long hdst){
		return nativeDstDump(hdst);	
	}
}
