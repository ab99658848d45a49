/*
 * Callback type for nativeSetFrameCallback. It supplies a ByteBuffer, receives indexed frame
 * notices and ends with onDestoryFrameBuffer.
 */
package com.dradalia.camerafinative;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    public ByteBuffer onPrepareFrameBuffer(int size, int original_size, int w, int h);
    public void onFrame(int size, int original_size, int w, int h, long index);
    public void onDestoryFrameBuffer();
	
}
