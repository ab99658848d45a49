/* Stand-in for the Samsung camera SDK's SCameraEffectProcessor (not served): applies a filter to the camera stream, made by the SDK
   on a Samsung device only. */
package com.samsung.android.sdk.camera.processor;

import android.media.Image;
import android.os.Handler;
import android.view.Surface;

public abstract class SCameraEffectProcessor {
    public static final String STREAM_SIZE_LIST = "stream-size-list";
    public static final String STREAM_SIZE = "stream-size";
    public static final String STILL_INPUT_FORMAT = "still-input-format";
    public static final String STILL_OUTPUT_FORMAT = "still-output-format";
    public static final String CAMERA_ID = "camera-id";
    public static final String FILTER_EFFECT = "filter-effect";

    public abstract static class EventCallback {
        /** onError */
        public abstract void a(int error);

        /** onProcessCompleted */
        public abstract void a(Image result);
    }

    public abstract SCameraProcessorParameter getParameters();

    public abstract void setParameters(SCameraProcessorParameter parameters);

    public abstract void initialize();

    public abstract void deinitialize();

    public abstract void close();

    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public abstract void setOutputSurface(Surface surface);

    public abstract Surface getInputSurface();

    public abstract void startStreamProcessing();

    public abstract void stopStreamProcessing();
}
