/* Stand-in for the Cauly ad SDK's ad request info (not served): where the ad shows. */
package com.fsn.cauly.common;

import android.content.Context;

public class AdInfo {
    public final Context context;

    public AdInfo(Context context) {
        this.context = context;
    }
}
