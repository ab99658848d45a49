package com.dradalia.camerafi2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * YouTube's channel features page, where live streaming is enabled, for the account of the extra "email"
 * (BroadcastCreateDialog, LiveStreamController).
 */
public class WebviewActivity extends Activity {
    private static final String FEATURES_URL = "https://www.youtube.com/features";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        webView.loadUrl("https://accounts.google.com/AccountChooser?Email=" + Uri.encode(getIntent().getStringExtra("email"))
                + "&continue=" + Uri.encode(FEATURES_URL));
    }
}
