/*
 * Relays recorder start and stop to the controller. a notifies recordCallback of the start; b
 * optionally media-scans the finished file, posts a "Recorded" toast to the UI thread, and then
 * notifies recordCallback of the stop.
 */
package unnamed;

import com.dradalia.camerafi.vl;

final class MuxerListener implements VideoRecorder.MuxerCallback 
{
	final CameraController owner;
	MuxerListener( final CameraController controller)
	{
		owner = controller;
	}
	
	@Override
	public final void a(final String outFile) 
	{
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "MUXER: Started");
		// recordCallback is optional; when it is null, notification is simply skipped.
		if ( owner.recordCallback != null)
		{
			owner.recordCallback.onRecordingStarted();
		}
		vl.e(vl.getMethodName());
	}

	@Override
	public final void b(final String outFile) 
	{
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "MUXER: Stopped (outFile: %s)", outFile);

		if ( owner.mediaScanEnabled)
		{
			MediaScanner.create(CameraController.context).scanFile(outFile);
		}
		
		owner.activity.runOnUiThread(new RecordedToastTask( this, outFile));
		
		if ( owner.recordCallback != null)
		{
			owner.recordCallback.onRecordingStopped();
		}
		
		vl.e(vl.getMethodName());
	}
}
