/*
 * Consumes every touch on the view it is attached to by returning true, and does nothing else with
 * the event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;

public class NoOpTouchListener implements View.OnTouchListener {
	final BDMRAView adView;

	public NoOpTouchListener(BDMRAView view) {
		adView = view;
	}

	public boolean onTouch(View view, MotionEvent motionevent) {
		return true;
	}
}
