/*
 * Shows a one-button alert with the given message; FinishActivityListener reads context and
 * finishActivity from this task to decide whether OK also finishes the activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

final class ShowDialogTask implements Runnable
{	
	private CameraController camera;
	final Context context;
	final boolean finishActivity;
	private String message;

	ShowDialogTask(CameraController _camera, final Context _context, final boolean finish, final String msg)
	{		
		context = _context;
		finishActivity = finish;
		message = msg;
	}

	@Override
	public final void run()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("OK", new FinishActivityListener(this));
		builder.setMessage(message);
		builder.show();
	}
}
