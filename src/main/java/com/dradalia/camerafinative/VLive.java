/*
 * A Java front end for a native live-streaming library that is reached through JNI. Creating an
 * instance only makes sure the three native libraries are loaded. That load happens once per
 * process and is guarded by a static flag. start or asyncStart returns a long handle. The caller
 * keeps that handle and passes it back into every per-stream call, ending with releaseContext.
 * Each public method forwards its arguments unchanged to a static native method and returns the
 * native int, long, float or String result.
 */
package com.dradalia.camerafinative;

import android.content.Context;
import android.util.Log;

public class VLive {
	@SuppressWarnings("unused")
	private Context context;
	private static final String LOG_TAG = "VaultUVC";
	/**
	 * Shared by all instances. It is set only after all three loads succeed, so a failed load
	 * leaves it false and the next call tries again.
	 */
	private static boolean libraryLoaded = false;

	/**
	 * Values for the int protocol argument of start and asyncStart.
	 */
	public static final int	PROTOCOL_RTMP = 1;
	public static final int	PROTOCOL_RTSP = 2;

	public static final int	INFINITE = -1;

	/**
	 * Codes for the int results of the native calls. The groups by high bits are general (low
	 * values), RTMP (0x0001xxxx), socket (0x01xxxxxx) and unsupported (0x2xxxxxxx). The 0x and 0X
	 * prefixes mean the same in Java.
	 */
	public static final int VL_ERROR_SUCCESS					= (0x0000000);
	public static final int VL_ERROR_INVALID_PARAMETER			= (0X00000010);
	public static final int	VL_ERROR_INVALID_PARAMETER_1		= (0x00000011);
	public static final int VL_ERROR_INVALID_PARAMETER_2		= (0X00000012);
	public static final int	VL_ERROR_INVALID_PARAMETER_3		= (0X00000013);
	public static final int	VL_ERROR_INVALID_PARAMETER_4		= (0X00000014);
	public static final int	VL_ERROR_INVALID_PARAMETER_5		= (0X00000015);
	public static final int	VL_ERROR_INVALID_PARAMETER_6		= (0X00000016);
	public static final int	VL_ERROR_INVALID_OBJECT				= (0X00000017);
	public static final int	VL_ERROR_NOT_INITIALIZED			= (0X00000040);
	public static final int VL_ERROR_INSUFFICIENT_MEMORY 		= (0x00000030);
	public static final int VL_ERROR_BUFFER_OVERFLOW 			= (0x00000041);
	public static final int VL_ERROR_PREVIOUS_JOB_NOT_COMPLETED = (0x00000200);
	public static final int VL_ERROR_CREATE_THREAD				= (0X00000805);
	public static final int VL_ERROR_NO_PENDING_JOB				= (0X00000097);
	public static final int VL_ERROR_WAIT_TIMEOUT				= (0X00000098);
	public static final int VL_ERROR_PENDING					= (0X00000099);

	public static final int VL_ERROR_RTMP_HANDSHAKE				= (0X00010001);
	public static final int VL_ERROR_RTMP_CONNECT_APP			= (0X00010002);
	public static final int VL_ERROR_RTMP_PUBLISH_STREAM		= (0X00010003);
	public static final int VL_ERROR_SOCKET_READ				= (0X01000001);
	public static final int VL_ERROR_SOCKET_WRITE				= (0X01000002);
	public static final int VL_ERROR_NO_HEADER_FRAME			= (0X00000101);
	public static final int VL_ERROR_UNSUPPORTED_FUNCTION		= (0X20000001);
	public static final int VL_ERROR_UNSUPPORTED_STATS			= (0X20000002);




	/**
	 * Declared to throw Exception because initNativeLibrary wraps a load failure. The context
	 * argument is only passed on and never stored in the field.
	 */
	public VLive(Context context) throws Exception {

		Log.d(LOG_TAG, "+ VLive()");

		initNativeLibrary(context);

		Log.d(LOG_TAG, "- VLive()");
	}

/**
 * Static natives: per-stream calls take the handle from start or asyncStart as a long.
 */
private native static int 		nativeVliveSetDebug(long context, int debugLevel);
private native static long    nativeVliveStart(int protocol, String streamName);
private native static int     nativeVliveStop(long context);
private native static long    nativeVliveAsyncStart(int protocol, String streamName);
private native static int     nativeVliveAsyncStop(long context);
private native static int 	nativeVliveWaitAsyncJobCompletion(long context, int timeout);
private native static int     nativeVliveCancelAsyncJob(long context);
private native static int     nativeVlivePushV(long context, byte[] buf, int len, int ec, int dts, long index);
private native static int     nativeVlivePushA(long context, byte[] buf, int len, int ec, int channel, int samplerate, long index);
private native static String    nativeVliveGetUrl(long context);
private native static long    nativeVliveGetVersion();
private native static float     nativeVliveGetStats(long context, int statsType);
private native static String    nativeVliveStringFromErrorCode(int errorCode);
private native static int     nativeVliveSetDeblock(long context, int deblock);
private native static int     nativeVliveSetCallbackRuntimeError(long context, IVLiveCallback callback);
private native static int 	nativeDnsResolutionAdd(String host, String addr);
private native static int 	nativeVliveSetSleepEnabled(long context, boolean on);
private native static void	nativeVliveReleaseContext(long context);

	// Loads the native libraries once; returns false if they were already loaded.
	public static boolean initNativeLibrary(Context context) throws Exception {
		// A later call returns false here without touching System.loadLibrary.
		if (libraryLoaded)
			return false;
		// Libraries load in the order shown, and the first failure skips the rest. Because the
		// flag is then still false, the next call tries all three again.
		try {
			Log.d(LOG_TAG, "[1/3] try to load: liblive555");
			System.loadLibrary("live555");
			Log.d(LOG_TAG, "    : succeed");
			Log.d(LOG_TAG, "[2/3] try to load: ibvlive");
			System.loadLibrary("vlive");
			Log.d(LOG_TAG, "    : succeed");
			Log.d(LOG_TAG, "[3/3] try to load: libjnivlive");
			System.loadLibrary("jnivlive");
			Log.d(LOG_TAG, "    : succeed");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "    : error - load failure: " + e.getMessage());
			throw new Exception("error - load failure: " + e.getMessage());
		}
		libraryLoaded = true;
		return true;
	}


	/**
	 * The returned handle is what every later per-stream method expects as its context argument.
	 */
	public long start(int protocol, String streamName) {
		return VLive.nativeVliveStart(protocol, streamName);
	}

	public int stop(long context) {
		return VLive.nativeVliveStop(context);
	}

	public long asyncStart(int protocol, String streamName) {
		return VLive.nativeVliveAsyncStart(protocol, streamName);
	}

	public int asyncStop(long context) {
		return VLive.nativeVliveAsyncStop(context);
	}

	public int waitAsyncJobCompletion(long context, int timeout) {
		return VLive.nativeVliveWaitAsyncJobCompletion(context, timeout);
	}

	public int cancelAsyncJob(long context) {
		return VLive.nativeVliveCancelAsyncJob(context);
	}

	/**
	 * No checks happen in Java: len is sent apart from buf.length, and ec, dts and index go
	 * through as given.
	 */
	public int pushV(long context, byte[] buf, int len, int ec, int dts, long index) {
		return VLive.nativeVlivePushV(context, buf, len, ec, dts, index);

	}

	/**
	 * Audio counterpart of pushV, with channel and samplerate added, and likewise unchecked in
	 * Java.
	 */
	public int pushA(long context, byte[] buf, int len, int ec, int channel, int samplerate, long index) {
		return VLive.nativeVlivePushA(context, buf, len, ec, channel, samplerate, index);
	}

	public String getUrl(long context) {
		return VLive.nativeVliveGetUrl(context);
	}

	public long getVersion() {
		return VLive.nativeVliveGetVersion();
	}

	public int setDebug(long context, int debug) {
		return VLive.nativeVliveSetDebug(context, debug);
	}

	public float getStats(long context, int statsType) {
		return VLive.nativeVliveGetStats(context, statsType);
	}

	public int setDeblock(long context, int deblock) {
		return VLive.nativeVliveSetDeblock(context, deblock);
	}

	public int setSleepEnabled(long context, boolean on) {
		return VLive.nativeVliveSetSleepEnabled(context, on);
	}

	public int setCallbackRuntimeError(long context, IVLiveCallback cb) {
		return VLive.nativeVliveSetCallbackRuntimeError(context, cb);
	}

	/**
	 * A null native result becomes "", so callers can add the text to log lines without a null
	 * check.
	 */
	public String stringFromErrorCode(int errorCode) {
		String s = VLive.nativeVliveStringFromErrorCode(errorCode);
		return s != null ? s : "";
	}

	/**
	 * Takes a handle from start or asyncStart. This is the one native call here with no result
	 * code.
	 */
	public void releaseContext(long context) {
		VLive.nativeVliveReleaseContext(context);
	}

	/**
	 * The comma-separated address list goes to the native side as one unparsed string.
	 */
	public int dnsResolutionAdd(String domain, String comma_separated_ip_addresses) {
		return VLive.nativeDnsResolutionAdd(domain, comma_separated_ip_addresses);
	}
}
