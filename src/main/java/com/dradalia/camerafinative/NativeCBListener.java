/*
 * Listener that CameraFi_Native's static callbacks call on the camera whose handle matches. Each
 * method receives that callback's arguments without the handle.
 */
package com.dradalia.camerafinative;

public interface NativeCBListener {
	public void ErrorCallback(long id, int type, byte[] msg);
	public void StillTriggerCallback(byte[] array, int len, int size);
	public void VolumeCallback(byte[] array, int len, int size, int id);
	public void sendPictureTake(int status, boolean audio);

}
