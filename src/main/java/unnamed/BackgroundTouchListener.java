/*
 * Swallows every touch on the view's background: each event passes "background touch" to k.a at
 * m.Verbose and returns true, so the event is consumed and the view's own touch handling never
 * runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.utils.k;
import com.fsn.cauly.blackdragoncore.utils.m;

public class BackgroundTouchListener implements android.view.View.OnTouchListener {
	final BDMRAView adView;

	public BackgroundTouchListener(BDMRAView view) {
		adView = view;
	}

	public boolean onTouch(View view, MotionEvent motionevent) {
		k.a(m.Verbose, "background touch");
		return true;
	}
}
