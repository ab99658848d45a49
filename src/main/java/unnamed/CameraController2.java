/*
 * Drives one Android camera through the Camera2 API and routes its frames through an SCamera
 * effect processor, which applies a selectable filter before drawing into a SurfaceTexture. A
 * caller sets a lens preference, calls selectCamera to pick an ID and read its characteristics,
 * then calls openCamera. The device callback then builds the list of fixed-rate formats,
 * configures the processor and replays earlier filter choices, after which startPreview creates
 * the capture session and the repeating request. The focus, zoom, exposure and white-balance
 * setters edit one shared request builder and resubmit it as the repeating request, while the
 * capture callback reads sensitivity and an estimated colour temperature back from each frame. One
 * state field, written through setState, gates focus handling and makes late callbacks return once
 * closeCamera has marked the controller as closing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.camera.SCamera;
import com.samsung.android.sdk.camera.filter.SCameraFilter;
import com.samsung.android.sdk.camera.filter.SCameraFilterInfo;
import com.samsung.android.sdk.camera.filter.SCameraFilterManager;
import com.samsung.android.sdk.camera.processor.SCameraEffectProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import com.dradalia.camerafi.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Camera, session and processor callbacks all run on the Handler passed to openCamera, while the
 * public setters run on the caller's thread; the synchronized setState and triggerFocus only
 * serialize their own bodies, not the shared builder.
 */
@bm(b = 21)
public class CameraController2 {
    /**
     * 33,333,333 ns is one frame at 30 fps (1/30 s).
     */
    private static final long defaultFrameDurationNs = 33333333;
    /**
     * Static, so it is shared by every controller in the process; it is fetched once by openCamera
     * or initFilters and then reused.
     */
    private static SCameraFilterManager sharedFilterManager;
    private SCameraFilterInfo defaultFilterInfo;
    /**
     * Holds the last clamped EV index passed in; it reaches the request only while manual exposure
     * is off.
     */
    private int exposureCompensation;
    /**
     * Read from the characteristics in configureFormats, so it stays null until the first
     * successful open, and setExposureCompensation ignores calls until then.
     */
    private Range<Integer> exposureCompensationRange;
    /**
     * Cleared when setFocusMode switches autofocus off; the request itself always receives a
     * distance of 0.
     */
    private float focusDistance = 0.0f;
    /**
     * Refreshed from every completed frame's colour-correction gains by captureCallback, in
     * Kelvin.
     */
    private int lastColorTemperature = 0;
    private Context mContext;
    /**
     * Index 0 is the default filter's name and the rest follow getAvailableFilters(2), which is
     * the same order that listPreviewFilters uses, so a position here is a valid index for
     * setPresetFilter.
     */
    List<String> mFilterNames;
    /**
     * 0 selects the default filter; a nonzero value is reapplied in onOpened after a reopen.
     */
    int mPresetFilterIndex = 0;
    /**
     * Receives onCameraOpened once the device is open and the processor is configured.
     */
    CameraCallback mSubject;
    /**
     * Index into the camera ID list; selectCamera takes the matching camera whose index is nearest
     * to this value.
     */
    private int preferredCameraIndex = 0;
    /**
     * Holds a CameraCharacteristics.LENS_FACING value; 1 is LENS_FACING_BACK, so the rear camera
     * is the default.
     */
    private int preferredLensFacing = 1;
    private Range<Integer> sensitivityRange;
    /**
     * True when the device reports a sensitivity range; set together with sensitivityRange in
     * configureFormats.
     */
    private boolean sensitivityRangeSupported;
    /**
     * Stream sizes narrower than this many pixels are not turned into formats.
     */
    private int minPreviewWidth = 640;
    /**
     * Holds a CONTROL_AWB_MODE value: 1 is AUTO and 0 is OFF, and OFF makes applyWhiteBalance use
     * colorTemperature instead.
     */
    private int awbMode = 1;
    /**
     * Target colour temperature in Kelvin, used only when automatic white balance is off.
     */
    private int colorTemperature = 5000;
    final String logTag = CameraController2.class.getSimpleName();
    CameraManager cameraManager;
    String cameraId;
    CameraCharacteristics characteristics;
    CameraDevice cameraDevice;
    /**
     * Read by captureCallback to decide which 3A result to wait for, and checked by every device
     * and processor callback against CLOSING.
     */
    CameraState state = CameraState.IDLE;
    /**
     * Supplied to openCamera; every session, capture and processor callback is posted to it.
     */
    Handler handler;
    SCamera sCamera;
    SCameraEffectProcessor effectProcessor;
    /**
     * Index into listStillFilters; 0 means none, and it is reapplied in onOpened when nonzero.
     */
    int mExtraFilterIndex = 0;
    /**
     * Last filter parameter written by setFilterParameter, kept so onOpened can apply it again to
     * the newly created filter.
     */
    private String pendingParamName = null;
    private Number pendingParamValue = 0;
    private int lastWidth = 0;
    /**
     * Last AF regions computed by tapToFocus, or null when the camera reports no AF region
     * support.
     */
    private MeteringRectangle[] afRegions = null;
    private MeteringRectangle[] aeRegions = null;
    /**
     * When true, AE is turned off in the request and sensitivity and exposure time are set
     * directly.
     */
    private boolean manualExposure = false;
    /**
     * Overwritten by the ISO reported in each completed frame, and also holds the manual ISO set
     * by setManualExposure.
     */
    private int sensitivity;
    private int unusedValue;
    /**
     * Cleared by captureCallback in WAIT_AE once AE has converged, locked or asked for flash.
     */
    private boolean aeLockPending;
    /**
     * Set by the one-shot capture in startAutoFocus; captureCallback only inspects the AF state
     * after this has turned true.
     */
    private boolean afCaptureDone;
    /**
     * Created in startPreview with TEMPLATE_RECORD, so it is null before the first preview; every
     * 3A setter writes into this one builder.
     */
    CaptureRequest.Builder requestBuilder;
    /**
     * Assigned in the session's onConfigured and cleared by closeCamera; updateRepeatingRequest
     * only logs while it is null.
     */
    CameraCaptureSession captureSession;
    /**
     * The filter object built by the last successful setPresetFilter or setExtraFilter; the
     * parameter methods act on it.
     */
    private SCameraFilter activeFilter;
    /**
     * Format asked for by selectFormat; configureFormats resolves it against the list on the next
     * open.
     */
    private VideoFormat requestedFormat;
    /**
     * Format the stream actually uses; startPreview, configureEffectProcessor and the exposure
     * code read its size and fps.
     */
    VideoFormat selectedFormat;
    private int cameraFacingHint;
    private int unusedCounter;
    private float meteredLevel;
    private int unusedIndex;
    /**
     * Loaded from the build configuration in the constructor; it only enables verbose logging.
     */
    private static boolean debugEnabled;
    private int lastHeight;
    /**
     * Surface wrapping the preview texture and handed to the effect processor; it is kept so the
     * next startPreview can release it.
     */
    private Surface outputSurface;

    /**
     * Setting state to CLOSING silences the callbacks; within this class, setState is called with
     * IDLE, PREVIEW, WAIT_AF and CLOSING, and captureCallback reacts to WAIT_AF and WAIT_AE.
     */
    public enum CameraState {
        IDLE,
        PREVIEW,
        WAIT_AF,
        WAIT_AE,
        TAKE_PICTURE,
        RECORD_VIDEO,
        CLOSING
    }

    /**
     * Finishes setup after CameraManager.openCamera succeeds: it stores the device, builds
     * formats, configures the processor, restores filter state and notifies mSubject.
     */
    final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public final void onOpened(CameraDevice device) {
            // A device that opens after closeCamera has begun is ignored, so teardown is not
            // undone.
            if (CameraController2.this.state == CameraState.CLOSING) {
                return;
            }
            CameraController2.this.cameraDevice = device;
            try {
                // configureFormats must run first, because configureEffectProcessor reads
                // selectedFormat, which configureFormats sets.
                CameraController2.this.configureFormats(device);
                CameraController2.this.configureEffectProcessor();
                // setPresetFilter resets mExtraFilterIndex to 0, so when a preset is replayed the
                // extra-filter check below finds 0 and skips.
                if (CameraController2.this.mPresetFilterIndex != 0) {
                    CameraController2.this.setPresetFilter(CameraController2.this.mPresetFilterIndex);
                }
                if (CameraController2.this.mExtraFilterIndex != 0) {
                    CameraController2.this.setExtraFilter(CameraController2.this.mExtraFilterIndex);
                }
                // Replayed after the filter calls so that activeFilter already refers to the newly
                // created filter.
                if (CameraController2.this.pendingParamName != null) {
                    CameraController2.this.setFilterParameter(CameraController2.this.pendingParamName, CameraController2.this.pendingParamValue);
                }
                if (CameraController2.this.mSubject != null) {
                    CameraController2.this.mSubject.onCameraOpened();
                }
            } catch (Exception e) {
                Log.d(CameraController2.this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
            }
        }

        @Override
        public final void onDisconnected(CameraDevice device) {
            // A disconnect or an error is only logged, and the device reference is kept.
            if (CameraController2.this.state == CameraState.CLOSING) {
                return;
            }
            Log.d(CameraController2.this.logTag, "MethodName: " + DebugLog.getMethodName() + "\nCamera disconnected.");
        }

        @Override
        public final void onError(CameraDevice device, int error) {
            if (CameraController2.this.state == CameraState.CLOSING) {
                return;
            }
            Log.d(CameraController2.this.logTag, "MethodName: " + DebugLog.getMethodName() + "\nError while camera open.");
        }
    };
    /**
     * Map the camera focus coordinate space, -1000..1000 on each axis with the origin at the
     * centre, to view pixels and back.
     */
    private Matrix toSensorMatrix = new Matrix();
    private Matrix fromSensorMatrix = new Matrix();
    /**
     * Active-array crop set by setZoom; it is kept so the zoom persists in the builder.
     */
    private Rect cropRegion = null;
    /**
     * Zoom factors in percent (100 = 1x) in ascending order, built by startPreview; null means
     * zoom is unavailable.
     */
    List<Integer> zoomSteps = null;
    int zoomIndex = 0;
    int maxZoomIndex = 0;
    /**
     * Manual exposure time in nanoseconds; setManualExposure and applyExposureMode cap it at
     * 83,333,333 ns (1/12 s).
     */
    private long exposureTimeNs = 33333333;
    /**
     * Attached to every repeating request, so it sees each frame; it advances the focus and
     * exposure waits and records sensor feedback.
     */
    CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            switch (CameraController2.this.state) {
                case WAIT_AF:
                    if (CameraController2.this.afCaptureDone) {
                        // AF states 4 and 5 are FOCUSED_LOCKED and NOT_FOCUSED_LOCKED, meaning the
                        // triggered focus scan has finished either way.
                        int afState = result.get(CaptureResult.CONTROL_AF_STATE).intValue();
                        if (4 == afState || 5 == afState) {
                            CameraController2.this.characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
                            CameraController2.this.afCaptureDone = false;
                        }
                    }
                    break;
                case WAIT_AE:
                    if (CameraController2.this.aeLockPending) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // AE state 2 is CONVERGED, 3 is LOCKED and 4 is FLASH_REQUIRED; a null
                        // state also ends the wait, so devices that do not report AE state do not
                        // stall.
                        if (aeState == null || 2 == aeState.intValue() || 4 == aeState.intValue() || 3 == aeState.intValue()) {
                            CameraController2.this.aeLockPending = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Missing result keys raise an exception on unboxing, which is swallowed so one
            // incomplete frame does not stop the others from being read.
            try {
                CameraController2.this.sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY).intValue();
            } catch (Exception e) {
            }
            try {
                // Converts the gains actually used for this frame back into Kelvin for
                // getLastColorTemperature.
                CameraController2.this.lastColorTemperature = CameraController2.gainsToColorTemperature(result.get(CaptureResult.COLOR_CORRECTION_GAINS));
            } catch (Exception e2) {
            }
        }
    };
    /**
     * Both processor events do the same thing: unless the controller is closing, they cancel any
     * autofocus trigger through cancelAutoFocus.
     */
    private SCameraEffectProcessor.EventCallback effectEventCallback = new SCameraEffectProcessor.EventCallback() {
        public final void a(int i) {
            if (CameraController2.this.state == CameraState.CLOSING) {
                return;
            }
            CameraController2.this.cancelAutoFocus();
        }

        public final void a(Image image) {
            if (CameraController2.this.state == CameraState.CLOSING) {
                return;
            }
            CameraController2.this.cancelAutoFocus();
        }
    };

    /**
     * SCamera is created even when initialization fails, but the early return then leaves
     * debugEnabled at its previous value.
     */
    protected CameraController2(Context context) {
        this.mContext = context;
        this.sCamera = new SCamera();
        try {
            this.sCamera.initialize(context);
        } catch (SsdkUnsupportedException e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\nFail to initialize SCamera.");
            return;
        }
        // readBuildConfigField returns the build flag as an Object; when non-null it is cast to
        // Boolean.
        Object value = unnamed.DebugLog.readBuildConfigField(context, "DEBUG");
        if (value != null) {
            debugEnabled = ((Boolean) value).booleanValue();
        }
    }

    /**
     * Stores the callback that receives onCameraOpened.
     */
    protected final void setFrameListener(CameraCallback callback) {
        this.mSubject = callback;
    }

    /**
     * Maps the request's CONTROL_AF_MODE to the codes setFocusMode takes: CONTINUOUS_VIDEO (3)
     * gives 1, AUTO (1) gives 2, OFF (0) gives 3, and any other mode, no builder or no mode gives
     * 1.
     */
    protected final int getAfModeValue() {
        if (this.requestBuilder == null) {
            return 1;
        }
        if (this.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == null) {
            return 1;
        }
        int afMode = this.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE).intValue();
        int mode = 1;
        if (3 != afMode) {
            if (1 == afMode) {
                mode = 2;
            } else if (afMode == 0) {
                mode = 3;
            }
        }
        return mode;
    }

    /**
     * Cancels a pending AF trigger and returns the builder to idle; at 120 fps or more it does
     * nothing, matching tapToFocus, which does not trigger focus at those rates.
     */
    protected final void resetFocusState() {
        if (this.cameraDevice == null || this.captureSession == null || this.requestBuilder == null) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\nno camera or capture session");
        } else if (this.selectedFormat.fps >= 120) {
        } else {
            // AF trigger 2 is CANCEL; it is sent in one capture rather than in the repeating
            // request.
            this.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 2);
            try {
                // The completion callback moves state to PREVIEW later, on the handler, unless the
                // controller is closing by then.
                this.captureSession.capture(this.requestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                        if (CameraController2.this.state == CameraState.CLOSING) {
                            return;
                        }
                        CameraController2.this.setState(CameraState.PREVIEW);
                    }
                }, this.handler);
            } catch (Exception e) {
                Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
                e.printStackTrace();
            }
            // build() has already captured the CANCEL request, so the builder can be put back to
            // IDLE (0) here; this keeps the next repeating request from cancelling on every frame.
            this.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
            // State is IDLE until the cancel capture completes and the callback sets PREVIEW.
            setState(CameraState.IDLE);
            try {
                updateRepeatingRequest();
            } catch (Exception e2) {
                Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e2));
                e2.printStackTrace();
            }
        }
    }

    /**
     * Builds the mapping from the focus space to a w by h view and its inverse; a front camera is
     * flipped vertically only, because the x scale stays 1.
     */
    private void updateMatrices(int w, int h) {
        this.toSensorMatrix.reset();
        boolean isFront = isFrontCamera();
        this.toSensorMatrix.setScale(1.0f, isFront ? -1 : 1);
        // For w = 1000, the focus x range of 2000 units scales to 1000 pixels, and the translation
        // moves 0 to the view centre at 500.
        this.toSensorMatrix.postScale(w / 2000.0f, h / 2000.0f);
        this.toSensorMatrix.postTranslate(w / 2.0f, h / 2.0f);
        // fromSensorMatrix is the inverse, so it takes view pixels back to focus coordinates.
        this.toSensorMatrix.invert(this.fromSensorMatrix);
    }

    /**
     * Same mapping as updateMatrices, but the inverse matrix is left as it was.
     */
    private void buildPreviewMatrix(int viewW, int viewH) {
        this.toSensorMatrix.reset();
        boolean isFront = isFrontCamera();
        this.toSensorMatrix.setScale(1.0f, isFront ? -1 : 1);
        this.toSensorMatrix.postScale(viewW / 2000.0f, viewH / 2000.0f);
        this.toSensorMatrix.postTranslate(viewW / 2.0f, viewH / 2.0f);
    }

    // Maps a rectangle in the [-1000, 1000] focus coordinate space onto the given sensor area.
    private static Rect mapRectToSensor(Rect viewRect, Rect sensorRect) {
        // Each edge of the focus-space rectangle becomes a fraction of 0..1; for example, left = 0
        // gives (0 + 1000) / 2000 = 0.5.
        double left = (sensorRect.left + 1000) / 2000.0d;
        double top = (sensorRect.top + 1000) / 2000.0d;
        double right = (sensorRect.right + 1000) / 2000.0d;
        double bottom = (sensorRect.bottom + 1000) / 2000.0d;
        // Only the width and height of viewRect are used, scaled by the last pixel index; its own
        // offset is ignored.
        double scaleH = viewRect.width() - 1;
        double scaleW = viewRect.width() - 1;
        double scaleH2 = viewRect.height() - 1;
        double scaleW2 = viewRect.height() - 1;
        // Results are clamped to 0..size-1, so inputs outside ±1000 still land inside the area.
        int l = Math.max((int) (scaleH * left), 0);
        int r = Math.max((int) (scaleW * right), 0);
        int t = Math.max((int) (scaleH2 * top), 0);
        int b = Math.max((int) (scaleW2 * bottom), 0);
        return new Rect(Math.min(l, viewRect.width() - 1), Math.min(t, viewRect.height() - 1), Math.min(r, viewRect.width() - 1), Math.min(b, viewRect.height() - 1));
    }

    /**
     * Turns a focus-space area into active-array pixels with the same fraction-times-last-index
     * rule as mapRectToSensor, and keeps the area's weight.
     */
    private MeteringRectangle toMeteringRectangle(Rect sensorRect, CameraCallback.MeteringArea adjustedArea) {
        // Example: a left edge of 450 gives (450 + 1000) / 2000 = 0.725, which on a
        // 4000-pixel-wide array becomes (int) (3999 * 0.725) = 2899.
        double left = (adjustedArea.rect.left + 1000) / 2000.0d;
        double top = (adjustedArea.rect.top + 1000) / 2000.0d;
        double right = (adjustedArea.rect.right + 1000) / 2000.0d;
        double bottom = (adjustedArea.rect.bottom + 1000) / 2000.0d;
        double scaleW = sensorRect.width() - 1;
        double scaleW2 = sensorRect.width() - 1;
        double scaleH = sensorRect.height() - 1;
        double scaleH2 = sensorRect.height() - 1;
        int l = Math.max((int) (scaleW * left), 0);
        int r = Math.max((int) (scaleW2 * right), 0);
        int t = Math.max((int) (scaleH * top), 0);
        int b = Math.max((int) (scaleH2 * bottom), 0);
        // Each edge is clamped to the array's pixel bounds before the MeteringRectangle is built.
        Rect sensorArea = new Rect(Math.min(l, sensorRect.width() - 1), Math.min(t, sensorRect.height() - 1), Math.min(r, sensorRect.width() - 1), Math.min(b, sensorRect.height() - 1));
        return new MeteringRectangle(sensorArea, adjustedArea.weight);
    }

    /**
     * LENS_FACING value 0 is LENS_FACING_FRONT; with no characteristics loaded the method answers
     * true.
     */
    protected final boolean isFrontCamera() {
        if (this.characteristics == null) {
            return true;
        }
        return this.characteristics.get(CameraCharacteristics.LENS_FACING).intValue() == 0;
    }

    /**
     * True for AF modes AUTO (1) and MACRO (2), which accept a one-shot trigger; also true when
     * there is no builder or no AF mode set yet.
     */
    protected final boolean supportsAutoFocus() {
        if (this.requestBuilder == null) {
            return true;
        }
        if (this.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == null) {
            return true;
        }
        int focus_mode = this.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE).intValue();
        Log.d(this.logTag, "supportsAutoFocus focus_mode: " + focus_mode);
        if (1 == focus_mode || 2 == focus_mode) {
            return true;
        }
        return false;
    }

    /**
     * Converts a tap at (x, y) in a w by h view into one 100-unit focus-space box, sets it as both
     * the AF and AE region where the camera supports them, then starts a focus scan.
     */
    protected final void tapToFocus(float x, float y, int w, int h) {
        // Taps are ignored while a scan is already in progress (WAIT_AF), before the preview
        // exists, or at 120 fps and above; selectedFormat must be set.
        if (this.cameraDevice == null || this.characteristics == null || this.requestBuilder == null || this.state == CameraState.WAIT_AF || this.selectedFormat.fps >= 120) {
            return;
        }
        try {
            // Same matrix as updateMatrices, rebuilt here for this view size. Example: on a 1000
            // by 2000 view with the back camera, a tap at (750, 500) maps to (500, -500) in focus
            // space.
            float[] viewCoords = {x, y};
            this.toSensorMatrix.reset();
            boolean isFront = isFrontCamera();
            this.toSensorMatrix.setScale(1.0f, isFront ? -1 : 1);
            this.toSensorMatrix.postScale(w / 2000.0f, h / 2000.0f);
            this.toSensorMatrix.postTranslate(w / 2.0f, h / 2.0f);
            this.toSensorMatrix.invert(this.fromSensorMatrix);
            this.fromSensorMatrix.mapPoints(viewCoords);
            float sensorX = viewCoords[0];
            float sensorY = viewCoords[1];
            // A box 50 units each side of the tap point, giving 450..550 by -550..-450 for the
            // example above.
            Rect viewRect = new Rect();
            viewRect.left = ((int) sensorX) - 50;
            viewRect.right = ((int) sensorX) + 50;
            viewRect.top = ((int) sensorY) - 50;
            viewRect.bottom = ((int) sensorY) + 50;
            // A box that crosses the ±1000 edge is slid back inside with its 100-unit size kept;
            // for example, a centre at x = -980 gives left -1000 and right -900.
            if (viewRect.left < -1000) {
                viewRect.left = -1000;
                viewRect.right = viewRect.left + 100;
            } else if (viewRect.right > 1000) {
                viewRect.right = 1000;
                viewRect.left = viewRect.right - 100;
            }
            if (viewRect.top < -1000) {
                viewRect.top = -1000;
                viewRect.bottom = viewRect.top + 100;
            } else if (viewRect.bottom > 1000) {
                viewRect.bottom = 1000;
                viewRect.top = viewRect.bottom - 100;
            }
            // One area at weight 1000, which is the highest metering weight Camera2 accepts.
            ArrayList<CameraCallback.MeteringArea> adjustedAreas = new ArrayList<>();
            adjustedAreas.add(new CameraCallback.MeteringArea(viewRect, 1000));
            // Region coordinates are relative to the active pixel array, so the box is scaled to
            // its full size, not to the current zoom crop.
            Rect rect = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Log.d(this.logTag, "sensor_rect: " + rect.left + " , " + rect.top + " x " + rect.right + " , " + rect.bottom);
            boolean haveAf = false;
            boolean haveAe = false;
            // CONTROL_MAX_REGIONS_AF of 0 means the camera ignores AF regions, so none are set and
            // afRegions is cleared.
            if (this.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue() > 0) {
                haveAf = true;
                int i = 0;
                this.afRegions = new MeteringRectangle[adjustedAreas.size()];
                Iterator<CameraCallback.MeteringArea> it = adjustedAreas.iterator();
                while (it.hasNext()) {
                    CameraCallback.MeteringArea adjustedArea = it.next();
                    this.afRegions[i] = toMeteringRectangle(rect, adjustedArea);
                    i++;
                }
                if (this.afRegions != null && this.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue() > 0) {
                    this.requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, this.afRegions);
                }
            } else {
                this.afRegions = null;
            }
            if (this.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE).intValue() > 0) {
                haveAe = true;
                int i2 = 0;
                this.aeRegions = new MeteringRectangle[adjustedAreas.size()];
                for (CameraCallback.MeteringArea adjustedArea2 : adjustedAreas) {
                    this.aeRegions[i2] = toMeteringRectangle(rect, adjustedArea2);
                    i2++;
                }
                if (this.aeRegions != null && this.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE).intValue() > 0) {
                    this.requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, this.aeRegions);
                }
            } else {
                this.aeRegions = null;
            }
            // The new regions are pushed before triggering, so the scan that follows uses them.
            if (haveAf || haveAe) {
                updateRepeatingRequest();
            }
            // Focus is triggered even when no regions could be set; triggerFocus itself checks
            // that the AF mode accepts a trigger.
            triggerFocus();
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
            e.printStackTrace();
        }
    }

    /**
     * Starts a one-shot AF scan by putting START (1) into the repeating request; under continuous
     * or OFF modes it only logs.
     */
    private synchronized void triggerFocus() {
        Log.d(this.logTag, "tryFocus S->");
        if (supportsAutoFocus()) {
            try {
                if (this.cameraDevice == null || this.captureSession == null) {
                    Log.d(this.logTag, "no camera or capture session");
                    return;
                }
                this.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
                MeteringRectangle[] afRegions = this.requestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS);
                for (int i = 0; afRegions != null && i < afRegions.length; i++) {
                    Log.d(this.logTag, i + " focus area: " + afRegions[i].getX() + " , " + afRegions[i].getY() + " : " + afRegions[i].getWidth() + " x " + afRegions[i].getHeight() + " weight " + afRegions[i].getMeteringWeight());
                }
                MeteringRectangle[] aeRegions = this.requestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS);
                for (int i = 0; aeRegions != null && i < aeRegions.length; i++) {
                    Log.d(this.logTag, i + " metering area: " + aeRegions[i].getX() + " , " + aeRegions[i].getY() + " : " + aeRegions[i].getWidth() + " x " + aeRegions[i].getHeight() + " weight " + aeRegions[i].getMeteringWeight());
                }
                // WAIT_AF is set before the request is submitted, so tapToFocus refuses further
                // taps while the scan runs.
                setState(CameraState.WAIT_AF);
                updateRepeatingRequest();
            } catch (Exception e) {
                Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
                e.printStackTrace();
                // On failure, state goes back to PREVIEW so taps are accepted again.
                setState(CameraState.PREVIEW);
            }
            // Returns the builder to trigger IDLE (0), so requests built later do not start a new
            // scan.
            this.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
            return;
        }
        Log.d(this.logTag, "not supportsAutoFocus");
    }

    /**
     * Keeps the current preferred camera index and changes only the facing.
     */
    private void setLensFacing(int lensFacing) {
        setCameraPreference(lensFacing, this.preferredCameraIndex);
    }

    /**
     * Takes effect at the next selectCamera call and does not touch an open camera.
     */
    protected final void setCameraPreference(int lensFacing, int whichCamera) {
        this.preferredLensFacing = lensFacing;
        this.preferredCameraIndex = whichCamera;
    }

    protected final int getZoomIndex() {
        return this.zoomIndex;
    }

    /**
     * False until startPreview has built the zoom steps, and again if the camera reports a
     * non-positive maximum zoom.
     */
    protected final boolean supportsZoom() {
        return this.zoomSteps != null;
    }

    /**
     * Multiplies the current zoom by zoomFactor, snaps the result to a step in zoomSteps, then
     * applies it as a centred crop of the active array.
     */
    protected final void setZoom(float zoomFactor) {
        if (this.zoomSteps == null) {
            DebugLog.logWarning(DebugLog.getMethodName(this.logTag), "zoom not supported");
            return;
        }
        try {
            // Current zoom as a factor; for example, a step of 200 gives 2.0.
            float zoom = this.zoomSteps.get(this.zoomIndex).intValue() / 100.0f;
            float requested_zoom = zoom * zoomFactor;
            int new_zoom_index = this.zoomIndex;
            // Results at or below 1x go to the first step, and results at or above the last step
            // go to the maximum.
            if (requested_zoom <= 1.0f) {
                new_zoom_index = 0;
            } else if (requested_zoom >= this.zoomSteps.get(this.maxZoomIndex).intValue() / 100.0f) {
                new_zoom_index = this.maxZoomIndex;
            } else if (zoomFactor > 1.0f) {
                // Zooming in scans upward for the first step at or above the target. With maxZoom
                // 4, going from index 20 (about 2.0x) by a factor of 1.1 asks for 2.2 and lands on
                // index 23 (about 2.21x).
                int i = this.zoomIndex;
                while (true) {
                    if (i >= this.zoomSteps.size()) {
                        break;
                    } else if (this.zoomSteps.get(i).intValue() / 100.0f >= requested_zoom) {
                        new_zoom_index = i;
                        break;
                    } else {
                        i++;
                    }
                }
            } else {
                // Zooming out scans downward for the first step at or below the target; from index
                // 20 by a factor of 0.9, 1.8 is requested and index 16 (about 1.74x) is chosen.
                int i2 = this.zoomIndex;
                while (true) {
                    if (i2 < 0) {
                        break;
                    } else if (this.zoomSteps.get(i2).intValue() / 100.0f <= requested_zoom) {
                        new_zoom_index = i2;
                        break;
                    } else {
                        i2--;
                    }
                }
            }
            // Clamped into 0..maxZoomIndex before the step is read.
            if (new_zoom_index < 0) {
                new_zoom_index = 0;
            } else if (new_zoom_index > this.maxZoomIndex) {
                new_zoom_index = this.maxZoomIndex;
            }
            if (new_zoom_index < 0 || new_zoom_index > this.zoomSteps.size()) {
                DebugLog.logWarning(DebugLog.getMethodName(this.logTag), "invalid zoom value" + new_zoom_index);
                throw new RuntimeException();
            }
            float new_zoom = this.zoomSteps.get(new_zoom_index).intValue() / 100.0f;
            unnamed.DebugLog.log(unnamed.DebugLog.getTag(), "zoom: " + new_zoom);
            // When BulkTransfer.isZoomLimitedDevice or isZoomLimitedModel reports true, steps
            // above 7x are refused and zoomIndex stays unchanged.
            if (new_zoom > 7.0f && (BulkTransfer.isZoomLimitedDevice() || BulkTransfer.isZoomLimitedModel())) {
                return;
            }
            // A centred crop of 1/zoom the size of the array; on a 4000 by 3000 array at 2.0x this
            // gives Rect(1000, 750, 3000, 2250).
            Rect sensor_rect = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            int left = sensor_rect.width() / 2;
            int top = sensor_rect.height() / 2;
            int hwidth = (int) (sensor_rect.width() / (2.0d * new_zoom));
            int hheight = (int) (sensor_rect.height() / (2.0d * new_zoom));
            int xs = left - hwidth;
            int xe = left + hwidth;
            int ys = top - hheight;
            int ye = top + hheight;
            // zoomIndex is updated only after every check has passed, so a refused or failed step
            // keeps the previous index.
            this.zoomIndex = new_zoom_index;
            this.cropRegion = new Rect(xs, ys, xe, ye);
            this.requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, this.cropRegion);
            updateRepeatingRequest();
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
            e.printStackTrace();
        }
    }

    protected final List<Integer> getZoomSteps() {
        return this.zoomSteps;
    }

    protected final int getMaxZoomIndex() {
        return this.maxZoomIndex;
    }

    /**
     * Clamps an EV index into the device's compensation range and applies it; it does nothing
     * before configureFormats has read the range.
     */
    protected final void setExposureCompensation(int valueEv) {
        if (this.exposureCompensationRange != null) {
            int minEv = this.exposureCompensationRange.getLower().intValue();
            int maxEv = this.exposureCompensationRange.getUpper().intValue();
            // A range of [0, 0] means the device does not support compensation.
            if (minEv == 0 && maxEv == 0) {
                return;
            }
            // Any pending AF trigger is cancelled first, and the exposure change is sent by the
            // repeating request that follows.
            resetFocusState();
            int evValue = valueEv;
            // With a range of [-8, 8], a request of 12 becomes 8 and a request of -12 becomes -8.
            if (evValue < minEv) {
                evValue = minEv;
            } else if (evValue > maxEv) {
                evValue = maxEv;
            }
            applyExposureCompensation(evValue);
        }
    }

    /**
     * Stores the value and resubmits the repeating request only when automatic exposure is on and
     * the builder holds a different value; it returns whether it resubmitted. requestBuilder must
     * exist.
     */
    private boolean applyExposureCompensation(int clampedValue) {
        this.exposureCompensation = clampedValue;
        boolean changed = false;
        CaptureRequest.Builder builder = this.requestBuilder;
        if (!this.manualExposure && (builder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) == null || this.exposureCompensation != builder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION).intValue())) {
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, Integer.valueOf(this.exposureCompensation));
            changed = true;
        }
        if (!changed) {
            return false;
        }
        try {
            updateRepeatingRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes exposureCompensation into the given builder without submitting it; false when manual
     * exposure is on or the builder already holds that value.
     */
    private boolean applyExposureTo(CaptureRequest.Builder builder) {
        if (this.manualExposure) {
            return false;
        }
        if (builder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) == null || this.exposureCompensation != builder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION).intValue()) {
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, Integer.valueOf(this.exposureCompensation));
            return true;
        }
        return false;
    }

    private boolean isSensitivitySupported() {
        return this.sensitivityRangeSupported;
    }

    /**
     * Turns manual exposure on with an ISO clamped to the sensitivity range, or back to automatic,
     * and resubmits the repeating request.
     */
    protected final void setManualExposure(boolean enabled, int newSensitivity) {
        try {
            if (enabled) {
                // Without a reported sensitivity range, manual exposure cannot be enabled and
                // nothing changes.
                if (this.sensitivityRange == null) {
                    return;
                }
                this.manualExposure = true;
                int min = this.sensitivityRange.getLower().intValue();
                int max = this.sensitivityRange.getUpper().intValue();
                // With a range of 100..3200, a request of 50 becomes 100 and a request of 6400
                // becomes 3200.
                int sensitivity = Math.max(newSensitivity, min);
                this.sensitivity = Math.min(sensitivity, max);
            } else {
                this.manualExposure = false;
                this.sensitivity = 0;
            }
            CaptureRequest.Builder builder = this.requestBuilder;
            if (this.manualExposure) {
                // AE mode OFF (0) hands sensitivity, exposure time and frame duration over to
                // these values.
                builder.set(CaptureRequest.CONTROL_AE_MODE, 0);
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, Integer.valueOf(this.sensitivity));
                long timeUs = Math.min(this.exposureTimeNs, 83333333L);
                builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, Long.valueOf(timeUs));
                int fps = this.selectedFormat.fps;
                // Frame duration follows the selected fps; at 30 fps, 1/30 * 1e9 gives 33,333,333
                // ns.
                long durationNs = (long) ((1.0d / fps) * 1.0E9d);
                if (durationNs > 0) {
                    builder.set(CaptureRequest.SENSOR_FRAME_DURATION, Long.valueOf(durationNs));
                }
                builder.set(CaptureRequest.FLASH_MODE, 0);
            } else {
                // AE mode ON (1) lets the camera choose exposure again; flash is set to OFF (0) in
                // both branches.
                builder.set(CaptureRequest.CONTROL_AE_MODE, 1);
                builder.set(CaptureRequest.FLASH_MODE, 0);
            }
        } catch (Exception ex) {
            // A failure while editing the builder, such as there being no builder yet, returns
            // before anything is submitted.
            ex.printStackTrace();
            return;
        }
        try {
            updateRepeatingRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the same exposure settings as setManualExposure into the given builder, chosen by the
     * manualExposure field, without clamping or submitting; it returns true.
     */
    private boolean applyExposureMode(CaptureRequest.Builder builder, boolean enabled) {
        if (this.manualExposure) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, 0);
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, Integer.valueOf(this.sensitivity));
            long timeUs = Math.min(this.exposureTimeNs, 83333333L);
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, Long.valueOf(timeUs));
            int fps = this.selectedFormat.fps;
            long durationNs = (long) ((1.0d / fps) * 1.0E9d);
            if (durationNs > 0) {
                builder.set(CaptureRequest.SENSOR_FRAME_DURATION, Long.valueOf(durationNs));
            }
            builder.set(CaptureRequest.FLASH_MODE, 0);
        } else {
            builder.set(CaptureRequest.CONTROL_AE_MODE, 1);
            builder.set(CaptureRequest.FLASH_MODE, 0);
        }
        return true;
    }

    /**
     * Clamps the temperature to 1000..10000 K (12000 becomes 10000) and applies it when white
     * balance is manual; it returns true unless the early check returns false.
     */
    public boolean setColorTemperature(int newTemperature) {
        if (this.awbMode == newTemperature) {
            return false;
        }
        try {
            this.colorTemperature = Math.max(newTemperature, 1000);
            this.colorTemperature = Math.min(this.colorTemperature, 10000);
            // Resubmitted only when applyWhiteBalance reports a change, which is always the case
            // while AWB is off.
            if (applyWhiteBalance(this.requestBuilder)) {
                updateRepeatingRequest();
            }
        } catch (Exception ex) {
            unnamed.DebugLog.error(unnamed.DebugLog.getTag(), unnamed.DebugLog.throwableTraceOf(ex));
        }
        return true;
    }

    /**
     * Stores the value without clamping or applying it; it is used at the next applyWhiteBalance.
     */
    public void assignColorTemperature(int newTemperature) {
        this.colorTemperature = newTemperature;
    }

    public int getColorTemperature() {
        return this.colorTemperature;
    }

    /**
     * "auto" selects AWB mode AUTO (1) and "manual" selects OFF (0); any other string leaves the
     * mode unchanged, but the current mode is still applied.
     */
    public void setWhiteBalanceMode(String modeName) {
        byte b = -1;
        // The hash value only narrows the candidates; equals() decides the match.
        switch (modeName.hashCode()) {
            case -1081415738:
                if (modeName.equals("manual")) {
                    b = 1;
                    break;
                }
                break;
            case 3005871:
                if (modeName.equals("auto")) {
                    b = 0;
                    break;
                }
                break;
        }
        switch (b) {
            case 0:
                this.awbMode = 1;
                break;
            case 1:
                this.awbMode = 0;
                break;
        }
        try {
            if (applyWhiteBalance(this.requestBuilder)) {
                updateRepeatingRequest();
            }
        } catch (Exception ex) {
            unnamed.DebugLog.error(unnamed.DebugLog.getTag(), unnamed.DebugLog.throwableTraceOf(ex));
        }
    }

    /**
     * Any mode other than 0 or 1 is reported as "auto".
     */
    public String getWhiteBalanceMode() {
        String whiteBalance = "auto";
        switch (this.awbMode) {
            case 0:
                whiteBalance = "manual";
                break;
            case 1:
                whiteBalance = "auto";
                break;
        }
        return whiteBalance;
    }

    /**
     * Writes the AWB mode and, when it is OFF, replaces the colour correction with gains derived
     * from colorTemperature; it returns whether the builder needs resubmitting.
     */
    private boolean applyWhiteBalance(CaptureRequest.Builder builder) {
        boolean changed = false;
        if (builder.get(CaptureRequest.CONTROL_AWB_MODE) == null || builder.get(CaptureRequest.CONTROL_AWB_MODE).intValue() != this.awbMode) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, Integer.valueOf(this.awbMode));
            changed = true;
        }
        // In manual mode, colour-correction mode 0 (TRANSFORM_MATRIX) makes the camera use the
        // supplied gains; they are rewritten on every call, so it returns true even if the mode
        // did not change.
        if (0 == this.awbMode) {
            RggbChannelVector gains = colorTemperatureToGains(this.colorTemperature);
            builder.set(CaptureRequest.COLOR_CORRECTION_MODE, 0);
            builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, gains);
            return true;
        }
        return changed;
    }

    /**
     * Holds the list built by configureFormats, sorted by width, height, fourcc and fps; it is
     * empty before the first open.
     */
    protected final ArrayList<VideoFormat> getFormats() {
        return this.formats;
    }

    /**
     * Records the format the next open should use; it does not change selectedFormat or restart
     * the stream.
     */
    protected final void selectFormat(int width, int height, int fps, int fourccCode) {
        VideoFormat chosenFormat = null;
        try {
            int i = 0;
            while (true) {
                if (i >= this.formats.size()) {
                    break;
                }
                VideoFormat mode = this.formats.get(i);
                // All four fields must match exactly.
                if (mode.width != width || mode.height != height || mode.fps != fps || mode.fourcc != fourccCode) {
                    i++;
                } else {
                    chosenFormat = mode;
                    break;
                }
            }
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
        }
        // When nothing matches, the raw request is kept anyway, and configureFormats later passes
        // it to BulkTransfer.findClosestFormat; 256 and 20 are ImageFormat.JPEG and YUY2.
        if (chosenFormat == null) {
            Log.d(this.logTag, String.format("warning - invalid parameter, requested format not found, (%dx%d, %s, %dfps)", Integer.valueOf(width), Integer.valueOf(height), fourccCode == 256 ? "MJPEG" : fourccCode == 20 ? "YUYV" : "UNKNOWN", Integer.valueOf(fps)));
            this.requestedFormat = new VideoFormat();
            this.requestedFormat.width = width;
            this.requestedFormat.height = height;
            this.requestedFormat.fourcc = fourccCode;
            this.requestedFormat.fps = fps;
            return;
        }
        this.requestedFormat = null;
        Log.d(this.logTag, "========================================");
        if (this.selectedFormat != null) {
            Log.d(this.logTag, String.format("VIDEO FORMAT CHANGE: %dx%d, %s, %dfps ==> %dx%d, %s, %dfps", Integer.valueOf(this.selectedFormat.width), Integer.valueOf(this.selectedFormat.height), this.selectedFormat.getFormatName(), Integer.valueOf(this.selectedFormat.fps), Integer.valueOf(chosenFormat.width), Integer.valueOf(chosenFormat.height), chosenFormat.getFormatName(), Integer.valueOf(chosenFormat.fps)));
        } else {
            Log.d(this.logTag, String.format("VIDEO FORMAT CHANGE: ==> %dx%d, %s, %dfps", Integer.valueOf(chosenFormat.width), Integer.valueOf(chosenFormat.height), chosenFormat.getFormatName(), Integer.valueOf(chosenFormat.fps)));
        }
        Log.d(this.logTag, "----------------------------------------");
        // The matched list entry itself becomes the request.
        this.requestedFormat = chosenFormat;
    }

    /**
     * Passes the fields of fmt to selectFormat.
     */
    private void applyFormat(VideoFormat fmt) {
        selectFormat(fmt.width, fmt.height, fmt.fps, fmt.fourcc);
    }

    protected final VideoFormat getSelectedFormat() {
        return this.selectedFormat;
    }

    /**
     * Filled once by configureFormats and reused by later opens.
     */
    ArrayList<VideoFormat> formats = new ArrayList<>();

    /**
     * Builds the format list on the first open and reads the exposure ranges, then resolves
     * selectedFormat from requestedFormat or falls back to the smallest format.
     */
    private void configureFormats(CameraDevice camera) {
        if (camera == null || this.characteristics == null) {
            return;
        }
        // Only an empty list is rebuilt, so the formats and ranges from the first camera opened
        // persist for this controller.
        if (this.formats.size() <= 0) {
            this.formats.clear();
            if (this.effectProcessor == null || this.effectProcessor.getParameters() == null) {
                return;
            }
            // Sizes come from the effect processor, which must already exist; openCamera creates
            // it before opening the device.
            for (Size size : (Size[]) this.effectProcessor.getParameters().get(SCameraEffectProcessor.STREAM_SIZE_LIST)) {
                Range<Integer>[] analysis_fps_ranges = this.characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                // Each size at least minPreviewWidth pixels wide is paired with every AE fps range
                // whose lower and upper bounds are equal.
                if (size.getWidth() >= this.minPreviewWidth && size.getHeight() >= 0) {
                    for (Range<Integer> analysis_fps_range : analysis_fps_ranges) {
                        // only fixed frame rate ranges become formats
                        if (analysis_fps_range.getUpper().intValue() == analysis_fps_range.getLower().intValue()) {
                            VideoFormat fmt = new VideoFormat();
                            fmt.width = size.getWidth();
                            fmt.height = size.getHeight();
                            fmt.fps = analysis_fps_range.getUpper().intValue();
                            // Every entry is tagged as fourcc 256 (ImageFormat.JPEG), which
                            // getFormatName and the logs call MJPEG.
                            fmt.fourcc = 256;
                            if (debugEnabled) {
                                Log.d(this.logTag, String.format("ADD-ENTRY: %d x %d, %dfps, %s", Integer.valueOf(fmt.width), Integer.valueOf(fmt.height), Integer.valueOf(fmt.fps), fmt.getFormatName()));
                            }
                            this.formats.add(fmt);
                        }
                    }
                }
            }
            // Ascending by width, then height, fourcc and fps, so entry 0 is the smallest, slowest
            // format.
            Collections.sort(this.formats, new Comparator<VideoFormat>() {
                @Override
                public final int compare(VideoFormat f1, VideoFormat f2) {
                    if (f1.width != f2.width) {
                        return f1.width - f2.width;
                    }
                    if (f1.height != f2.height) {
                        return f1.height - f2.height;
                    }
                    if (f1.fourcc != f2.fourcc) {
                        return f1.fourcc - f2.fourcc;
                    }
                    return f1.fps - f2.fps;
                }
            });
            // Failures reading the ranges are logged, and the format list stays as built.
            try {
                this.exposureCompensationRange = this.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                this.exposureCompensationRange.getLower().intValue();
                this.exposureCompensationRange.getUpper().intValue();
                this.sensitivityRange = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                if (this.sensitivityRange != null) {
                    this.sensitivityRangeSupported = true;
                    this.sensitivityRange.getLower().intValue();
                    this.sensitivityRange.getUpper().intValue();
                } else {
                    this.sensitivityRangeSupported = false;
                }
            } catch (Throwable th) {
                unnamed.DebugLog.error(unnamed.DebugLog.getTag(), unnamed.DebugLog.throwableTraceOf(th));
            }
        }
        // With an empty list, selectedFormat stays as it was.
        if (this.formats.size() > 0) {
            if (this.selectedFormat == null) {
                this.selectedFormat = this.formats.get(0);
            }
            // A pending request replaces the current format with BulkTransfer.findClosestFormat's
            // result; requestedFormat is kept and is resolved again at every later open.
            if (this.requestedFormat != null) {
                this.selectedFormat = BulkTransfer.findClosestFormat(this.formats, this.requestedFormat);
                return;
            }
            Log.d(this.logTag, "=========================================");
            Log.d(this.logTag, String.format("===> DEFAULT CHOSEN   : %d x %d, %dfps, %s", Integer.valueOf(this.selectedFormat.width), Integer.valueOf(this.selectedFormat.height), Integer.valueOf(this.selectedFormat.fps), this.selectedFormat.getFormatName()));
            Log.d(this.logTag, "-----------------------------------------");
        }
    }

    /**
     * Package-private read of the state field, without synchronization.
     */
    CameraState getState() {
        return this.state;
    }

    protected final synchronized void setState(CameraState modeNew) {
        this.state = modeNew;
    }

    /**
     * Linear scan; false for an empty array.
     */
    private static boolean containsInt(int[] source, int key) {
        for (int i : source) {
            if (i == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan using equals on each element; false for an empty array.
     */
    private static <T> boolean containsElement(T[] source, T key) {
        for (T t : source) {
            if (t.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when two SCamera feature checks pass and the effect processor type is available;
     * any exception counts as unavailable.
     */
    protected final boolean isSamsungCameraAvailable() {
        try {
            if (!this.sCamera.isFeatureEnabled(1)) {
                Log.d(this.logTag, "This device does not support SCamera Filter feature.");
                return false;
            } else if (!this.sCamera.isFeatureEnabled(2)) {
                Log.d(this.logTag, "This device does not support SCamera Processor feature.");
                return false;
            } else if (!this.sCamera.getSCameraProcessorManager().isProcessorAvailable(SCameraProcessorManager.PROCESSOR_TYPE_EFFECT)) {
                Log.d(this.logTag, "This device does not support Effect Processor.");
                return false;
            }
        } catch (Exception ex) {
            Log.d(this.logTag, "Cannot access the camera.");
            return false;
        }
        Log.d(this.logTag, "can access the samsung camera.");
        return true;
    }

    /**
     * Stops streaming, marks the controller CLOSING, then closes the session and the device; a new
     * selectCamera is needed before the next open, because cameraManager is cleared.
     */
    protected final void closeCamera() {
        try {
            try {
                if (this.captureSession != null) {
                    this.captureSession.stopRepeating();
                }
                // Stream processing is stopped only while in PREVIEW, which is why this runs
                // before the state changes to CLOSING.
                if (this.effectProcessor != null && this.state == CameraState.PREVIEW) {
                    this.effectProcessor.stopStreamProcessing();
                }
            } catch (CameraAccessException e) {
                Log.d(this.logTag, "Fail to stop preview.");
            }
            // From here, device, session and processor callbacks that arrive late return without
            // acting.
            setState(CameraState.CLOSING);
            if (this.captureSession != null) {
                this.captureSession.close();
                this.captureSession = null;
            }
            if (this.cameraDevice != null) {
                this.cameraDevice.close();
                this.cameraDevice = null;
            }
            this.cameraManager = null;
        } catch (Exception ex) {
            Log.d(this.logTag, "Interrupted while trying to lock camera closing.");
        }
    }

    /**
     * Sizes the texture to selectedFormat, makes it the processor's output, feeds the processor's
     * input surface from a TEMPLATE_RECORD session, and builds the zoom steps. It needs
     * selectCamera, openCamera and onOpened to have run first.
     */
    protected final void startPreview(SurfaceTexture preview) {
        // cameraManager is null after closeCamera, so previews cannot start on a closed
        // controller.
        if (this.sCamera == null || this.cameraDevice == null || this.cameraManager == null) {
            return;
        }
        try {
            preview.setDefaultBufferSize(this.selectedFormat.width, this.selectedFormat.height);
            Surface configuredSurface = new Surface(preview);
            // The new surface is installed before the old one is released, so the processor is
            // never left holding a released surface.
            this.effectProcessor.setOutputSurface(configuredSurface);
            if (this.outputSurface != null) {
                this.outputSurface.release();
            }
            this.outputSurface = configuredSurface;
            Surface inputSurface = this.effectProcessor.getInputSurface();
            // Template 3 is TEMPLATE_RECORD, and each preview start replaces the builder,
            // discarding earlier region, zoom and exposure settings.
            this.requestBuilder = this.cameraDevice.createCaptureRequest(3);
            // A fixed fps range keeps the frame rate at the selected format's rate.
            this.requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range.create(Integer.valueOf(this.selectedFormat.fps), Integer.valueOf(this.selectedFormat.fps)));
            this.requestBuilder.addTarget(inputSurface);
            // The camera writes only to the processor's input; filtered frames reach the texture
            // through the processor.
            this.cameraDevice.createCaptureSession(Arrays.asList(inputSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    Log.d(CameraController2.this.logTag, "===================> creating capture session - failure");
                }

                @Override
                public final void onConfigured(CameraCaptureSession session) {
                    // A device closed before configuration completed leaves the session unused.
                    if (CameraController2.this.cameraDevice == null) {
                        return;
                    }
                    // The session must be stored before setFocusMode, because its
                    // updateRepeatingRequest call does nothing without a session.
                    CameraController2.this.captureSession = session;
                    // Mode 1 selects CONTINUOUS_VIDEO autofocus as the starting mode.
                    CameraController2.this.setFocusMode(1);
                    try {
                        session.setRepeatingRequest(CameraController2.this.requestBuilder.build(), CameraController2.this.captureCallback, CameraController2.this.handler);
                        CameraController2.this.effectProcessor.startStreamProcessing();
                        CameraController2.this.setState(CameraState.PREVIEW);
                    } catch (CameraAccessException e) {
                        Log.d(CameraController2.this.logTag, "===================> creating capture session - onConfigured() error");
                        e.printStackTrace();
                    }
                }
            }, this.handler);
            // A maximum zoom of 0 or below leaves zoom unsupported; a maximum of 1 gives the steps
            // [100, 100].
            float maxZoom = this.characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).floatValue();
            if (maxZoom <= 0.0f) {
                this.zoomSteps = null;
                return;
            }
            // zoom steps grow geometrically from 1x to the maximum digital zoom, about 20 per doubling
            double m = maxZoom + 1.0E-11d;
            // Example: with maxZoom 4, log2(4) * 20 gives k = 40 and a factor of 4^(1/40) ≈ 1.035,
            // so the steps run 100, 103, 107 ... 386, 400, and maxZoomIndex is 40; the tiny
            // addition keeps an exact power of two from truncating to 39.
            double k_f = Math.log(m) * 20.0d / Math.log(2.0d);
            int k = (int) k_f;
            double v = 1.0d / k;
            double factor = Math.pow(maxZoom, v);
            this.zoomSteps = new ArrayList<>();
            this.zoomSteps.add(100);
            double zoom = 1.0d;
            for (int i = 0; i < k - 1; i++) {
                zoom *= factor;
                this.zoomSteps.add(Integer.valueOf((int) (zoom * 100.0d)));
            }
            // The last step is set to the exact maximum, so rounding in the loop cannot leave it
            // short.
            this.zoomSteps.add(Integer.valueOf((int) (100.0f * maxZoom)));
            this.maxZoomIndex = this.zoomSteps.size() - 1;
        } catch (CameraAccessException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Tells the processor to take and produce JPEG (256) stills, stream at selectedFormat's size
     * and use this camera; initialize must follow setParameters.
     */
    private void configureEffectProcessor() {
        SCameraProcessorParameter param = this.effectProcessor.getParameters();
        param.set(SCameraEffectProcessor.STILL_INPUT_FORMAT, 256);
        param.set(SCameraEffectProcessor.STILL_OUTPUT_FORMAT, 256);
        param.set(SCameraEffectProcessor.STREAM_SIZE, new Size(this.selectedFormat.width, this.selectedFormat.height));
        // The camera ID is parsed as an integer, so a non-numeric ID throws, and onOpened then
        // skips notifying mSubject.
        param.set(SCameraEffectProcessor.CAMERA_ID, Integer.parseInt(this.cameraId));
        this.effectProcessor.setParameters(param);
        this.effectProcessor.initialize();
        this.effectProcessor.setEventCallback(this.effectEventCallback, this.handler);
    }

    /**
     * Releases the processor and empties the filter names; calling it again does nothing once
     * effectProcessor is null.
     */
    protected final void releaseEffectProcessor() {
        if (this.effectProcessor != null) {
            this.effectProcessor.deinitialize();
            this.effectProcessor.close();
            this.effectProcessor = null;
            this.mFilterNames.clear();
        }
    }

    /**
     * Creates the processor and fills the filter names the same way openCamera does, without
     * opening the camera.
     */
    void initFilters() {
        this.effectProcessor = (SCameraEffectProcessor) this.sCamera.getSCameraProcessorManager().createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_EFFECT);
        if (sharedFilterManager == null) {
            sharedFilterManager = this.sCamera.getSCameraFilterManager();
        }
        // Entry 0 of all available filters serves as the default, "no filter" choice, at index 0
        // of both lists.
        this.defaultFilterInfo = sharedFilterManager.getAvailableFilters().get(0);
        this.mFilterNames = new ArrayList<>();
        this.mFilterNames.add(this.defaultFilterInfo.getName());
        for (SCameraFilterInfo filterInfo : sharedFilterManager.getAvailableFilters(2)) {
            this.mFilterNames.add(filterInfo.getName());
            if (debugEnabled) {
                Log.d(this.logTag, "filterInfo.getName(): " + filterInfo.getName());
            }
        }
    }

    /**
     * A new list on each call: the default filter followed by getAvailableFilters(2); null before
     * any filter manager has been obtained.
     */
    protected final List<SCameraFilterInfo> listPreviewFilters() {
        if (sharedFilterManager != null) {
            List<SCameraFilterInfo> previewFilters = new ArrayList<>();
            previewFilters.add(this.defaultFilterInfo);
            previewFilters.addAll(sharedFilterManager.getAvailableFilters(2));
            return previewFilters;
        }
        return null;
    }

    /**
     * Like listPreviewFilters but with getAvailableFilters(3) after the default.
     */
    protected final List<SCameraFilterInfo> listStillFilters() {
        if (sharedFilterManager != null) {
            List<SCameraFilterInfo> stillFilters = new ArrayList<>();
            stillFilters.add(this.defaultFilterInfo);
            stillFilters.addAll(sharedFilterManager.getAvailableFilters(3));
            return stillFilters;
        }
        return null;
    }

    protected final List<String> getFilterNames() {
        return this.mFilterNames;
    }

    /**
     * Builds a filter from listPreviewFilters and installs it in the processor; an out-of-range
     * index or a missing processor is logged and leaves both indices unchanged.
     */
    protected final void setPresetFilter(int index) {
        try {
            SCameraFilterInfo filterInfo = listPreviewFilters().get(index);
            this.activeFilter = sharedFilterManager.createFilter(filterInfo);
            SCameraProcessorParameter param = this.effectProcessor.getParameters();
            param.set(SCameraEffectProcessor.FILTER_EFFECT, this.activeFilter);
            this.effectProcessor.setParameters(param);
            // Preset and extra filters share the single FILTER_EFFECT slot, so choosing one resets
            // the other's index to 0.
            this.mPresetFilterIndex = index;
            this.mExtraFilterIndex = 0;
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
        }
    }

    protected final int getPresetFilterIndex() {
        return this.mPresetFilterIndex;
    }

    /**
     * Same as setPresetFilter but from listStillFilters, and it resets the preset index instead.
     */
    protected final void setExtraFilter(int index) {
        try {
            SCameraFilterInfo filterInfo = listStillFilters().get(index);
            this.activeFilter = sharedFilterManager.createFilter(filterInfo);
            SCameraProcessorParameter param = this.effectProcessor.getParameters();
            param.set(SCameraEffectProcessor.FILTER_EFFECT, this.activeFilter);
            this.effectProcessor.setParameters(param);
            this.mPresetFilterIndex = 0;
            this.mExtraFilterIndex = index;
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
        }
    }

    protected final int getExtraFilterIndex() {
        return this.mExtraFilterIndex;
    }

    /**
     * Sets one parameter on the active filter and reinstalls the filter in the processor; with no
     * active filter the call is logged and nothing is stored.
     */
    protected final void setFilterParameter(String key, Number value) {
        try {
            this.activeFilter.setParameter(key, value);
            SCameraProcessorParameter param = this.effectProcessor.getParameters();
            param.set(SCameraEffectProcessor.FILTER_EFFECT, this.activeFilter);
            this.effectProcessor.setParameters(param);
            if (debugEnabled) {
                Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + key + " " + value);
            }
            // Only the last key and value are remembered, so onOpened replays just one parameter.
            this.pendingParamName = key;
            this.pendingParamValue = value;
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
        }
    }

    /**
     * Returns null when there is no active filter or the lookup fails.
     */
    protected final Number getFilterParameter(String key) {
        try {
            return this.activeFilter.getParameter(key);
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
            return null;
        }
    }

    /**
     * Returns null when there is no active filter.
     */
    protected final List<String> getFilterParameterNames() {
        try {
            return this.activeFilter.getAvailableParameters();
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
            return null;
        }
    }

    /**
     * Returns null when there is no active filter.
     */
    protected final String getFilterParameterDump() {
        try {
            return this.activeFilter.getParameters();
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
            return null;
        }
    }

    /**
     * Sends one capture with AF trigger START and sets WAIT_AF; its completion sets afCaptureDone,
     * after which captureCallback waits for the lock.
     */
    private void startAutoFocus() {
        try {
            setState(CameraState.WAIT_AF);
            this.afCaptureDone = false;
            this.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
            this.captureSession.capture(this.requestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    CameraController2.this.afCaptureDone = true;
                }
            }, this.handler);
            // The capture has already been built, so the builder returns to IDLE without affecting
            // it.
            this.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
        } catch (CameraAccessException e) {
            Log.d(this.logTag, "Fail to trigger AF");
        }
    }

    /**
     * Sends one capture with AF trigger CANCEL and returns to PREVIEW when it completes; unlike
     * resetFocusState, it has no fps or null checks.
     */
    private void cancelAutoFocus() {
        try {
            this.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 2);
            this.captureSession.capture(this.requestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    CameraController2.this.setState(CameraState.PREVIEW);
                }
            }, this.handler);
            this.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
        } catch (CameraAccessException e) {
            Log.d(this.logTag, "Fail to cancel AF");
        }
    }

    /**
     * Rebuilds the request from the shared builder and makes it the repeating request; a null
     * builder is a no-op and a missing device or session is only logged.
     */
    protected final void updateRepeatingRequest() throws CameraAccessException {
        if (this.requestBuilder == null) {
            return;
        }
        CaptureRequest request = this.requestBuilder.build();
        if (this.cameraDevice == null || this.captureSession == null) {
            Log.d(this.logTag, "no camera or capture session");
        } else {
            this.captureSession.setRepeatingRequest(request, this.captureCallback, this.handler);
        }
    }

    /**
     * Same as updateRepeatingRequest but for a request that has already been built.
     */
    private void submitRepeatingRequest(CaptureRequest request) throws CameraAccessException {
        if (this.cameraDevice == null || this.captureSession == null) {
            Log.d(this.logTag, "no camera or capture session");
        } else {
            this.captureSession.setRepeatingRequest(request, this.captureCallback, this.handler);
        }
    }

    /**
     * Maps 2 to AUTO (1), 3 to OFF (0), and any other value to CONTINUOUS_VIDEO (3), then
     * resubmits.
     */
    protected final void setFocusMode(int focusMode) {
        if (this.cameraDevice == null || this.requestBuilder == null) {
            return;
        }
        Log.d(this.logTag, "---------------------------------------");
        int afMode = 3;
        switch (focusMode) {
            case 2:
                afMode = 1;
                break;
            case 3:
                afMode = 0;
                this.focusDistance = 0.0f;
                break;
        }
        this.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, Integer.valueOf(afMode));
        // Distance 0 diopters is infinity focus; it matters only while AF is OFF.
        this.requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, Float.valueOf(0.0f));
        try {
            updateRepeatingRequest();
        } catch (Exception e) {
            Log.d(this.logTag, "MethodName: " + DebugLog.getMethodName() + "\n" + DebugLog.getStackTraceToString(e));
            e.printStackTrace();
        }
    }

    /**
     * Picks the camera ID to open from the lens-facing and index preferences, loads its
     * characteristics, and throws when no camera matches.
     */
    protected final void selectCamera() throws Exception {
        int currentBestVal = Integer.MAX_VALUE;
        // Resets state from CLOSING so callbacks from the next open are handled.
        setState(CameraState.IDLE);
        this.cameraManager = (CameraManager) this.mContext.getSystemService("camera");
        String[] cameras = this.cameraManager.getCameraIdList();
        int idApproximate = -1;
        // picks the camera with the preferred facing whose index is closest to the preferred index
        for (int countLimit = 0; countLimit < cameras.length; countLimit++) {
            // A camera qualifies when it has a stream configuration map and the preferred facing;
            // the index nearest to preferredCameraIndex wins, and with <= a tie goes to the later
            // index. With back cameras at 0 and 2 and preference 1, camera 2 is chosen.
            CameraCharacteristics camChar = this.cameraManager.getCameraCharacteristics(cameras[countLimit]);
            Integer avaliableLensFacing = camChar.get(CameraCharacteristics.LENS_FACING);
            StreamConfigurationMap map = camChar.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null && avaliableLensFacing.intValue() == this.preferredLensFacing && Math.abs(this.preferredCameraIndex - countLimit) <= currentBestVal) {
                idApproximate = countLimit;
                currentBestVal = Math.abs(this.preferredCameraIndex - countLimit);
            }
        }
        unnamed.DebugLog.log(unnamed.DebugLog.getTag(), "mCameraId: " + this.cameraId);
        unnamed.DebugLog.log(unnamed.DebugLog.getTag(), "idApproximate: " + idApproximate);
        // idApproximate stays -1 when nothing qualified.
        this.cameraId = idApproximate < 0 ? null : cameras[idApproximate];
        if (this.cameraId == null) {
            throw new Exception("error - camera open failure");
        }
        this.characteristics = this.cameraManager.getCameraCharacteristics(this.cameraId);
    }

    /**
     * SneakyThrows lets CameraAccessException from openCamera propagate without a throws clause;
     * cameraManager and cameraId must come from selectCamera.
     */
    @SneakyThrows
    protected final void openCamera(Handler callerHandler) {
        this.handler = callerHandler;
        // The processor must exist before the device opens, because onOpened reads its stream
        // sizes and configures it.
        this.effectProcessor = (SCameraEffectProcessor) this.sCamera.getSCameraProcessorManager().createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_EFFECT);
        if (sharedFilterManager == null) {
            sharedFilterManager = this.sCamera.getSCameraFilterManager();
        }
        this.defaultFilterInfo = sharedFilterManager.getAvailableFilters().get(0);
        this.mFilterNames = new ArrayList<>();
        this.mFilterNames.add(this.defaultFilterInfo.getName());
        for (SCameraFilterInfo filterInfo : sharedFilterManager.getAvailableFilters(2)) {
            this.mFilterNames.add(filterInfo.getName());
            if (debugEnabled) {
                Log.d(this.logTag, "filterInfo.getName(): " + filterInfo.getName());
            }
        }
        // Opening is asynchronous; the rest of the setup happens in deviceStateCallback on the
        // given handler.
        this.cameraManager.openCamera(this.cameraId, this.deviceStateCallback, this.handler);
    }

    // Approximates RGB channel gains for a colour temperature given in Kelvin.
    private static RggbChannelVector colorTemperatureToGains(int colorTemperature) {
        // Works in hundreds of Kelvin. Example: 5000 K gives 50, so red is 255, green is 99.47 *
        // ln 50 - 161.12 ≈ 228, and blue is 138.52 * ln 40 - 305.04 ≈ 206.
        float temperature = colorTemperature / 100.0f;
        float red;
        // Red stays at full value up to 6600 K and falls off by a power law above it.
        if (temperature > 66.0f) {
            red = (float) (329.698727446d * Math.pow(temperature - 60.0f, -0.1332047592d));
            if (red < 0.0f) {
                red = 0.0f;
            }
            if (red > 255.0f) {
                red = 255.0f;
            }
        } else {
            red = 255.0f;
        }
        float green;
        // Green rises logarithmically up to 6600 K and falls by a power law above; both branches
        // are clamped to 0..255.
        if (temperature <= 66.0f) {
            green = (float) (99.4708025861d * Math.log(temperature) - 161.1195681661d);
        } else {
            green = (float) (288.1221695283d * Math.pow(temperature - 60.0f, -0.0755148492d));
        }
        if (green < 0.0f) {
            green = 0.0f;
        }
        if (green > 255.0f) {
            green = 255.0f;
        }
        float blue = 0.0f;
        // Blue is full from 6600 K, 0 at 1900 K and below, and logarithmic in between, with
        // negative values left at 0.
        if (temperature >= 66.0f) {
            blue = 255.0f;
        } else if (temperature > 19.0f) {
            float blueValue = (float) (138.5177312231d * Math.log(temperature - 10.0f) - 305.0447927307d);
            if (!(blueValue < 0.0f)) {
                blue = blueValue;
            }
            if (blue > 255.0f) {
                blue = 255.0f;
            }
        }
        unnamed.DebugLog.log(unnamed.DebugLog.getTag(), "red: " + red + " green: " + green + " blue: " + blue);
        // Channels are normalized to 0..1, and red and blue are doubled; 5000 K gives gains of
        // about (2.0, 0.894, 0.894, 1.615).
        return new RggbChannelVector(red / 255.0f * 2.0f, green / 255.0f, green / 255.0f, blue / 255.0f * 2.0f);
    }

    /**
     * Returns the latest ISO reported by a frame, or the manual value if no frame has arrived
     * since it was set.
     */
    public int getSensitivity() {
        return this.sensitivity;
    }

    // Estimates the colour temperature in Kelvin from RGB channel gains, clamped to 1000..10000.
    private static int gainsToColorTemperature(RggbChannelVector gains) {
        // Inverts the formulas of colorTemperatureToGains after scaling the larger of red and blue
        // to 255.
        float redf = gains.getRed();
        float greenEvenF = gains.getGreenEven();
        float greenOddF = gains.getGreenOdd();
        float blueF = gains.getBlue();
        // The two green gains are averaged and capped at that larger value.
        float greenF = (greenEvenF + greenOddF) * 0.5f;
        float norm = Math.max(redf, blueF);
        // Example: gains (2.0, 0.894, 0.894, 1.615) scale by 127.5 to red 255, green 114 and blue
        // 205.
        float scale = 255.0f / norm;
        int red = (int) (redf * scale);
        int green = (int) ((greenF > norm ? norm : greenF) * scale);
        int blue = (int) (blueF * scale);
        int colorTemperature;
        // Equal red and blue gives 6600 K, the point where both formulas meet.
        if (red == blue) {
            colorTemperature = 6600;
        } else if (red > blue) {
            // Red above blue takes the estimate from the low-temperature green curve (about 1589 K
            // in the example) and averages it with the blue curve's estimate (about 4970 K),
            // giving about 3280 K.
            colorTemperature = (int) (Math.exp((green + 161.1195681661d) / 99.4708025861d) * 100.0d);
            if (blue != 0) {
                colorTemperature = (colorTemperature + (int) ((Math.exp((blue + 305.0447927307d) / 138.5177312231d) + 10.0d) * 100.0d)) / 2;
            }
        } else if (red > 1 && green > 1) {
            // Blue above red uses the inverse of the high-temperature red and green power laws and
            // averages the two; if either channel is 1 or less the result falls back to 10000 K.
            int redTemperature = (int) ((Math.pow(red / 329.698727446d, -7.507239275877164d) + 60.0d) * 100.0d);
            colorTemperature = (redTemperature + (int) ((Math.pow(green / 288.1221695283d, -13.24242861627803d) + 60.0d) * 100.0d)) / 2;
        } else {
            colorTemperature = 10000;
        }
        // The result is clamped to the same 1000..10000 K range that setColorTemperature accepts.
        return Math.min(Math.max(colorTemperature, 1000), 10000);
    }

    /**
     * Returns the value captureCallback last derived from a frame's gains; it is 0 until a frame
     * reports gains.
     */
    public int getLastColorTemperature() {
        return this.lastColorTemperature;
    }
}
