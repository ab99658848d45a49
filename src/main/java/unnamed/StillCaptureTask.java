/*
 * Takes one frame from the controller's frame wait and saves it to the given directory and file
 * name when countBlackPixels returns 0; otherwise it posts a failure toast to the UI thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

final class StillCaptureTask implements Runnable
{
	final CameraController owner;
	private String directory;
	private String fileName;
	
	StillCaptureTask( final CameraController controller, final String dir, final String file)
	{
		owner = controller;
		directory = dir;
		fileName = file;
	}

	@Override
	public final void run()
	{
		Bitmap bVal = owner.waitForFrame();

		int retVal = CameraController.countBlackPixels(owner, bVal);
		
		if(retVal == 0)
		{
			Log.d("sample", "handleCaptureStill success");
			CameraController.saveImage(owner, bVal, directory, fileName, 0);
		}
		else
		{
			Log.d("sample", "handleCaptureStill fail");
			owner.activity.runOnUiThread(new CaptureFailToast( this));
		}
	}
}
