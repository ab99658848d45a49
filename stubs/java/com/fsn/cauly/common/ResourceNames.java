/* Stand-in for the Cauly ad SDK's ResourceNames (not served): where its files are and what its assets are called. */
package com.fsn.cauly.common;

import android.content.Context;
import android.graphics.Color;

public final class ResourceNames {
    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getCachePath(String url, String cacheDir) {
        return cacheDir + "/cauly_" + Integer.toHexString(url.hashCode());
    }

    /** The asset of a theme's right background (right) or overlay. */
    public static String getImageName(String theme, boolean right) {
        return (right ? "b_right_" : "overlay_") + theme.replace("#", "") + ".png";
    }

    public static int[] getGradientColors(String theme) {
        int color = Color.parseColor(theme);
        return new int[] {color, color & 0x00ffffff};
    }

    /** The frame asset of an ad tag. */
    public static String getAssetName(String tag) {
        return "frame_" + tag + ".png";
    }
}
