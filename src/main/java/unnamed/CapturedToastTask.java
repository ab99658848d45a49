/*
 * Shows a short toast naming a saved capture and its size, for example "Captured: photo.jpg, size:
 * 640 X 480", but only while the controller's config is enabled.
 */
package unnamed;

import android.widget.Toast;

import java.io.File;

final class CapturedToastTask implements Runnable
{	
	private CameraController owner;
	private File file;
	private int width;
	private int height;

	CapturedToastTask(final CameraController controller, final File _file, final int _w, final int _h)
	{		
		owner = controller;
		file = _file;
		width = _w;
		height = _h;
	}

	@Override
	public final void run() 
	{
		if ( owner.config.isEnabled())
		{
			Toast ts = Toast.makeText(CameraController.context, String.format("Captured: %s, size: %d X %d", file.toString(), width, height), Toast.LENGTH_SHORT);
			ts.show();
		}
	}
}
