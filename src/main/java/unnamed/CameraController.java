/*
 * Runs a USB camera inside an Android activity. start2 creates the SDK config and starts a USB
 * device manager. The manager's listener opens each connected device on a background thread and
 * closes it on disconnect or detach. Bitmap frames reach videoFrameListener, which paints the
 * ImageView, counts fps and hands one frame to any thread blocked in waitForFrame; byte[] frames
 * reach frameListener, which feeds the VideoRecorder while a recording runs. Still captures poll
 * for a frame that is not all zero pixels, then saveImage transforms, watermarks and writes a JPEG
 * and reports to the static OutputCallback. The camera, streams, manager, callback and view
 * transform are static and shared by every instance until stop() or closeDevice clears them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.media.MediaCodec;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.DebugLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Owns one camera session, an optional secondary device source with its stream, the recorder and
 * the preview views. The static bridge methods at the end let the controller's tasks reach its
 * private members.
 */
public class CameraController {
    public static final String TAG = "CameraFi2";
    /**
     * Static so that the static alertHandler and loadWatermark can use it. start2 sets it and
     * casts it to Activity, so a context that is not an Activity fails there.
     */
    static Context context;
    Activity activity;
    ImageView imageView;
    private TextView fpsView;
    /**
     * Read by isRecording and by the recorder error handler; closeDevice and the error handler
     * clear it.
     */
    private boolean recording;
    VideoRecorder.Listener recordCallback;
    /**
     * True from startRecording until stopRecording, a recorder error or a failed setup.
     * frameListener writes frames only while it is set.
     */
    private boolean recordStarted;
    VideoRecorder recorder;
    public static UsbDeviceManager usbManager;
    private String imageDirectory;
    private String videoDirectory;
    public static UsbCameraSession camera;
    public static UsbEvent cameraStream;
    public static UsbDeviceSource secondaryDevice;
    public static UsbEvent secondaryStream;
    /**
     * Keeps reconnect from queuing a second reconnect message. The open thread clears it as soon
     * as it starts, and setReconnecting can also change it.
     */
    boolean reconnecting = false;
    /**
     * The last device and info reported by onConnect, kept so that reconnectHandler can reopen the
     * same device after closing everything.
     */
    private UsbDevice pendingDevice = null;
    private UsbDeviceManager.DeviceInfo pendingControlBlock = null;
    Object frameLock = new Object();
    boolean paused = false;
    final NodeEventListener eventListener;
    final UsbEvent.Listener videoFrameListener;
    /**
     * Handshake flag for waitForFrame. The waiter sets it, and the frame listener clears it when
     * it stores lastFrame. Both sides read and write it only while holding frameWaitLock.
     */
    boolean waitingFrame;
    final Object frameWaitLock = new Object();
    Bitmap lastFrame;
    final UsbEvent.Listener frameListener;
    private final UsbDeviceManager.Listener usbListener;
    private final VideoRecorder.Listener recordListener;
    CameraSdk config;
    /**
     * Start of the current fps window in milliseconds, where 0 means no window yet, and the number
     * of frames counted in it.
     */
    private long lastFpsTime = 0, frameCount = 0;
    /**
     * Static view transform set by setRotation and setScale. When transformEnabled is true,
     * saveImage applies the same scale and rotation to the saved pixels.
     */
    static float rotation;
    static float scaleX = 1, scaleY = 1;
    boolean mainImageHidden = false;
    boolean transformEnabled = true;
    boolean mediaScanEnabled = true;
    /**
     * Static receiver of status, save results and captured frames, shared by all instances. Most
     * paths check it for null before use.
     */
    public static OutputCallback callback;
    public static CameraController instance;
    /**
     * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that constructs the controller. Its message closes every device and reopens pendingDevice.
     */
    @SuppressLint("HandlerLeak")
    Handler reconnectHandler;

    /**
     * Builds every listener once. The listeners read controller fields only when events fire, so
     * context, config and imageView must be set by start2 before devices start reporting.
     */
    public CameraController() {
        final CameraController self = this;
        eventListener = new NodeEventListener() {
            @Override
            public void onEvent(BaseEncoder encoder, int event, Object... args) {
                DebugLog.enter(DebugLog.getMethodName());
                DebugLog.log(DebugLog.getMethodName(), "node:%s eventId:%d, args:%s", encoder, event, args);

                // Only events from the camera session are acted on; events from other nodes are
                // just logged.
                if (encoder instanceof UsbCameraSession) {
                    // Event 1 forwards status 2. Events 2 and 3 carry a Bitmap in args[0] to save,
                    // reported with result code 0 for event 2 and 1 for event 3. Event 9 shows a
                    // reconnect-the-device dialog.
                    switch (event) {
                        case 1: {
                            callback.onStatus(2);
                            break;
                        }
                        case 2:
                        case 3: {
                            int status = event == 2 ? 0 : 1;

                            // saveImage catches its own write errors. This catch covers the cast
                            // of args[0] and anything else that escapes, so the caller still gets
                            // one onSaveResult with the same code.
                            try {
                                Bitmap bmp = (Bitmap) args[0];
                                self.saveImage(bmp, null, null, status);
                            } catch (Exception ex) {
                                Log.e(TAG, Log.getStackTraceString(ex));
                                if (callback != null) {
                                    callback.onSaveResult(status, Log.getStackTraceString(ex));
                                }
                            }
                            break;
                        }
                        case 9: {
                            self.showErrorDialog(context, "USB Camera connection is unstable.\nplease unplug & plug your USB Device.", false);
                            self.recording = true;
                            break;
                        }
                    }

                }
                DebugLog.exit(DebugLog.getMethodName());
            }
        };
        videoFrameListener = new UsbEvent.Listener() {
            @Override
            public void onFrame(Object frame, int frameType, CaptureParams params, Object obj) {
                // Painting stops while the main image is hidden, but frames still serve captures
                // and the fps count.
                if(imageView != null && !mainImageHidden) {
                    imageView.setImageBitmap((Bitmap)frame);
                }

                // Uses the same lock as waitForFrame. A waiter therefore either sees waitingFrame
                // cleared with lastFrame set, or times out. Only the first frame after a request
                // is stored.
                synchronized (frameWaitLock) {
                    if (waitingFrame) {
                        waitingFrame = false;
                        lastFrame = (Bitmap) frame;
                        frameWaitLock.notifyAll();

                        if (callback != null) {
                            // onGetFrame runs on the main thread. A delay of 0 only queues it
                            // behind pending main-thread work.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onGetFrame(lastFrame);
                                }
                            }, 0);
                        }
                    }
                }
                // Every frame is counted for fps, whether it is shown or not.
                updateFps();
            }
        };

        frameListener = new UsbEvent.Listener() {
            @Override
            public void onFrame(Object frame, int frameType, CaptureParams params, Object obj) {
                // Forwards only byte[] frames, with their frame type and capture timestamp, and
                // only while recordStarted is set and a recorder exists.
                if (recordStarted && recorder != null) {
                    if(frame instanceof byte[]) {
                        recorder.writeFrame((byte[])frame, frameType, params.getTimestamp());
                    }
                }
            }
        };

        usbListener = new UsbDeviceManager.Listener() {
            @Override
            public void onAttach(UsbDevice device) {
                DebugLog.enter(DebugLog.getMethodName());
                try {
                    // Exceptions from opening are logged so the listener keeps serving later
                    // devices.
                    usbManager.openDevice(device);
                } catch(Exception ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
                DebugLog.exit(DebugLog.getMethodName());

            }

            @Override
            public void onConnect(UsbDevice device, UsbDeviceManager.DeviceInfo ctrlBlock, boolean firstConnected) {
                DebugLog.enter(DebugLog.getMethodName());
                // Stored before the open starts so that reconnect can reopen this device and info
                // later.
                pendingDevice = device;
                pendingControlBlock = ctrlBlock;
                openDeviceAsync(device, ctrlBlock);
                DebugLog.exit(DebugLog.getMethodName());
            }

            @Override
            public void onDisconnect(UsbDevice device, UsbDeviceManager.DeviceInfo deviceInfo) {
                DebugLog.enter(DebugLog.getMethodName());
                // Closes only the camera or secondary source whose UsbDevice is this one. It
                // passes true for canDestroy, while stop and reconnect pass false.
                closeDevice(device, true);
                DebugLog.exit(DebugLog.getMethodName());

            }

            @Override
            public void onDetach(UsbDevice device) {
                DebugLog.enter(DebugLog.getMethodName());
                closeDevice(device, true);
                // An open unsupported-device dialog is dismissed once the device is gone.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                DebugLog.exit(DebugLog.getMethodName());
            }

            @Override
            public void onReset() {
                DebugLog.enter(DebugLog.getMethodName());
                DebugLog.exit(DebugLog.getMethodName());
            }

            @Override
            public void onDeviceChanged(UsbDevice device) {
                DebugLog.enter(DebugLog.getMethodName());
                // A changed device is reported through sendDeviceError with code 0, which shows
                // the unsupported-device alert.
                sendDeviceError(device, 0);
                DebugLog.exit(DebugLog.getMethodName());
            }
        };

        recordListener = new VideoRecorder.Listener() {
            @Override
            public void onVideoFrameEncoded(MediaCodec.BufferInfo bufferInfo) {
                // The recorder callbacks are relayed to the optional recordCallback after the
                // controller updates its own state.
                if (recordCallback != null) recordCallback.onVideoFrameEncoded(bufferInfo);
            }

            @Override
            public void onAudioFrameEncoded(MediaCodec.BufferInfo bufferInfo) {
                if (recordCallback != null) recordCallback.onAudioFrameEncoded(bufferInfo);
            }

            @Override
            public void onRecordingStarted() {
                // Also set here, not only in startRecording. The preview is made invisible for the
                // length of the recording.
                recordStarted = true;
                if(imageView != null){
                    imageView.setVisibility(View.INVISIBLE);
                }
                if (recordCallback != null) recordCallback.onRecordingStarted();
            }

            @Override
            public void onRecordingStopped() {
                if(imageView != null){
                    imageView.setVisibility(View.VISIBLE);
                }
                if (recordCallback != null) recordCallback.onRecordingStopped();
            }

            @Override
            public void onError(String error) {
                // Cleared first so that frameListener stops writing to the failed recorder
                // immediately.
                recordStarted = false;
                if (camera != null) {
                    // The codec dialog appears 3000 ms later on the main thread, and the error is
                    // forwarded, only while the recording flag is set. In either case
                    // onRecordingStopped then restores the preview and notifies recordCallback.
                    if (recording) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialog(context, "Media Codec is unstable.\nOpen 'Setting' and change to another Video Codec.", false);
                            }
                        }, 3000);

                        if (recordCallback != null) recordCallback.onError(error);
                    }
                    onRecordingStopped();
                    recording = false;
                }
            }
        };

        reconnectHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DebugLog.enter(DebugLog.getMethodName());
                // Closes every device without destroying it, then reopens the stored pair. If no
                // device has connected yet, openDeviceAsync just logs and returns.
                closeDevice(null, false);
                openDeviceAsync(pendingDevice, pendingControlBlock);
                DebugLog.exit(DebugLog.getMethodName());
            }
        };
    }

    /**
     * Must run before anything that uses context, config or usbManager. It returns false after
     * queuing a dialog whose OK button exits the process, when creating the config, checking the
     * license or starting the manager throws. debugMode is passed to config.setEnabled, which also
     * gates the toast in startRecording.
     */
    public boolean start2(Context context, ImageView imageView, String imageDirectory, String videoDirectory, String activationKey, boolean debugMode) {
        this.context = context;
        this.activity = (Activity) this.context;
        this.imageView = imageView;
        this.imageDirectory = imageDirectory;
        this.videoDirectory = videoDirectory;
        instance = this;

        try {
            config = new CameraSdk(context);
            config.setDebugFilter(15);
            DebugLog.enter(DebugLog.getMethodName());
            config.setEnabled(debugMode);
            config.verifyLicense(activationKey);


            // The listener is installed before start() so that device events from the manager
            // reach usbListener.
            usbManager = UsbDeviceManager.create(config);
            usbManager.setListener(usbListener);

            usbManager.start();
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
            showErrorDialog(context, ex.getMessage(), true);
            DebugLog.exit(DebugLog.getMethodName());
            return false;
        }
        DebugLog.exit(DebugLog.getMethodName());
        return true;
    }

    /**
     * Closes all devices first, so their streams stop before the manager is stopped and released.
     * A second call finds usbManager null and skips that block.
     */
    public void stop() {
        DebugLog.enter(DebugLog.getMethodName());
        closeDevice(null, false);
        if (usbManager != null) {
            usbManager.stop();
            usbManager.release();
            usbManager = null;
        }
        DebugLog.exit(DebugLog.getMethodName());
    }

    /**
     * Posts the dialog to the UI thread, so device and recorder threads can call it; the context
     * must be an Activity. When exit is true, OK ends the process with System.exit(0); otherwise
     * OK only dismisses the dialog.
     */
    private void showErrorDialog(Context context, String message, boolean exit) {
        DebugLog.enter(DebugLog.getMethodName());
        final Context ctx = context;
        final boolean canExit = exit;
        final String msg = message;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(ctx)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (canExit) {
                                    System.exit(0);
                                }
                            }
                        })
                        .show();
            }
        });
        DebugLog.exit(DebugLog.getMethodName());
    }

    /**
     * create a file for saving an image or video
     */
    private File createMediaFile(boolean video) {
        DebugLog.enter(DebugLog.getMethodName());
        // For video, the directory is videoDirectory and the extension is .mp4. Otherwise they are
        // imageDirectory and .jpg. Both directories are relative to the public DCIM folder.
        String prefix = video ? videoDirectory : imageDirectory,
                extension = video ? ".mp4" : ".jpg";
        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), prefix);

        // try to make the directory
        Log.d(TAG, "path=" + path.toString());
        // The mkdirs result is not used; the check below decides whether to go on.
        path.mkdirs();

        // Returns null only when the directory is neither writable nor existing. An existing
        // read-only directory still yields a File, and the write fails later in the caller.
        if ( !path.canWrite() && !path.exists() ) {
            DebugLog.exit(DebugLog.getMethodName());
            return null;
        }

        // The timestamp is two-digit year, month, day, an underscore, then 24-hour hour, minute
        // and second. Two saves in the same second get the same name, and the later one overwrites
        // the file.
        SimpleDateFormat df = new SimpleDateFormat("yyMMdd_HHmmss", Locale.KOREA);
        GregorianCalendar cal = new GregorianCalendar();
        File mediaFile;
        // The name is the stored prefix for the media type (1 for video, 0 for image), then the
        // timestamp and the extension.
        mediaFile = new File(path, loadPrefix(video ? 1 : 0) + df.format(cal.getTime()) + extension);
        return mediaFile;
    }

    /**
     * Builds the file under the external storage root at the caller's relative path. It is always
     * named image prefix + filename + .jpg, whatever video is, and it returns null under the same
     * directory rule as createMediaFile.
     */
    private File createStorageFile(boolean video, String path, String filename) {
        DebugLog.enter(DebugLog.getMethodName());
        File dir = new File(Environment.getExternalStorageDirectory(), path);

        Log.d(TAG, "path=" + dir.toString());
        dir.mkdirs();

        if ( !dir.canWrite() && !dir.exists() ) {
            DebugLog.exit(DebugLog.getMethodName());
            return null;
        }
        DebugLog.exit(DebugLog.getMethodName());
        return new File(dir, loadPrefix(0) + filename + ".jpg");
    }

    /**
     * Copies the bundled asset into the cache directory and decodes it on every call. Any failure
     * returns null; applyWatermark's try then fails and the image is saved without a mark.
     */
    static Bitmap loadWatermark() {
        DebugLog.enter(DebugLog.getMethodName());
        Bitmap bitmap = null;

        try {
            String filepath = context.getCacheDir().getAbsolutePath() + "/watermark.png";
            BulkTransfer.copyAsset("/watermark/watermark.png", filepath);
            bitmap = ((BitmapDrawable)BitmapDrawable.createFromPath(filepath)).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.exit(DebugLog.getMethodName());
        return bitmap;
    }

    /**
     * Returns a new ARGB_8888 copy of origin with the watermark scaled to a third of the width and
     * centred on the bottom edge.
     */
    private static Bitmap applyWatermark(Bitmap origin, Bitmap watermark) {
        DebugLog.enter(DebugLog.getMethodName());
        int width = origin.getWidth();
        int height = origin.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        try {
            // The original is drawn first, so if the watermark step throws, the result is still a
            // full unmarked copy.
            canvas.drawBitmap(origin, 0, 0, null);
            // For a 1920x1080 image and a 300x100 mark, the target width is 640 and the height is
            // 100*640/300 = 213 with integer division. It is drawn at x = (1920-640)/2 = 640, y =
            // 1080-213 = 867.
            int targetWatermarkWidth = width/3;
            int targetWatermarkHeight = watermark.getHeight() * targetWatermarkWidth / watermark.getWidth();
            Bitmap targetWatermark = Bitmap.createScaledBitmap(watermark, targetWatermarkWidth, targetWatermarkHeight, true);

            int startX = (width - targetWatermark.getWidth())/2;
            int startY = height - targetWatermark.getHeight();
            Point startXY = new Point(startX, startY);
            canvas.drawBitmap(targetWatermark, startXY.x, startXY.y, null);
        } catch(Exception e) {
            DebugLog.log(DebugLog.getMethodName(), e.toString());
            DebugLog.err(DebugLog.getMethodName(), DebugLog.getStackTraceToString(e));
        }

        DebugLog.exit(DebugLog.getMethodName());
        return result;
    }

    /**
     * When path and filename are both null, the file goes under DCIM; otherwise it goes to the
     * caller's storage path. If callback is set, the method ends with one onSaveResult call
     * carrying vlaue unchanged and errMsg, which is null on success or a stack trace.
     */
    private void saveImage(Bitmap bmp, String path, String filename, int vlaue) {
        DebugLog.enter(DebugLog.getMethodName());
        // create a File object for the output file
        String errMsg = null;
        try {
            // If the chosen creator returns null, the FileOutputStream constructor throws
            // NullPointerException, which the outer Exception catch records.
            File savedFile = path == null && filename == null ? createMediaFile(false) : createStorageFile(false, path, filename);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savedFile));
            try {
                if(transformEnabled) {
                    Matrix matrix = new Matrix();
                    // The scale is applied before the rotation, with filtering on, producing a new
                    // bitmap whose size can differ from the frame.
                    matrix.postScale(scaleX, scaleY);
                    matrix.postRotate(rotation);
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                }

                // watermark
                if(config.getLicenseInfo().isWatermark()) {
                    Bitmap watermark = loadWatermark();
                    bmp = applyWatermark(bmp, watermark);
                }

                // write the captured data into the file
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // Flushed before the stream is closed. The width and height read next are those of
                // the transformed, watermarked bitmap.
                bos.flush();
                final int resultWidth = bmp.getWidth();
                final int resultHeight = bmp.getHeight();
                // Only asks for garbage collection when both the view and the callback exist; it
                // does not change the view.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (imageView != null) {
                            if(callback != null) {
                                System.gc();
                            }
                        }
                    }
                });
            } catch (IOException e) {
                errMsg = Log.getStackTraceString(e);
                Log.e(TAG, errMsg);
            } catch (IllegalStateException e) {
                errMsg = Log.getStackTraceString(e);
                Log.e(TAG, errMsg);
            } catch (Exception ex) {
                errMsg = Log.getStackTraceString(ex);
                Log.e(TAG, errMsg);
            } finally {
                // Always closes the stream, and when scanning is enabled it asks the media scanner
                // to index the path even if writing failed.
                bos.close();

                if (mediaScanEnabled) {
                    MediaScanner.create(context).scanFile(savedFile.getPath());
                }
            }
        } catch (FileNotFoundException e) {
            errMsg = Log.getStackTraceString(e);
            Log.e(TAG, errMsg);
        } catch (IOException e) {
            errMsg = Log.getStackTraceString(e);
            Log.e(TAG, errMsg);
        } catch (Exception ex) {
            errMsg = Log.getStackTraceString(ex);
            Log.e(TAG, errMsg);
        }

        // Reached on every path, so each call reports once whether it succeeded or failed.
        if(callback != null) {
            callback.onSaveResult(vlaue, errMsg);
        }
        DebugLog.exit(DebugLog.getMethodName());
    }

    /**
     * Reports status 2 on the main thread 3000 ms later. callback is checked now, not when the
     * runnable runs.
     */
    private void scheduleReadyCallback() {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(2);
                }
            }, 3000);
        }
    }

    /**
     * Counts frames in a window and shows the rate once the window reaches 3000 ms. The first
     * frame after a reset sees diff equal to the full clock value, so it passes the check at once,
     * shows a near-zero rate and opens a fresh window.
     */
    final void updateFps() {
        // calculate fps
        if(camera != null) {
            long time = System.currentTimeMillis();
            long diff = time - lastFpsTime;
            // A gap of 5000 ms or more also restarts the window from this frame.
            if (lastFpsTime == 0 || diff >= 5000) lastFpsTime = time; // initialize
            frameCount++;
            if (diff >= 3000) {
                // For example, 90 frames over a 3000 ms window give 90 / 3.0 = 30.00 fps.
                float fps = frameCount / (diff / 1000.0f);
                String fpsText = String.format(Locale.KOREA, "%.2f fps", fps);
                if (fpsView != null) fpsView.setText(fpsText);
                lastFpsTime = time;
                frameCount = 0;
            }
            // end fps calc
        } else {
            // clear fps text when camera was stopped
            lastFpsTime = 0;
            frameCount = 0;
            if (fpsView != null) fpsView.setText("0.00 fps");
        }

    }

    /**
     * paused is written under frameLock; closeDevice sets it back to false.
     */
    public void setPaused(boolean paused) {
        DebugLog.enter(DebugLog.getMethodName());
        // pause/resume frame processing
        synchronized (frameLock) {
            this.paused = paused;
        }
        DebugLog.exit(DebugLog.getMethodName());
    }

    public void setRecordCallback(VideoRecorder.Listener callback) {
        DebugLog.enter(DebugLog.getMethodName());
        this.recordCallback = callback;
        DebugLog.exit(DebugLog.getMethodName());
    }

    public void setCallback(OutputCallback callback) {
        DebugLog.enter(DebugLog.getMethodName());
        this.callback = callback;
        DebugLog.exit(DebugLog.getMethodName());
    }


    /**
     * Returns 0 when the recorder was started, -1 if a recording is already active, -2 with no
     * camera, -3 if the recorder throws IOException and -4 if the video file cannot be created.
     */
    public int startRecording() {
        DebugLog.enter(DebugLog.getMethodName());
        int ret = 0;

        if (!recordStarted) {
            if (camera != null) {
                // Set before setup so that a second call during setup returns -1. Each failure
                // path resets it.
                recordStarted = true;
                try {
                    // The recording size comes from the camera's active format.
                    int width = camera.getActiveFormat().width, height = camera.getActiveFormat().height;
                    File videoFile = createMediaFile(true);
                    if (videoFile == null) {
                        ret = -4;
                        // The toast appears only when the config is enabled, that is in debug
                        // mode.
                        if (config.isEnabled())
                            Toast.makeText(context, "Recorder: file creation failure", Toast.LENGTH_SHORT).show();
                        recordStarted = false;
                    } else {
                        recorder = new VideoRecorder(videoFile.toString());
                        recorder.setVideoSize(width, height);
                        // The audio format is set only when a secondary device is open.
                        if (secondaryDevice != null) {
                            recorder.setAudioFormat(44100, 16, 1);
                        }
                        recorder.setListener(recordListener);
                        recorder.start();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    recordStarted = false;
                    ret = -3;
                }
            } else {
                ret = -2;
            }

        } else {
            ret = -1;
        }
        DebugLog.exit(DebugLog.getMethodName());
        return (ret);
    }

    /**
     * Clears the flag before stopping, so frameListener stops writing before recorder.stop runs.
     * It does nothing when no recording is active.
     */
    public void stopRecording() {
        DebugLog.enter(DebugLog.getMethodName());
        if (recordStarted) {
            recordStarted = false;
            if (recorder != null)
                recorder.stop();
        }
        DebugLog.exit(DebugLog.getMethodName());
    }

    /**
     * Synchronized, so device-listener, reconnect and stop calls on this instance close devices
     * one at a time. A null device closes both the camera and the secondary source; otherwise only
     * the source whose UsbDevice is the same object is closed.
     */
    private synchronized void closeDevice(UsbDevice device, boolean canDestroy) {
        DebugLog.enter(DebugLog.getMethodName());
        if(camera != null && (device == null || camera.getUsbDevice() == device)) {
            stopRecording();
            setPaused(false);
            // The stream is stopped and its listener detached before the session is closed and
            // unlinked, so no frame callback runs against a closed camera.
            cameraStream.stop();
            cameraStream.setListener(null);

            camera.close(canDestroy);
            BaseEncoder.unlink(camera, cameraStream);
            camera = null;
            cameraStream = null;
            // Wakes any thread in waitForFrame. That thread still finds waitingFrame set, so it
            // returns null at once instead of waiting out its 1000 ms.
            synchronized (frameWaitLock) {
                frameWaitLock.notifyAll();
            }
            if(imageView != null) {
                // A hidden preview stays invisible; otherwise the last frame is cleared and the
                // view is shown empty.
                if (mainImageHidden) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setImageBitmap(null);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
        if(secondaryDevice != null && (device == null || secondaryDevice.getUsbDevice() == device)) {
            stopRecording();
            secondaryStream.stop();
            secondaryStream.setListener(null);

            secondaryDevice.close(canDestroy);
            BaseEncoder.unlink(secondaryDevice, secondaryStream);

            secondaryDevice = null;
            secondaryStream = null;
        }
        // When the camera was closed, this shows 0.00 fps and resets the counters.
        updateFps();
        recording = false;
        DebugLog.exit(DebugLog.getMethodName());
    }

    /**
     * Needs usbManager, so it only works between start2 and stop.
     */
    public List<UsbDevice> getDeviceList() {
        return usbManager.getDevices();
    }

    public UsbDevice getCurrentDevice() {
        if(camera == null) return null;

        return camera.getUsbDevice();
    }

    public String getDeviceName(UsbDevice device) {
        return usbManager.getDeviceName(device);
    }

    /**
     * The value is stored statically, so saveImage uses it for later captures as well as the view.
     */
    public void setRotation(float value) {
        DebugLog.enter(DebugLog.getMethodName());
        rotation = value;
        if(imageView != null) {
            imageView.setRotation(rotation);
        }
        DebugLog.exit(DebugLog.getMethodName());
    }

    public void setScale(float x, float y) {
        DebugLog.enter(DebugLog.getMethodName());
        scaleX = x;
        scaleY = y;
        if(imageView != null) {
            imageView.setScaleX(scaleX);
            imageView.setScaleY(scaleY);
        }
        DebugLog.exit(DebugLog.getMethodName());
    }

    /**
     * Returns 1 for any scale type other than FIT_CENTER, and 0 for FIT_CENTER or when there is no
     * view.
     */
    public int getScaleMode() {
        if(imageView != null && !imageView.getScaleType().equals(ImageView.ScaleType.FIT_CENTER)) return 1;
        return 0;
    }

    public void setScaleMode(int value) {
        DebugLog.enter(DebugLog.getMethodName());
        if(imageView != null) {
            // 0 selects FIT_CENTER; any other value selects CENTER_CROP.
            imageView.setScaleType(value == 0 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        }
        DebugLog.exit(DebugLog.getMethodName());
    }

    public void captureDefault() {
        DebugLog.enter(DebugLog.getMethodName());
        // null path and filename send the capture to the timestamped DCIM file.
        captureInBackground(null, null);
        DebugLog.exit(DebugLog.getMethodName());
    }

    public void capture(String path, String filename){
        // The image goes to external storage at path, named with the image prefix plus filename.
        captureInBackground(path, filename);
    }

    /**
     * Runs on a new thread because waitForFrame blocks. It makes up to 10 attempts: each waits up
     * to 1000 ms for a frame, skips a missing or zero-width frame, and saves the first frame that
     * is not entirely zero pixels. After the tenth failure it reports "no frame" or "black screen"
     * with code 0.
     */
    private void captureInBackground(final String path, final String filename) {
        DebugLog.enter(DebugLog.getMethodName());
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < 10; i ++) {

                    Bitmap bmpOrg = waitForFrame();

                    if(bmpOrg == null || !(bmpOrg.getWidth() > 0)) {
                        if(i == 9) {
                            callback.onSaveResult(0, "no frame");
                        }
                        continue;
                    }

                    // For a 640x480 frame, the image is saved unless all 307200 pixels are zero.
                    int pixelCount = countBlackPixels(bmpOrg);

                    // save only when the frame is not entirely black
                    if(pixelCount < bmpOrg.getWidth() * bmpOrg.getHeight()) {
                        saveImage(bmpOrg, path, filename, 0);
                        break;
                    } else if(i == 9) {
                        callback.onSaveResult(0, "black screen");
                    }

                    try {
                        // A 10 ms pause separates attempts that found only zero pixels.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        DebugLog.exit(DebugLog.getMethodName());
    }

    /**
     * Reads all pixels into one int array, so memory grows with width times height.
     */
    private static int countBlackPixels(Bitmap bmp) {
        DebugLog.enter(DebugLog.getMethodName());
        int width = bmp.getWidth(), height = bmp.getHeight();
        int length = width * height;
        int[] pixels = new int[length];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        int countBlackColor = 0;
        for(int i=0;i < length; i++) {
            // Counts only pixels whose ARGB value is exactly 0; opaque black 0xFF000000 is not
            // counted.
            if(pixels[i] == 0) countBlackColor++;
        }

        DebugLog.log(DebugLog.getMethodName(), "countBlackColor:%d", countBlackColor);
        DebugLog.exit(DebugLog.getMethodName());
        return countBlackColor;
    }

    /**
     * Blocks the calling thread for up to 1000 ms until the next Bitmap frame, and must not be
     * called on the thread that delivers frames.
     */
    final Bitmap waitForFrame() {
        DebugLog.enter(DebugLog.getMethodName());
        synchronized (frameWaitLock) {
            // With no camera it returns null immediately without waiting.
            if (camera == null) {
                DebugLog.exit(DebugLog.getMethodName());
                return null;
            }
            waitingFrame = true;
            try {
                frameWaitLock.wait(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            // If waitingFrame is still set, no frame arrived: a timeout, an interrupt or a wake
            // from closeDevice. The flag is cleared and null is returned.
            if (waitingFrame) {
                waitingFrame = false;
                DebugLog.exit(DebugLog.getMethodName());
                return null;
            }
        }

        DebugLog.exit(DebugLog.getMethodName());
        // lastFrame is read after the lock is released, so a later frame can replace it first.
        return lastFrame;
    }

    public void setTransformEnabled(boolean value) {
        DebugLog.enter(DebugLog.getMethodName());
        transformEnabled = value;
        DebugLog.exit(DebugLog.getMethodName());
    }

    public int getControlValue(int id) {
        if(camera == null) return 0;
        // Each control getter returns 0 when no camera is open, the same as a real value of 0.
        return camera.getControlValue(id, DeviceConnection.GET_CUR);
    }

    public int setControlValue(int id, int value) {
        if(camera == null) return 0;
        return camera.setControlValue(id, value);
    }

    public int getControlFlags(int id) {
        if(camera == null) return 0;
        // Same call as getControlValue, but with the GET_INFO request in place of GET_CUR.
        return camera.getControlValue(id, DeviceConnection.GET_INFO);
    }

    public int getControlRange(int id, int index) {
        if(camera == null) return 0;
        // index is passed as the request code itself.
        return camera.getControlValue(id, index);
    }

    public boolean isRecording() {
        return recording;
    }

    public int getSaveLocation() {
        // The location is stored under the save_location preference, default 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("save_location", 0);
    }

    public void setSaveLocation(int value) {
        DebugLog.enter(DebugLog.getMethodName());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("save_location", value);
        // commit writes the preference synchronously on the calling thread.
        editor.commit();
        DebugLog.exit(DebugLog.getMethodName());
    }

    public String getPrefix(int mediaType) {
        // Returns the directory names given to start2, not the file-name prefix that loadPrefix
        // returns.
        return mediaType == 0 ? imageDirectory : videoDirectory;
    }

    public void setFpsView(TextView view) {
        DebugLog.enter(DebugLog.getMethodName());
        fpsView = view;
        DebugLog.exit(DebugLog.getMethodName());
    }

    public void setMediaScanEnabled(boolean enabled) {
        DebugLog.enter(DebugLog.getMethodName());
        mediaScanEnabled = enabled;
        DebugLog.exit(DebugLog.getMethodName());
    }


    public String loadPrefix(int mediaType) {
        // Type 0 reads image_prefix; any other type reads video_prefix.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(mediaType == 0 ? "image_prefix" : "video_prefix", "");
    }

    public void savePrefix(int mediaType, String prefix) {
        DebugLog.enter(DebugLog.getMethodName());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(mediaType == 0 ? "image_prefix" : "video_prefix", prefix);
        editor.commit();
        DebugLog.exit(DebugLog.getMethodName());
    }

    /**
     * Static and created once, so later errors re-show the first dialog with its first message.
     * onDetach dismisses it.
     */
    private static AlertDialog alertDialog;
    /**
     * Built with the no-argument Handler constructor when the class is initialized, so it delivers
     * on that thread's Looper. It formats the device's vendor and product ids as four hex digits
     * plus the code; vendor id 4660 prints as 1234.
     */
    private static Handler alertHandler = new Handler()
    {
        public final void handleMessage(Message localMessage) {
            String msg;
            DebugLog.enter(DebugLog.getMethodName());
            if (alertDialog == null) {
                UsbDevice device = (UsbDevice)localMessage.obj;
                msg = "The USB device is not supported.";
                msg = msg + String.format("(vid:%04X, pid:%04X)(%d)", new Object[] { Integer.valueOf(device.getVendorId()), Integer.valueOf(device.getProductId()), Integer.valueOf(localMessage.arg1) });
                alertDialog = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(17039370, null).show();
            }
            else {
                alertDialog.show();
            }
            DebugLog.exit(DebugLog.getMethodName());
        }
    };

    public void sendDeviceError(UsbDevice device, int code) {
        DebugLog.enter(DebugLog.getMethodName());
        // The device travels in obj and the code in arg1; the handler shows the alert on its own
        // thread.
        Message message = alertHandler.obtainMessage(1, device);
        message.arg1 = code;
        alertHandler.sendMessage(message);
        DebugLog.exit(DebugLog.getMethodName());
    }

    public ArrayList<VideoFormat> getResolutions() {
        DebugLog.enter(DebugLog.getMethodName());
        // Both resolution getters return null when no camera is open.
        ArrayList<VideoFormat> list = camera != null ? camera.getFormats() : null;
        DebugLog.exit(DebugLog.getMethodName());
        return list;
    }

    public VideoFormat getCurrentResolution() {
        DebugLog.enter(DebugLog.getMethodName());
        VideoFormat list = camera != null ? camera.getActiveFormat() : null;
        DebugLog.exit(DebugLog.getMethodName());
        return list;
    }

    public void setResolution(VideoFormat format) {
        DebugLog.enter(DebugLog.getMethodName());
        if (camera != null) {
            VideoFormat prevFormat = camera.getActiveFormat();
            camera.setFormat(format);
            // The camera is restarted only when an earlier format existed and differs from the new
            // one. Restart errors are logged, not thrown.
            if (prevFormat != null && !prevFormat.equals(format)) {
                try {
                    camera.stop();
                    camera.start();
                } catch (Exception e) {
                    DebugLog.err(DebugLog.getMethodName(), Log.getStackTraceString(e));
                }
            }
        }
        DebugLog.exit(DebugLog.getMethodName());
    }

    public int readControl(int[] control, int id) {
        DebugLog.enter(DebugLog.getMethodName());
        // readControl and writeControl make the same sendControlRequest call; the id and array
        // decide the transfer.
        int result = camera != null ? camera.sendControlRequest(control, id) : 0;
        DebugLog.exit(DebugLog.getMethodName());
        return result;
    }

    public int writeControl(int[] control, int id) {
        DebugLog.enter(DebugLog.getMethodName());
        int result = camera != null ? camera.sendControlRequest(control, id) : 0;
        DebugLog.exit(DebugLog.getMethodName());
        return result;
    }

    public void setMainImageHidden(boolean hidden) {
        DebugLog.enter(DebugLog.getMethodName());
        DebugLog.log(DebugLog.getMethodName(), "hideMainImageView:" + hidden);
        // Read by the frame listener and closeDevice; it does not change the view's visibility by
        // itself.
        mainImageHidden = hidden;
        DebugLog.exit(DebugLog.getMethodName());
    }

    public void reconnect() {
        DebugLog.enter(DebugLog.getMethodName());
        // A reconnect already in progress is not queued again.
        if (!reconnecting) {
            reconnecting = true;
            DebugLog.log(DebugLog.getMethodName(), "reConnectDevice() reConnectingDevice = true");
            reconnectHandler.sendEmptyMessage(0);
        }
        DebugLog.exit(DebugLog.getMethodName());
    }

    /**
     * Works only when both arguments are non-null. A new thread runs the connect task, and if
     * camera is non-null afterwards, status 2 is reported 3000 ms later.
     */
    private void openDeviceAsync(UsbDevice device, UsbDeviceManager.DeviceInfo ctrlBlock) {
        DebugLog.enter(DebugLog.getMethodName());
        if (device != null && ctrlBlock != null) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    DebugLog.enter(DebugLog.getMethodName());
                    // Cleared at the start of the open, so a reconnect can be queued again while
                    // this one is still connecting.
                    reconnecting = false;
                    try {
                        new DeviceConnectTask(CameraController.this, device, ctrlBlock).run();

                        if (camera != null)
                            scheduleReadyCallback();
                    } catch (Exception ex) {
                        // Errors from the task are logged only; callers are not notified.
                        DebugLog.err(DebugLog.getMethodName(),
                                Log.getStackTraceString(ex));
                    }
                    DebugLog.exit(DebugLog.getMethodName());
                }
            });
            thread.start();
            DebugLog.exit(DebugLog.getMethodName());
        } else {
            DebugLog.log(DebugLog.getMethodName(), "device == null || ctrlBlock == null return");
        }
    }

    // the forms in which the controller's tasks call it
    static void showErrorDialog(CameraController owner, Context context, String message, boolean exit) {
        owner.showErrorDialog(context, message, exit);
    }

    /**
     * Lets tasks set the reconnect guard directly.
     */
    static void setReconnecting(CameraController owner, boolean value) {
        owner.reconnecting = value;
    }

    /**
     * owner is not used; the count does not depend on the instance.
     */
    static int countBlackPixels(CameraController owner, Bitmap bmp) {
        return countBlackPixels(bmp);
    }

    /**
     * Runs the full save and report path on owner.
     */
    static void saveImage(CameraController owner, Bitmap bmp, String path, String filename, int value) {
        owner.saveImage(bmp, path, filename, value);
    }
}
