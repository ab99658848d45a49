/*
 * A ProgressDialog that also carries an integer index for the caller; the dialog itself never
 * reads it, and it stays 0 until set.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

public class IndexedProgressDialog extends ProgressDialog {
	private int index;
	
	public IndexedProgressDialog(Context context) {
		super(context);
	}
	
	public IndexedProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
}
