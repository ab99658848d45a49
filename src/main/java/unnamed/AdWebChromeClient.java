/*
 * Reports JavaScript alerts from the ad WebView by passing the alert message, prefixed with
 * "WebChrome: ", to k.a at level m.Warn.
 */
package unnamed;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.utils.k;
import com.fsn.cauly.blackdragoncore.utils.m;

public class AdWebChromeClient extends WebChromeClient {
	final BDMRAView adView;

	public AdWebChromeClient(BDMRAView view) {
		adView = view;
	}

	public boolean onJsAlert(WebView webview, String s, String s1, JsResult jsresult) {
		k.a(m.Warn, (new StringBuilder("WebChrome: ")).append(s1).toString());
		// Returning false leaves the alert to the WebView's default handling.
		return false;
	}
}
