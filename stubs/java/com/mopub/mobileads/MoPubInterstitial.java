/* Stand-in for the MoPub SDK's interstitial (not served). There is no ad server: a load of an ad unit is ready at
   once, and show() covers the screen with a plain placeholder box with the word "Ad" that a tap dismisses. */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoPubInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = adUnitId != null && adUnitId.length() > 0;
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }

    /** Lets go of the listener; the ad can't be shown after. */
    public void destroy() {
        listener = null;
        ready = false;
    }

    /** Whether the ad was ready to show. */
    public boolean show() {
        if (!ready || activity.isFinishing()) {
            return false;
        }
        ready = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        View box = MoPubView.placeholder(activity, "Ad");
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(box);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialShown(MoPubInterstitial.this);
        }
        return true;
    }
}
