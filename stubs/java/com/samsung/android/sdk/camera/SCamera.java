/* Stand-in for the Samsung camera SDK's SCamera (not served). This is no Samsung device: initialize reports the SDK unsupported, and
   no feature is enabled. */
package com.samsung.android.sdk.camera;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.camera.filter.SCameraFilterManager;
import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;

public class SCamera {
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("This device is not a Samsung device.", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }

    public SCameraProcessorManager getSCameraProcessorManager() {
        throw new IllegalStateException("SCamera is not initialized.");
    }

    public SCameraFilterManager getSCameraFilterManager() {
        throw new IllegalStateException("SCamera is not initialized.");
    }
}
