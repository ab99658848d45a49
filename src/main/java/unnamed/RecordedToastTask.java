/*
 * Shows a short "Recorded: <path>" toast on the UI thread for a finished recording, but only while
 * the controller's config is enabled.
 */
package unnamed;

import android.widget.Toast;

final class RecordedToastTask implements Runnable
{	
	private MuxerListener owner;
	private String outFile;

	RecordedToastTask( final MuxerListener listener, final String file)
	{		
		owner = listener;
		outFile = file;
	}

	@Override
	public final void run() 
	{
		if ( owner.owner.config.isEnabled())
		{
			Toast ts = Toast.makeText(CameraController.context, String.format("Recorded: %s", outFile), Toast.LENGTH_SHORT);
			ts.show();
		}
	}
}
