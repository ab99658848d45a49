/* Stand-in for the Cauly ad SDK's advertising id lookup (not served): there is no Play-services advertising id here, so the
   device's Android id stands for it. */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.provider.Settings;

public final class a {
    public static c a(Context context) {
        return new c(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), false);
    }
}
