/*
 * Shows a short "Captured fail" toast on the UI thread after a still capture is rejected, but only
 * while the owning controller's config is enabled.
 */
package unnamed;

import android.widget.Toast;

final class CaptureFailToast implements Runnable
{	
	private StillCaptureTask owner;

	CaptureFailToast( final StillCaptureTask captureTask)
	{		
		owner = captureTask;
	}

	@Override
	public final void run()
	{		
		if ( owner.owner.config.isEnabled())
		{
			Toast ts = Toast.makeText(CameraController.context, String.format("Captured fail"), Toast.LENGTH_SHORT);			
			ts.show();			
		}
	}
}
