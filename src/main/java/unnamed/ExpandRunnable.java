/*
 * Expands the ad view using the dimension, layout parameters and expand properties captured at
 * construction. On success it passes EXPANDED to BDMRAView.b and hands v.EXPAND to adView.a.
 */
package unnamed;

import android.widget.FrameLayout;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView.Dimension;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView.ExpandProperties;
import com.fsn.cauly.blackdragoncore.controls.aa;
import com.fsn.cauly.blackdragoncore.controls.v;
import com.fsn.cauly.blackdragoncore.controls.w;

public class ExpandRunnable implements Runnable {
	final BDMRAView adView;
	final Dimension dimension;
	final FrameLayout.LayoutParams params;
	final ExpandProperties properties;

	public ExpandRunnable(BDMRAView bDMRAView,
			Dimension dimension2,
			FrameLayout.LayoutParams frameLayout,
			ExpandProperties expandProperties) {
		adView = bDMRAView;
		dimension = dimension2;
		params = frameLayout;
		properties = expandProperties;
	}

	public void run() {
		// This call gets false and true around the captured values; a null result stops run before
		// any of the calls below.
		if (BDMRAView.a(adView, false, dimension, params, true, properties) == null) {
			return;
		}
		if (BDMRAView.d(adView) == w.ORMMA
				|| BDMRAView.d(adView) == w.MRAID) {
			// Only in ORMMA or MRAID mode is a prior RESIZED value from BDMRAView.h passed to
			// BDMRAView.a before expanding, and confirmExpand sent.
			if (BDMRAView.h(adView) == aa.RESIZED) {
				BDMRAView.a(adView, aa.RESIZED);
			}
			BDMRAView.b(adView, aa.EXPANDED);
			BDMRAView.f(adView).confirmExpand();
		} else {
			BDMRAView.b(adView, aa.EXPANDED);
		}
		adView.a(v.EXPAND);
	}
}
