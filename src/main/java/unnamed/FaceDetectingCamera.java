/*
 * Keeps face rectangles from three sources, maps them into overlay pixels while drawing, and
 * reports the mapped results to a FaceCallback on a timer. The three sources are legacy Camera
 * face detections, FaceRect lists from a FaceRectListener, and raw rectangles pushed in through
 * setRawRects. FaceOverlayView receives detections into fields of the outer class, and its onDraw
 * turns each one into view coordinates, draws it and stores the mapped copy. faceTask later reads
 * only those mapped arrays, so listeners hear about a detection only after at least one draw has
 * mapped it. Both the draw and faceTask pick the first non-null source in the same order: legacy
 * faces, then FaceRects, then raw rectangles. invalidateTask and faceTask repost themselves on
 * handler while running is true, but this class never sets running or posts either task first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import unnamed.FaceTracker.FaceRect;
import unnamed.FaceTracker.FaceRectListener;

/**
 * Base camera that keeps track of detected face rectangles, draws them on an
 * overlay view and reports them to a {@link FaceCallback}.
 */
public
abstract class FaceDetectingCamera
        extends CameraBase
{
    /**
     * Receives faceTask results: onFaceAt for each mapped face, onSingleFace when exactly one face
     * exists, onFacesMerged with their bounding box when there are more, and onFacesCleared when
     * no source has data.
     */
    public interface FaceCallback
    {
        /**
         * Called on every faceTask run in which no detection source has both its detected and
         * mapped arrays set.
         */
        void onFacesCleared();

        /**
         * Called right after onFaceAt for index 0 when the count is one; the rectangle is already
         * in overlay view pixels.
         */
        void onSingleFace(final Rect faceRect);

        /**
         * numFaces is the length of the detected array for the active source (the mapped array for
         * raw rectangles); curFaceIndex runs from 0 upward within one run.
         */
        void onFaceAt(final Rect faceRect, int numFaces, final int curFaceIndex);

        /**
         * Receives the union of all face rectangles from one run; never called when only one face
         * is present.
         */
        void onFacesMerged(final Rect faceRect);
    }

    /**
     * Stored in dataCallback; nothing in this class invokes it.
     */
    public interface FrameCallback
    {
        /**
         * Called with the raw image data of a frame
         */
        void onFrame(final byte[] data);
    }

    /**
     * May stay null; every use checks it first, so a null listener just silences the reports while
     * faceTask keeps rescheduling.
     */
    private FaceCallback     faceListener;
    protected FrameCallback dataCallback;

    /**
     * Nothing in this class assigns the overlay; while it is null, invalidateTask does nothing and
     * both mapping methods return empty rectangles.
     */
    protected FaceOverlayView    faceView;
    /**
     * Created with the no-argument Handler constructor, so it binds to the constructing thread's
     * Looper; both tasks run on that thread.
     */
    protected Handler           handler;
    /**
     * Set by onFaceDetection to the array it receives, or null when that array is empty.
     */
    private   Camera.Face[]     detectedFaces;
    /**
     * Rebuilt by onDraw with one entry per detected face, left null where the detected entry was
     * null.
     */
    private   Camera.Face[]     mappedFaces;
    /**
     * Copy of the last non-empty FaceRect array, filled in by onFaceRectsChanged.
     */
    private   FaceRect[]        detectedRects;
    /**
     * FaceRect detections in overlay pixels, rebuilt on each draw.
     */
    private   FaceRect[]        mappedRects;
    /**
     * Copies of the rectangles from setRawRects, still in preview coordinates.
     */
    private   FaceRect[]        rawRects;
    /**
     * Raw rectangles after mapPreviewRect; faceTask reports these.
     */
    private   FaceRect[]        mappedRawRects;
    /**
     * Both Runnables check this flag after each run; once it is false they stop reposting
     * themselves.
     */
    protected boolean           running;
    protected boolean           stopped;
    /**
     * The flags and dimensions below are only stored and returned here; flipped also feeds the
     * mirroring choice in onDraw.
     */
    protected boolean           autoFocus;
    protected boolean           recording;
    protected int               previewWidth;
    protected int               previewHeight;
    protected int               cameraId;
    protected int               sensorOrientation;
    protected int               zoomLevel;
    protected boolean			flipped;
    protected int               displayRotation;
    /**
     * Only decides whether onDraw paints the rectangles; mapping and listener reports go on either
     * way.
     */
    private   boolean           drawRects;

    public static final int MODE_ONE   = 1;
    public static final int MODE_TWO   = 2;
    public static final int MODE_THREE = 3;

    // String defs for auto focus and manual focus modes
    public static final String FOCUS_MODE_AUTO   = "auto";
    public static final String FOCUS_MODE_MANUAL = "manual";
    // The time between face detections
    public static final int FACE_SCAN_INTERVAL_MS = 1000;
    public static final int FOCUS_TIMEOUT_MS = 10000;

    /**
     * Delay between faceTask runs; starts at FACE_SCAN_INTERVAL_MS (1000 ms) and can be changed
     * through setFaceDetectIntervalMs.
     */
    private long faceDetectIntervalMs;

    /**
     * Invalidates the overlay every frameIntervalMs, which drives onDraw and so refreshes the
     * mapped arrays faceTask reads.
     */
    protected Runnable invalidateTask;
    /**
     * Reports the mapped faces of the highest-priority source to faceListener every
     * faceDetectIntervalMs.
     */
    protected Runnable faceTask;
    /**
     * The constructor sets this to false and nothing in this class sets it to true.
     */
    protected boolean initialized;

    /**
     * Create a new FaceDetectingCamera instance
     */

    protected  FaceDetectingCamera(CameraSdk cameraId, String clientApiTarget, String cameraApiTarget)
           throws Exception{
        super(cameraId, clientApiTarget, cameraApiTarget);
        stopped = false;
        autoFocus = false;
        recording = false;
        drawRects = true;
        // Needs a thread with a Looper; the no-argument Handler constructor throws a
        // RuntimeException otherwise.
        handler = new Handler();

        invalidateTask = new Runnable()
        {
            @Override
            public void run()
            {
                if (faceView != null)
                {
                    faceView.invalidate();
                }
                if (running)
                {
                    // Reads frameIntervalMs on each pass, so a new interval takes effect on the
                    // next tick; field initializers run before this body, so it starts at 33 ms.
                    handler.postDelayed(this, frameIntervalMs);
                }
            }
        };
        faceDetectIntervalMs = FACE_SCAN_INTERVAL_MS;
        faceTask = new Runnable()
        {
            @Override
            public void run()
            {
                // Legacy faces win when both arrays exist; mappedFaces exists only after onDraw
                // has mapped the current detections.
                if (detectedFaces != null && mappedFaces != null)
                {
                    Rect mergedRects = new Rect();
                    // The count is taken once from the mapped array, which onDraw sizes to match
                    // detectedFaces at the time of the draw.
                    for (int i = 0, c = mappedFaces.length; i < c; i++)
                    {
                        if (mappedFaces == null)
                        {
                            return;
                        }
                        Camera.Face curFace = mappedFaces[i];
                        // A null mapped entry ends this run through return, which also skips the
                        // repost at the bottom, so reports stop until faceTask is posted again.
                        if (curFace == null)
                        {
                            return;
                        }

                        final Rect faceRect = curFace.rect;

                        if (faceListener != null)
                        {
                            // Each face is reported before any single-face or merge handling, with
                            // the count taken from the detected array.
                            faceListener.onFaceAt(faceRect, detectedFaces.length, i);
                        }
                        if (detectedFaces.length == 1)
                        {
                            if (faceListener != null)
                            {
                                faceListener.onSingleFace(faceRect);
                            }
                        }
                        else
                        {
                            // The first face seeds the bounding box and later faces only widen it;
                            // for example (10,20,50,60) and (40,5,90,55) merge into (10,5,90,60).
                            if (i == 0)
                            {
                                mergedRects.left = faceRect.left;
                                mergedRects.top = faceRect.top;
                                mergedRects.right = faceRect.right;
                                mergedRects.bottom = faceRect.bottom;
                            }
                            else
                            {
                                if (mergedRects.left > faceRect.left)
                                {
                                    mergedRects.left = faceRect.left;
                                }
                                if (mergedRects.top > faceRect.top)
                                {
                                    mergedRects.top = faceRect.top;
                                }
                                if (mergedRects.right < faceRect.right)
                                {
                                    mergedRects.right = faceRect.right;
                                }
                                if (mergedRects.bottom < faceRect.bottom)
                                {
                                    mergedRects.bottom = faceRect.bottom;
                                }
                            }
                        }
                    }
                    // The merged box is delivered once after the loop, and only when more than one
                    // face was detected.
                    if (detectedFaces.length > 1)
                    {
                        if (faceListener != null)
                        {
                            faceListener.onFacesMerged(mergedRects);
                        }
                    }
                }
                else if (detectedRects != null && mappedRects != null)
                {
                    // Second priority: FaceRect detections are used only when legacy faces are
                    // absent, with the same per-face, single and merge logic as above.
                    Rect mergedRects = new Rect();
                    for (int i = 0, c = mappedRects.length; i < c; i++)
                    {
                        if (mappedRects == null)
                        {
                            return;
                        }
                        FaceRect curFace = mappedRects[i];
                        if (curFace == null)
                        {
                            return;
                        }
                        final Rect faceRect = curFace.rect;

                        if (faceListener != null)
                        {
                            faceListener.onFaceAt(faceRect, detectedRects.length, i);
                        }
                        if (detectedRects.length == 1)
                        {
                            if (faceListener != null)
                            {
                                faceListener.onSingleFace(faceRect);
                            }
                        }
                        else
                        {
                            if (i == 0)
                            {
                                mergedRects.left = faceRect.left;
                                mergedRects.top = faceRect.top;
                                mergedRects.right = faceRect.right;
                                mergedRects.bottom = faceRect.bottom;
                            }
                            else
                            {
                                if (mergedRects.left > faceRect.left)
                                {
                                    mergedRects.left = faceRect.left;
                                }
                                if (mergedRects.top > faceRect.top)
                                {
                                    mergedRects.top = faceRect.top;
                                }
                                if (mergedRects.right < faceRect.right)
                                {
                                    mergedRects.right = faceRect.right;
                                }
                                if (mergedRects.bottom < faceRect.bottom)
                                {
                                    mergedRects.bottom = faceRect.bottom;
                                }
                            }
                        }
                    }
                    if (detectedRects.length > 1)
                    {
                        if (faceListener != null)
                        {
                            faceListener.onFacesMerged(mergedRects);
                        }
                    }
                }
                else if (rawRects != null && mappedRawRects != null)
                {
                    // Raw rectangles come last; here c, the mapped array length, serves both as
                    // the reported count and for the single-face test.
                    try
                    {
                        Rect mergedRects = new Rect();
                        for (int i = 0, c = mappedRawRects.length; i < c; i++)
                        {
                            if (mappedRawRects == null)
                            {
                                return;
                            }
                            FaceRect curFace = mappedRawRects[i];
                            if (curFace == null)
                            {
                                return;
                            }
                            final Rect faceRect = curFace.rect;

                            if (faceListener != null)
                            {
                                // Any exception in this block is swallowed by the catch below, so
                                // the run still reaches the repost at the end.
                                faceListener.onFaceAt(faceRect, c, i);
                            }
                            if (c == 1)
                            {
                                if (faceListener != null)
                                {
                                    faceListener.onSingleFace(faceRect);
                                }
                            }
                            else
                            {
                                if (i == 0)
                                {
                                    mergedRects.left = faceRect.left;
                                    mergedRects.top = faceRect.top;
                                    mergedRects.right = faceRect.right;
                                    mergedRects.bottom = faceRect.bottom;
                                }
                                else
                                {
                                    if (mergedRects.left > faceRect.left)
                                    {
                                        mergedRects.left = faceRect.left;
                                    }
                                    if (mergedRects.top > faceRect.top)
                                    {
                                        mergedRects.top = faceRect.top;
                                    }
                                    if (mergedRects.right < faceRect.right)
                                    {
                                        mergedRects.right = faceRect.right;
                                    }
                                    if (mergedRects.bottom < faceRect.bottom)
                                    {
                                        mergedRects.bottom = faceRect.bottom;
                                    }
                                }
                            }
                        }
                        // Uses the mapped raw array length, matching c from the loop, to decide
                        // whether a merged box is reported.
                        if (mappedRawRects.length > 1)
                        {
                            if (faceListener != null)
                            {
                                faceListener.onFacesMerged(mergedRects);
                            }
                        }
                    } catch (Exception ignore)
                    {

                    }
                }
                else
                {
                    // Reached when no source has both its detected and mapped arrays, for example
                    // after an empty detection has cleared them or before the first draw.
                    if (faceListener != null)
                    {
                        faceListener.onFacesCleared();
                    }
                }

                if (running)
                {
                    // Reposts with the current faceDetectIntervalMs, so a new interval applies
                    // after the wait already scheduled.
                    handler.postDelayed(this, faceDetectIntervalMs);
                }
            }
        };
        initialized = false;
    }

    //Check Camera2Capable

    private int getCameraCount() {
        // Counts cameras through the camera2 CameraManager from the application context; returns
        // -1 if the id list cannot be read.
        CameraManager manager = (CameraManager) CameraConfigLoader.getAppContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            return manager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Nothing in this class calls this static helper; it applies the same level test as
     * isCameraCamera2Capable to characteristics supplied by the caller.
     */
    private static boolean logHardwareLevel(CameraCharacteristics characteristics, int index) {
        int INFO_SUPPORTED_HARDWARE_LEVEL = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        boolean full;
        switch (INFO_SUPPORTED_HARDWARE_LEVEL) {
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                full = true;
                DebugLog.log(DebugLog.getTag(), "Camera has FULL Camera2 support");
                break;
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                full = false;
                DebugLog.log(DebugLog.getTag(), "Camera has LEGACY Camera2 support");
                break;
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                full = false;
                DebugLog.log(DebugLog.getTag(), "Camera has LIMITED Camera2 support");
                break;
            default:
                full = true;
                DebugLog.log(DebugLog.getTag(), "Camera has unknown Camera2 support: " + INFO_SUPPORTED_HARDWARE_LEVEL);
                break;
        }
        // full only decides the LEGACY case, which returns false; any other non-negative level
        // returns true, so LIMITED passes even though full is false for it.
        return (INFO_SUPPORTED_HARDWARE_LEVEL == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) ? full : INFO_SUPPORTED_HARDWARE_LEVEL >= 0;
    }

    /**
     * Looks up the camera id at position index in the CameraManager list and tests its supported
     * hardware level.
     */
    private boolean isCameraCamera2Capable(int index) {

        boolean full;
        int INFO_SUPPORTED_HARDWARE_LEVEL;
        CameraManager manager = (CameraManager)CameraConfigLoader.getAppContext().getSystemService(Context.CAMERA_SERVICE);

        try {
            String cameraId = manager.getCameraIdList()[index];
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            // Unboxes the Integer characteristic, so a missing value throws, and the catch below
            // turns that into false.
            INFO_SUPPORTED_HARDWARE_LEVEL = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

            switch (INFO_SUPPORTED_HARDWARE_LEVEL)
            {
                case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                    full = true;
                    DebugLog.log(DebugLog.getTag(), "Camera has FULL Camera2 support");
                    break;
                case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                    full = false;
                    DebugLog.log(DebugLog.getTag(), "Camera has LEGACY Camera2 support");
                    break;
                case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                    full = false;
                    DebugLog.log(DebugLog.getTag(), "Camera has LIMITED Camera2 support");
                    break;
                default:
                    full = true;
                    DebugLog.log(DebugLog.getTag(), "Camera has unknown Camera2 support: " + INFO_SUPPORTED_HARDWARE_LEVEL);
                    break;
            }

        } catch (Throwable ex) {
            // Any failure, including an index past the id list, is logged and counts as not
            // capable.
            com.dradalia.camerafi.DebugLog.log(com.dradalia.camerafi.DebugLog.getMethodName(),"exception trying to get camera characteristics");
            ex.printStackTrace();
            return false;
        }
        return (INFO_SUPPORTED_HARDWARE_LEVEL == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) ? full : INFO_SUPPORTED_HARDWARE_LEVEL >= 0;

    }

    /**
     * Returns true only on API 21 or higher when the camera count is readable and every listed
     * camera passes isCameraCamera2Capable.
     */
    public boolean areAllCamerasCamera2Capable()
    {
        boolean isCamera2Capable = false;
        if (Build.VERSION.SDK_INT >= 21)
        {
            // A count of -1 after an access failure gives false; a count of 0 gives true, since
            // the loop then never runs.
            isCamera2Capable = getCameraCount() >= 0;
            // getCameraCount is called again on every iteration, so each pass queries the camera
            // service.
            for (int i = 0; i < getCameraCount() && isCamera2Capable; i++)
            {
                if (!isCameraCamera2Capable(i))
                {
                    isCamera2Capable = false;
                }
            }
        }
        return isCamera2Capable;
    }

    /**
     * Camera-specific operations that concrete subclasses supply.
     */
    public abstract int getPreviewFormat();
    public abstract void startPreview();
    public abstract void stopPreview();
    public abstract void releaseCamera();
    public abstract boolean isCameraOpen();

    /**
     * Determine if the camera supports face detection
     *
     * @return true if the camera supports face detection
     */
    public boolean supportsFaceDetection()
    {
        // Base default; returns false unless overridden.
        return false;
    }

    public boolean supportsFlash()
    {
        return false;
    }

    /**
     * Base default of 0 until a subclass supplies a real value.
     */
    public float getFocalLength()
    {
        return 0.f;
    }

    /**
     * Set the zoom level for the camera.
     */

    public abstract void setZoom(float zoom);
    public abstract  void  focusAtPoint(float x, float y, int bx, int length, SettingsState state);

    public abstract  void  setPreviewSize(int width, int height);
    public abstract  void  setCameraFlip(boolean isFlipped, int displayRotation);
    public abstract  boolean isFocusLocked();

    public int getPreviewWidth()
    {
        return previewWidth;
    }

    public int getPreviewHeight()
    {
        return previewHeight;
    }

    public int getCameraId()
    {
        return cameraId;
    }

    public int getSensorOrientation()
    {
        return sensorOrientation;
    }

    public int getZoomLevel()
    {
        return zoomLevel;
    }

    public int getDisplayRotation()
    {
        return displayRotation;
    }

    /**
     * True until the stopped flag is set.
     */
    public boolean isActive()
    {
        return !stopped;
    }

    public boolean isRecording()
    {
        return recording;
    }

    /**
     * Set whether rectangles should be drawn on the overlay view
     */

    public void setDrawRects(boolean drawRects)
    {
        // Takes effect on the next onDraw; false hides the rectangles but keeps reports going to
        // the listener.
        this.drawRects = drawRects;
    }


    public abstract  void  setFlashMode(String mode);

    public abstract  int  getCameraInfoInt(int which);

    public abstract  void  setFocusMode(int mode);

    public abstract void setPictureFormat(final int which);

    public abstract  boolean isCameraFacingSupported(int which);

    public abstract  boolean  isZoomSupported();

    public abstract  int  getMaxZoom();

    public abstract  String  getFlashMode();

    /**
     * Set a listener for the face detection callbacks.
     */

    public void setFaceListener(FaceCallback faceListener)
    {
        // Read afresh on every faceTask run, so a new listener or null applies from the next run.
        this.faceListener = faceListener;
    }

    /**
     * Set a listener for frame data callbacks.
     *
     * @param dataCallback the listener to use
     */

    public void setDataCallback(FrameCallback dataCallback)
    {
        this.dataCallback = dataCallback;
    }

    /**
     * Get the FaceOverlayView currently being used to draw preview rectangles
     *
     * @return the FaceOverlayView currently being used to draw preview rectangles
     */
    public FaceOverlayView getFaceView()
    {
        return faceView;
    }

    /**
     * Set the visibility of the FaceOverlayView used to draw preview rectangles
     *
     * @param visibility one of View.VISIBLE, View.INVISIBLE or View.GONE
     */

    public void setFaceViewVisibility(int visibility)
    {
        // No-op while there is no overlay view.
        if (faceView != null)
        {
            faceView.setVisibility(visibility);
        }
    }

    /**
     * Set whether the face overlay view is flipped horizontally
     */

    public void setFaceViewFlipX(boolean flipX)
    {
        if (faceView != null)
        {
            // Stored on the view and used by onDraw on its next invalidation, both to mirror the
            // canvas and, XORed with flipped, to mirror the mapped rectangles.
            faceView.setFlipHorizontal(flipX);
        }
    }

    /**
     * Set whether the face overlay view is flipped vertically
     */
    public void setFaceViewFlipY(boolean flipY)
    {
        if (faceView != null)
        {
            // Stored on the view; used only for the canvas mirror in the next onDraw.
            faceView.setFlipVertical(flipY);
        }
    }

    /**
     * Set the rotation of the face overlay view.
     */

    public void setFaceViewRotation(float rotation)
    {
        if (faceView != null)
        {
            // Degrees passed to Canvas.rotate in onDraw; the value also decides which axis the
            // flips act on.
            faceView.setFaceRotation(rotation);
        }
    }

    /**
     * Set the raw, unmapped rectangles to display on the preview overlay view
     */

    public void setRawRects(Rect[] rects)
    {
        // Takes a non-empty array and copies each Rect into a new FaceRect, so later changes to
        // the caller's Rects do not reach the overlay; mapped copies appear only on the next draw.
        if (rects.length > 0)
        {
            rawRects = new FaceRect[rects.length];
            for (int i = 0; i < rects.length; i++)
            {
                rawRects[i] = new FaceRect(0, new Rect(rects[i].left, rects[i].top, rects[i].right, rects[i].bottom));
            }
        }
        else
        {
            // An empty array clears both raw arrays, so faceTask reports cleared unless another
            // source has data.
            rawRects = null;
            mappedRawRects = null;
        }
    }

    /**
     * Maps a face rectangle from the -1000..1000 camera coordinate space to overlay view pixels
     */
    private Rect mapFaceRect(Rect rect, boolean flipped)
    {
        // Returns an empty Rect when there is no overlay view or no input rectangle.
        Rect mappedRect = new Rect();

        // Cancel if input is invalid
        if (faceView != null && rect != null)
        {
            // Shifts the -1000..1000 range to 0..2000 before scaling.
            mappedRect.left = rect.left + 1000;
            mappedRect.top = rect.top + 1000;
            mappedRect.right = rect.right + 1000;
            mappedRect.bottom = rect.bottom + 1000;

            // Compound assignment casts back to int, so each edge is truncated; for example, on a
            // 1080x1920 view, (-500,-250,500,250) shifts to (500,750,1500,1250) and becomes
            // (270,720,810,1200).
            float scaleX = (float) faceView.getWidth() / 2000f;
            mappedRect.left *= scaleX;
            mappedRect.right *= scaleX;
            float scaleY = (float) faceView.getHeight() / 2000f;
            mappedRect.top *= scaleY;
            mappedRect.bottom *= scaleY;

            // Mirror the rectangle around the view's vertical center line
            if (flipped)
            {
                // Both branches produce the mirror image about the centre: in a 1080 px view,
                // [100,300] becomes [780,980] in the first branch and [700,900] becomes [180,380]
                // in the second.
                int tmpWidth = faceView.getWidth();
                int faceWidth = mappedRect.right - mappedRect.left;
                if(mappedRect.left <tmpWidth / 2)
                {
                    mappedRect.left = (tmpWidth / 2) + ((tmpWidth / 2) - (mappedRect.right));
                    mappedRect.right = mappedRect.left + faceWidth;
                }
                else
                {
                    mappedRect.right = (tmpWidth / 2) - ((mappedRect.left) - (tmpWidth / 2));
                    mappedRect.left = mappedRect.right - faceWidth;
                }
            }
            // Logs each mapped face on every draw, along with the active format size.
            DebugLog.log(DebugLog.getTag(),"after face view coordinates = " + mappedRect.left + ", " + mappedRect.top + ", " + mappedRect.right + ", " + mappedRect.bottom);
            DebugLog.log(DebugLog.getTag(),"getActiveFormat().width: " + getActiveFormat().width + " getActiveFormat().height: " + getActiveFormat().height);
            DebugLog.log(DebugLog.getTag(),"================================================================================================================");
        }
        return mappedRect;
    }

    /**
     * Maps a raw preview rectangle to overlay view pixels
     */
    private Rect mapPreviewRect(Rect rect, boolean flipped)
    {
        // Also needs an active format; without one the result is an empty Rect.
        Rect mappedRect = new Rect();

        // Cancel if input is invalid
        if (faceView != null && rect != null && getActiveFormat() != null)
        {
            // x - x/2 with integer division keeps the rounded-up half of each horizontal edge; for
            // example, 401 becomes 201. Vertical edges are kept whole.
            mappedRect.left = rect.left - (rect.left / 2);
            mappedRect.right = rect.right - (rect.right / 2);
            mappedRect.top = rect.top;
            mappedRect.bottom = rect.bottom;

            float scaleX = (float) faceView.getWidth() / 2000f;
            // Horizontal scale is view width / 2000 times 3840 / active format width; for example,
            // with a 1080 px view and a 1920 px format, the factor is 1.08 and 200 becomes 216.
            mappedRect.left = (int) (mappedRect.left * scaleX * (3840f / getActiveFormat().width));
            mappedRect.right = (int) (mappedRect.right * scaleX * (3840f / getActiveFormat().width));
            float scaleY = (float) faceView.getHeight() / 2000f;
            // Vertical edges use view height / 2000 times 2160 / active format height, truncated
            // to int.
            mappedRect.top = (int) (mappedRect.top * scaleY * (2160f / getActiveFormat().height));
            mappedRect.bottom = (int) (mappedRect.bottom * scaleY * (2160f / getActiveFormat().height));

            // Shift and shrink the rectangle by sevenths of its size
            mappedRect.left += (mappedRect.right - mappedRect.left) / 7;
            // Each line reads the width or height as the line before left it, so order matters;
            // for example, left 140 and right 840 give left 240 (700/7), then right 925 (600/7 =
            // 85). The top and bottom lines below move the box up the same way.
            mappedRect.right += (mappedRect.right - mappedRect.left) / 7;
            mappedRect.top -= (mappedRect.bottom - mappedRect.top) / 7;
            mappedRect.bottom -= (mappedRect.bottom - mappedRect.top) / 7;

            // This second pass trims each side inward by a seventh of the current size; continuing
            // the example, width 685 moves left to 337, then width 588 moves right to 841.
            mappedRect.left += (mappedRect.right - mappedRect.left) / 7;
            mappedRect.right -= (mappedRect.right - mappedRect.left) / 7;
            mappedRect.top += (mappedRect.bottom - mappedRect.top) / 7;
            mappedRect.bottom -= (mappedRect.bottom - mappedRect.top) / 7;

            // Mirror the rectangle around the view's vertical center line
            if (flipped)
            {
                // Same mirroring about the view's vertical centre as in mapFaceRect.
                int tmpWidth = faceView.getWidth();
                int faceWidth = mappedRect.right - mappedRect.left;
                if(mappedRect.left <tmpWidth / 2)
                {
                    mappedRect.left = (tmpWidth / 2) + ((tmpWidth / 2) - (mappedRect.right));
                    mappedRect.right = mappedRect.left + faceWidth;
                }
                else
                {
                    mappedRect.right = (tmpWidth / 2) - ((mappedRect.left) - (tmpWidth / 2));
                    mappedRect.left = mappedRect.right - faceWidth;
                }
            }
            DebugLog.log(DebugLog.getTag(),"after face view coordinates = " + mappedRect.left + ", " + mappedRect.top + ", " + mappedRect.right + ", " + mappedRect.bottom);
            DebugLog.log(DebugLog.getTag(),"getActiveFormat().width: " + getActiveFormat().width + " getActiveFormat().height: " + getActiveFormat().height);
            DebugLog.log(DebugLog.getTag(),"================================================================================================================");
        }
        return mappedRect;
    }

    /**
     * Return the time in ms between new face scans
     */
    public long getFaceDetectIntervalMs()
    {
        return faceDetectIntervalMs;
    }

    /**
     * Set the interval between new face detection events in ms.
     *
     * @param ms the interval between face scans
     */
    public void setFaceDetectIntervalMs(long ms)
    {
        // No range check is made; 0 makes faceTask repost with no delay.
        faceDetectIntervalMs = ms;
    }

    /**
     * Default of 33 ms, about 30 redraws per second; it is initialized before the constructor body
     * runs.
     */
    private long frameIntervalMs = 33L;
    /**
     * Return the time in ms between new frames being drawn to the screen.
     *
     * @return the interval between frame updates in ms
     */
    public long getFrameIntervalMs()
    {
        return frameIntervalMs;
    }

    /**
     * Set the interval between frame refreshes in ms.
     *
     * @param ms the interval between frames
     */
    public void setFrameIntervalMs(long ms)
    {
        // Read by invalidateTask when it reposts itself, so the change applies after the current
        // wait.
        frameIntervalMs = ms;
    }

    /**
     * Returns true if the camera has initialized
     *
     * @return true if the camera has initialized
     */
    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Overlay view that draws the detected face rectangles over the preview.
     */
    final class FaceOverlayView
            extends View
            implements Camera.FaceDetectionListener, FaceRectListener
    {
        /**
         * Flip and rotation settings that onDraw reads on each redraw to transform the canvas.
         */
        boolean flipHorizontal;
        boolean flipVertical;
        float   faceRotation;

        public FaceOverlayView(Context context)
        {
            super(context);
            // Paints are built once here so onDraw allocates none.
            initPaints();
        }

        /**
         * Yellow outlines detected faces; white outlines raw rectangles.
         */
        private Paint yellowPaint;
        private Paint whitePaint;

        private void initPaints()
        {
            yellowPaint = new Paint();
            yellowPaint.setStyle(Paint.Style.STROKE);
            yellowPaint.setColor(Color.rgb(255, 235, 59));
            yellowPaint.setStrokeWidth(3f);
            yellowPaint.setAntiAlias(true);
            whitePaint = new Paint();
            whitePaint.setStyle(Paint.Style.STROKE);
            whitePaint.setColor(Color.rgb(255, 255, 255));
            whitePaint.setStrokeWidth(3f);
            whitePaint.setAntiAlias(true);
        }

        /**
         * Legacy face detection callback; keeps a reference to the array it is given, and on an
         * empty array also drops the mapped faces, so faceTask stops reporting them.
         */
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera)
        {
            if (faces.length > 0)
            {
                detectedFaces = faces;
            }
            else
            {
                detectedFaces = null;
                mappedFaces = null;
            }
        }

        /**
         * Copies the array itself (the FaceRect elements are shared); an empty array clears both
         * the detected and mapped FaceRect arrays.
         */
        @Override
        public void onFaceRectsChanged(FaceRect[] faces)
        {
            if (faces.length > 0)
            {
                detectedRects = new FaceRect[faces.length];
                System.arraycopy(faces, 0, detectedRects, 0, faces.length);
            }
            else
            {
                detectedRects = null;
                mappedRects = null;
            }
        }

        /**
         * Mirrors the canvas about its centre, rotates it, then maps, draws and stores the
         * rectangles of the first non-null source, in the same priority faceTask uses.
         */
        @Override
        protected void onDraw(Canvas c)
        {
            // setScale replaces the matrix contents, so in the flip cases the canvas matrix
            // becomes only the mirror about the centre.
            Matrix m = c.getMatrix();
            boolean flipPreviewX = flipHorizontal;
            // The rectangles are mirrored only when exactly one of flipHorizontal and flipped is
            // true.
            flipPreviewX = flipPreviewX ^ flipped;
            if ((flipHorizontal == true) && (flipVertical == false))
            {
                // Only exact values of 0, 180 and -180 keep the axes; at any other rotation a
                // horizontal flip scales y and a vertical flip scales x.
                if (faceRotation == 0f || faceRotation == 180f || faceRotation == -180f)
                {
                    m.setScale(-1, 1, c.getWidth() / 2, c.getHeight() / 2);
                }
                else
                {
                    m.setScale(1, -1, c.getWidth() / 2, c.getHeight() / 2);
                }
                c.setMatrix(m);

            }
            else if ((flipHorizontal == false) && (flipVertical == true))
            {
                if (faceRotation == 0f || faceRotation == 180f || faceRotation == -180f)
                {
                    m.setScale(1, -1, c.getWidth() / 2, c.getHeight() / 2);
                }
                else
                {
                    m.setScale(-1, 1, c.getWidth() / 2, c.getHeight() / 2);
                }
                c.setMatrix(m);
            }
            else if ((flipHorizontal == true) && (flipVertical == true))
            {
                // Flipping both axes is the same at every rotation, so no angle check is needed
                // here.
                m.setScale(-1, -1, c.getWidth() / 2, c.getHeight() / 2);
                c.setMatrix(m);
            }
            // The rotation is applied after the mirror, about the canvas centre.
            c.rotate(faceRotation, c.getWidth() / 2, c.getHeight() / 2);
            super.onDraw(c);
            try
            {
                if (detectedFaces != null)
                {
                    // A new mapped array replaces the previous one on every draw, and faceTask
                    // reads whichever array is current.
                    mappedFaces = new Camera.Face[detectedFaces.length];
                    for (int i = 0, c1 = detectedFaces.length; i < c1; i++)
                    {
                        if (detectedFaces != null && mappedFaces != null)
                        {
                            Camera.Face curFace = detectedFaces[i];
                            if (curFace != null)
                            {
                                Rect mappedRect = mapFaceRect(curFace.rect, flipPreviewX);
                                if (drawRects)
                                {
                                    c.drawRect(mappedRect, yellowPaint);
                                }
                                if (mappedFaces != null)
                                {
                                    // Only the rect of the new Face is set; its other fields keep
                                    // their defaults.
                                    mappedFaces[i] = new Camera.Face();
                                    mappedFaces[i].rect = mappedRect;
                                }
                            }
                        }
                    }
                }
                else if (detectedRects != null)
                {
                    // Each mapped FaceRect gets its own Rect copy, with 0 as the first constructor
                    // argument.
                    mappedRects = new FaceRect[detectedRects.length];
                    for (int i = 0, c1 = detectedRects.length; i < c1; i++)
                    {
                        if (detectedRects != null && mappedRects != null)
                        {
                            FaceRect curFace = detectedRects[i];
                            if (curFace != null)
                            {
                                Rect mappedRect = mapFaceRect(curFace.rect, flipPreviewX);
                                if (drawRects)
                                {
                                    c.drawRect(mappedRect, yellowPaint);
                                }
                                if (mappedRects != null)
                                {
                                    mappedRects[i] = new FaceRect(0, new Rect(mappedRect.left,
                                            mappedRect.top,
                                            mappedRect.right,
                                            mappedRect.bottom));
                                }
                            }
                        }
                    }
                }
                else if (rawRects != null)
                {
                    // Raw rectangles go through mapPreviewRect rather than mapFaceRect and are
                    // drawn in white.
                    mappedRawRects = new FaceRect[rawRects.length];
                    for (int i = 0, c1 = rawRects.length; i < c1; i++)
                    {
                        if (rawRects != null && mappedRawRects != null)
                        {
                            FaceRect curRect = rawRects[i];
                            if (curRect != null)
                            {
                                Rect mappedRect = mapPreviewRect(curRect.rect, flipPreviewX);
                                if (drawRects)
                                {
                                    c.drawRect(mappedRect, whitePaint);
                                }
                                if (mappedRawRects != null)
                                {
                                    mappedRawRects[i] = new FaceRect(0, new Rect(mappedRect.left,
                                            mappedRect.top,
                                            mappedRect.right,
                                            mappedRect.bottom));
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex)
            {
                // An exception leaves the draw, and the mapped array, partly done; it is logged
                // and not rethrown.
                DebugLog.logError(DebugLog.stackTraceOf(ex));
            }
        }

        public boolean isFlipHorizontal()
        {
            return flipHorizontal;
        }

        public void setFlipHorizontal(boolean flipHorizontal)
        {
            this.flipHorizontal = flipHorizontal;
        }

        public boolean isFlipVertical()
        {
            return flipVertical;
        }

        public void setFlipVertical(boolean flipVertical)
        {
            this.flipVertical = flipVertical;
        }

        public float getFaceRotation()
        {
            return faceRotation;
        }

        /**
         * For example, 360 counts as rotated here, so flips would scale the swapped axis.
         */
        public void setFaceRotation(float faceRotation)
        {
            this.faceRotation = faceRotation;
        }
    }
}
