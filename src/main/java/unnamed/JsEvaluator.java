/*
 * Runs one script in the ad WebView through evaluateJavascript with no result callback, and
 * silently ignores any exception it throws.
 */
package unnamed;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;

public class JsEvaluator implements Runnable {
	final String script;
	final BDMRAView adView;

	public JsEvaluator(BDMRAView bDMRAView, String str) {
		adView = bDMRAView;
		script = str;
	}

	public void run() {
		try {
			adView.evaluateJavascript(script, null);
		} catch (Exception exception) {
		}
	}
}
