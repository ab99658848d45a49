/*
 * Receives frames from a callback node and hands each to the UI thread as a PreviewFrameUpdater;
 * length and user are ignored.
 */
package unnamed;

final class PreviewFrameCallback implements UsbEvent.FrameListener
{
	final CameraController owner;
	PreviewFrameCallback( final CameraController controller)
	{
		owner = controller;
	}

	@Override
	public final void a(final Object frame, final int length, final CaptureParams params, final Object user)
	{
		owner.activity.runOnUiThread(new PreviewFrameUpdater(this, frame, params));
	}
}
