/*
 * Runnable that points the content view's ad item at a new landing URL and tracking code, then
 * launches the item through an AdLauncher built on the given context.
 */
package unnamed;

import android.content.Context;

import com.fsn.cauly.common.AdLauncher;
import com.fsn.cauly.blackdragoncore.contents.AdContentView;

public class OpenUrlRunnable implements Runnable {
    final String landingUrl;
    final String trackingCode;
    final Context context;
    final AdContentView adView;

    public OpenUrlRunnable(AdContentView contentView, String landingUrl, String trackingCode, Context context) {
        adView = contentView;
        this.landingUrl = landingUrl;
        this.trackingCode = trackingCode;
        this.context = context;
    }

    @Override
    public void run() {
        // The item is changed in place before launch, so the new values remain on the shared item
        // after this runs.
        this.adView.item.landingUrl = this.landingUrl;
        this.adView.item.trackingCode = this.trackingCode;
        new AdLauncher(this.context).launch(this.adView.adInfo, this.adView.item, 1);
    }

}
