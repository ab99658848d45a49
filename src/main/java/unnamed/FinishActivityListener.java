/*
 * Dismisses the dialog on OK and finishes the activity only if the task asked for it, in which
 * case its context must be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener
{	
	private ShowDialogTask owner;
	
	FinishActivityListener(ShowDialogTask _owner)
	{
		owner = _owner;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		arg0.dismiss();
		if ( owner.finishActivity)
		{
			((Activity)owner.context).finish();
		}
	}
}
