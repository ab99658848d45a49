/* Stand-in for the MoPub SDK's banner view (not served). There is no ad server: a load of an ad unit shows a plain
   placeholder box of a banner's size (320x50 dp) with the word "Ad" and tells the listener, on the main thread, that
   the banner loaded. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdListener listener;
    private boolean autorefreshEnabled = true;
    private boolean destroyed;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public boolean getAutorefreshEnabled() {
        return autorefreshEnabled;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        this.autorefreshEnabled = enabled;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.length() == 0) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                addView(placeholder(getContext(), "Ad"), new LayoutParams((int) (320 * density), (int) (50 * density)));
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void forceRefresh() {
        loadAd();
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    /** A light grey box with a dark word in the middle. */
    static TextView placeholder(Context context, String word) {
        TextView box = new TextView(context);
        box.setText(word);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(221, 221, 221));
        box.setTextColor(Color.rgb(51, 51, 51));
        return box;
    }
}
