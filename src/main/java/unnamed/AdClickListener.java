/*
 * Handles a click on the ad view by getting a value of type r from BDMRAView.b with false and
 * calling its f method, or ignoring the click when that value is null.
 */
package unnamed;

import android.view.View;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.r;

public class AdClickListener implements android.view.View.OnClickListener {
	final BDMRAView adView;

	public AdClickListener(BDMRAView view) {
		adView = view;
	}

	public void onClick(View view) {
		r viewlistener = BDMRAView.b(adView, false);
		if (viewlistener != null) {
			viewlistener.f();
		}
	}
}
