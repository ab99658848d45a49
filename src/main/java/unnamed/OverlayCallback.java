/*
 * Implements ah so that both b and c remove the frame whose id is adView.b from its parent and
 * make the ad view visible again, while a does nothing.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.ah;

public class OverlayCallback implements ah {
	final BDMRAView adView;

	public OverlayCallback(BDMRAView view) {
		adView = view;
	}

	public void b() {
		c();
	}

	public void a() {
	}

	public void c() {
		FrameLayout framelayout = (FrameLayout) adView.getRootView().findViewById(adView.b);
		((ViewGroup)framelayout.getParent()).removeView(framelayout);
		// 0 is View.VISIBLE.
		adView.setVisibility(0);
	}
}
