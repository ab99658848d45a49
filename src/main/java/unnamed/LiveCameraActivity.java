package unnamed;

import android.os.Bundle;

import com.dradalia.camerafi2.MainActivity;

/**
 * The camera screen's base, between MainUiActivity and MainActivity: the pipeline, purchase and
 * screen state that MainActivity and the panels read through MainActivity.*, and the hooks through
 * which the drawers (PlaybackListener), the stream starter (StateListener) and the dialogs reach the
 * screen's sources and its live.
 */
public abstract class LiveCameraActivity extends MainUiActivity {

	public boolean exitPending;

	// What the shot button does: 0 takes a still picture, 1 records a video (in record mode)
	public static int currentCaptureMode;
	public static boolean captureEnabled;
	public static boolean liveFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the screen's views link their nodes to the pipeline, so it is built first
		try {
			LiveNodeManager.init(this);
			LiveNodeManager.muxer.addListener(RecordingManager.getInstance());
			LiveNodeManager.liveOutput.addListener(RecordingManager.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}

	// The screen's sources and filter
	public abstract void linkIntMic();

	public abstract void linkExtMic();

	public abstract void unlinkIntMic();

	public abstract void unlinkExtMic(boolean refresh);

	public abstract void unlinkIntCam();

	public abstract void unlinkExtCam();

	public abstract void applyShader(String filter);

	// The drawers switch the sources through PlaybackListener
	@Override
	public void onOpen() {
		linkIntMic();
	}

	@Override
	public void onClose() {
		linkExtMic();
	}

	@Override
	public void onFinish2() {
		unlinkIntMic();
	}

	@Override
	public void onStateChanged(boolean refresh) {
		unlinkExtMic(refresh);
	}

	@Override
	public void onPause2() {
		unlinkIntCam();
	}

	@Override
	public void onResume2() {
		unlinkExtCam();
	}

	@Override
	public void onTextReceived(String filter) {
		applyShader(filter);
	}

	// The live
	public abstract void startStreaming();

	public abstract void stopStreaming();

	public abstract void requestStop();

	/** Ends the live; the screen first has the account's helper end its broadcast. */
	public void connectAccount() {
		stopStreaming();
	}

	/** Goes live (the shot button on a custom server, or going on with a broadcast). */
	@Override
	public void onConnecting() {
		startStreaming();
	}

	@Override
	public void onConnected() {
		stopStreaming();
	}

	@Override
	public void onDisconnected() {
		connectAccount();
	}

	// The stream starter (RecordingManager) reports through StateListener
	public abstract void onBroadcastStarting();

	public abstract void onBroadcastResult(int err, String errMsg);

	public abstract void onBroadcastStopped();

	public void onPrepare() {
		onBroadcastStarting();
	}

	public void onError(int code, String msg) {
		onBroadcastResult(code, msg);
	}

	public void onFinish4() {
		onBroadcastStopped();
	}

	/** The camera watermark of unpaid users shows unless a theme takes the picture. */
	public void setStreamEnabled(boolean enabled) {
		if (!enabled) {
			LiveNodeManager.removeCameraWatermark();
		} else if (!MainActivity.liveActive && !MainActivity.screenRecording) {
			try {
				LiveNodeManager.addCameraWatermark(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Members that the drawers and panels read
	// What each camera's event actions were set to, kept for the left drawer's items
	public static EventNames camera1ExtraState = new EventNames();
	public static EventNames camera2ExtraState = new EventNames();
	// Preview widths of the 4:3 and 16:9 picture-in-picture backgrounds, to move the PIP views between them
	public static int pipWidthSd, pipWidthHd;
	// The pen: the pen panel sets it, and while the canvas is on the preview's touches draw with it
	public static final DrawingController drawingController = new DrawingController();
	public static final DrawingController touchInterceptor = drawingController;

	// The USB listener: whether a live runs, its end when its camera goes, and the built-in mic back
	public boolean isRunning() {
		return Flags.streaming;
	}

	public void finishSession() {
		stopStreaming();
	}

	public void restoreDefaultAudio(boolean refresh) {
		unlinkExtMic(refresh);
		linkIntMic();
	}

	public boolean isCameraReady() {
		return LiveNodeManager.cameraSource != null && LiveNodeManager.cameraSource.isStarted();
	}

}
