/*
 * Audio counterpart of IFrameCallback, passed to nativeSetSampleCallback and
 * nativeDstSetConfigPfn, with sample, bit and fs in place of dimensions.
 */
package com.dradalia.camerafinative;

import java.nio.ByteBuffer;

public interface ISampleCallback {
    public ByteBuffer onPrepareSampleBuffer(int size, int sample, int bit, int fs);	
	public void onSample(int size, int sample, int bit, int fs, long index);
	public void onDestorySampleBuffer();
	

}
