/*
 * Resizes the ad view with the captured resize properties, dimension and layout parameters. When
 * BDMRAView.a returns non-null, it passes a prior RESIZED value to BDMRAView.a, passes RESIZED to
 * BDMRAView.b, calls confirmResize and hands v.RESIZE to adView.a.
 */
package unnamed;

import android.widget.FrameLayout;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView.Dimension;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView.ResizeProperties;
import com.fsn.cauly.blackdragoncore.controls.aa;
import com.fsn.cauly.blackdragoncore.controls.v;

public class ResizeRunnable implements Runnable {
	final BDMRAView adView;
	final ResizeProperties properties;
	final Dimension dimension;
	final FrameLayout.LayoutParams params;

	public ResizeRunnable(BDMRAView bDMRAView,
			ResizeProperties resizeproperties, Dimension dimension, FrameLayout.LayoutParams frameLayout) {
		adView = bDMRAView;
		properties = resizeproperties;
		this.dimension = dimension;
		this.params = frameLayout;
	}

	public void run() {
		// Unlike the expand call, this one passes the properties' allowOffscreen flag, false and
		// no expand properties; a null result skips every later step.
		if (BDMRAView.a(adView, properties.allowOffscreen, dimension, params, false, null) != null) {
			if (BDMRAView.h(adView) == aa.RESIZED) {
				BDMRAView.a(adView, aa.RESIZED);
			}
			BDMRAView.b(adView, aa.RESIZED);
			BDMRAView.f(adView).confirmResize();
			adView.a(v.RESIZE);
		}
	}
}
