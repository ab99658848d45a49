/*
 * Single-method callback that reports a runtime error as an int code and type.
 */
package com.dradalia.camerafinative;

public interface IVLiveCallback {
    public void onRuntimeError(int code, int type);
}
