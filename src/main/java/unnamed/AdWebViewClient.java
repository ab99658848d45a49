/*
 * Drives the ad WebView's page lifecycle and link handling. In ORMMA or MRAID mode, page start may
 * cancel loading, and page finish resets the body's margin, padding, overflow and background
 * before calling loadingCompleted. In other modes, page finish and load errors go to the listener
 * from BDMRAView.b with true. Links first pass through adView.e; plain web links then load in
 * place, and the rest go to that listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fsn.cauly.blackdragoncore.contents.e;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.r;
import com.fsn.cauly.blackdragoncore.controls.v;
import com.fsn.cauly.blackdragoncore.controls.w;
import com.fsn.cauly.blackdragoncore.utils.k;
import com.fsn.cauly.blackdragoncore.utils.m;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdWebViewClient extends WebViewClient {
	final BDMRAView adView;

	public AdWebViewClient(BDMRAView view) {
		adView = view;
	}

	public void onLoadResource(WebView webview, String s) {
		k.a(m.Verbose, (new StringBuilder("LR: ")).append(s)
				.toString());
		super.onLoadResource(webview, s);
	}

	public void onPageFinished(WebView webview, String s) {
		super.onPageFinished(webview, s);
		if (BDMRAView.d(adView) == w.ORMMA
				|| BDMRAView.d(adView) == w.MRAID) {
			adView.a("document.body.style.margin = '0px';");
			adView.a("document.body.style.padding = '0px';");
			adView.a("document.body.style.overflow = 'hidden';");
			adView.a("document.body.style.backgroundColor = 'transparent';");
			BDMRAView.f(adView).loadingCompleted();
		} else {
			r viewlistener = BDMRAView.b(adView, true);
			if (viewlistener != null) {
				viewlistener.e();
			}
		}
		if (adView.getContainerType() == "interstitial") {
			adView.setFocusable(true);
		}
	}

	public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
		if (BDMRAView.d(adView) == w.ORMMA
				|| BDMRAView.d(adView) == w.MRAID) {
			// The view's context must be an Activity, or this cast throws.
			Activity activity = (Activity) adView.getContext();
			// Because && binds tighter than ||, loading is cancelled when initializeView fails, or
			// when a Banner ad's window is not active.
			if (!BDMRAView.f(adView).initializeView(BDMRAView.e(adView))
					|| BDMRAView.g(adView) == e.Banner
					&& !activity.getWindow().isActive()) {
				adView.stopLoading();
				adView.a(v.CANCEL);
			}
		}
		super.onPageStarted(webview, s, bitmap);
	}

	public void onReceivedError(WebView webview, int i, String s, String s1) {
		r viewlistener = BDMRAView.b(adView, true);
		if (viewlistener != null) {
			viewlistener.b(i, s);
		}
	}

	public boolean shouldOverrideUrlLoading(WebView webview, String s) {
		// The code from adView.e decides the first step: 1 ends with true, 2 reports a missing app
		// and falls through to the checks below, and any other value goes straight to them.
		switch (adView.e(s)) {
		case 1:
			return true;

		case 2:
			BDMRAView.f(adView).fireErrorEvent("the App is not installed",
					"AppBridge");
			break;
		}
		if (webview != null) {
			try {
				Pattern pattern = Pattern
						.compile("^(https?:\\/\\/)((\\w+\\.)?(youtube.com)|(youtu.be))");
				Matcher matcher = pattern.matcher(s);
				Matcher matcher1 = Pattern.compile("cauly_action_param=open_browser").matcher(
						s);
				if (!matcher.find() && !matcher1.find()
						&& (s.startsWith("http://") || s.startsWith("https://"))) {
					webview.loadUrl(s);
					return true;
				}
				r viewlistener = BDMRAView.b(adView, true);
				if (viewlistener != null) {
					return viewlistener.a(s);
				}
			} catch (Exception exception) {
				// Returning true, as every path without a listener result does, stops the WebView
				// from loading the URL itself.
				return true;
			}
		}
		return true;
	}
}
