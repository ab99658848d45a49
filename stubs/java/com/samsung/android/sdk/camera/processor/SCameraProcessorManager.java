/* Stand-in for the Samsung camera SDK's SCameraProcessorManager (not served): had from SCamera on a Samsung device only. */
package com.samsung.android.sdk.camera.processor;

public abstract class SCameraProcessorManager {
    public static final String PROCESSOR_TYPE_EFFECT = "effect";

    public abstract boolean isProcessorAvailable(String type);

    public abstract Object createProcessor(String type);
}
