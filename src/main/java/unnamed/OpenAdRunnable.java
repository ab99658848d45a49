/*
 * Runnable that launches the content view's current ad item, with its ad info, through a new
 * AdLauncher on the given activity, passing 1 as the third argument.
 */
package unnamed;

import android.app.Activity;

import com.fsn.cauly.common.AdLauncher;
import com.fsn.cauly.blackdragoncore.contents.AdContentView;

public class OpenAdRunnable implements Runnable {
    final AdContentView adView;
    final Activity activity;

    public OpenAdRunnable(AdContentView contentView, Activity activity) {
        adView = contentView;
        this.activity = activity;
    }

    @Override
    public void run() {
        new AdLauncher(this.activity).launch(this.adView.adInfo, this.adView.item, 1);
    }

}
