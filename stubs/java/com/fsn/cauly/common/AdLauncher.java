/* Stand-in for the Cauly ad SDK's AdLauncher (not served): opens the ad's landing page. */
package com.fsn.cauly.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdLauncher {
    private final Context context;

    public AdLauncher(Context context) {
        this.context = context;
    }

    public void launch(AdInfo adInfo, AdItem item, int source) {
        if (item.landingUrl == null || item.landingUrl.length() == 0) {
            return;
        }
        EventTracker.track(adInfo, item, "click", source);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.landingUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
