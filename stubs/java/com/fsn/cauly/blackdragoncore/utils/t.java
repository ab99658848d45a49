/* Stand-in for the Cauly ad SDK's preferences helper (not served). */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class t {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cauly", Context.MODE_PRIVATE);
    }

    public static void a(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String b(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }
}
