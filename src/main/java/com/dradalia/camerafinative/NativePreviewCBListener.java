/*
 * Callback interface that receives a preview frame as a byte array plus a length.
 */
package com.dradalia.camerafinative;

public interface NativePreviewCBListener {
	
	 public void PreviewDataCallback( byte[] aaFrame, int alength);	
}
