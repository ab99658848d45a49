/* Stand-in for the Cauly ad SDK's rich video ad view (not served): a video ad with a control panel, link buttons and a web
   page over it. */
package com.fsn.cauly.blackdragoncore.contents;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fsn.cauly.common.AdInfo;
import com.fsn.cauly.common.AdItem;
import com.fsn.cauly.common.AdLauncher;

import java.util.List;

import unnamed.RemoveWebViewRunnable;
import unnamed.RichVideoHandler;

public class BDRichVideoContentView extends AdContentView {
    public final Handler handler = new RichVideoHandler(this);
    public ControlPanel controlPanel;
    public RichVideoWebInterface webWrapper;
    public List<AdItem> buttonItems;

    /** A web page shown over the video. */
    public static class RichVideoWebInterface {
        public final BDRichVideoContentView contentView;
        public final WebView webView;

        public RichVideoWebInterface(BDRichVideoContentView contentView, WebView webView) {
            this.contentView = contentView;
            this.webView = webView;
        }

        public void close() {
            new Handler(Looper.getMainLooper()).post(new RemoveWebViewRunnable(this));
        }
    }

    public BDRichVideoContentView(AdInfo adInfo, AdItem item) {
        super(adInfo, item);
    }

    /** A button or the page asks for the landing of an item. */
    public static void dispatch(BDRichVideoContentView view, String tag, String payload) {
        AdItem target = new AdItem();
        target.tag = tag;
        target.landingUrl = payload;
        target.trackingCode = view.item == null ? null : view.item.trackingCode;
        new AdLauncher(view.getContext()).launch(view.adInfo, target, 1);
    }

    public static void setControlsVisible(BDRichVideoContentView view, boolean visible) {
        if (view.controlPanel != null) {
            view.controlPanel.setVisible(visible);
        }
    }
}
