/*
 * On click, calls BDMRAView.a with the ad view and true, the same call ViewMessageHandler makes
 * for message 104.
 */
package unnamed;

import android.view.View;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;

public class CloseClickListener2 implements android.view.View.OnClickListener {
	final BDMRAView adView;

	public CloseClickListener2(BDMRAView view) {
		adView = view;
	}

	public void onClick(View view) {
		BDMRAView.a(adView, true);
	}
}
