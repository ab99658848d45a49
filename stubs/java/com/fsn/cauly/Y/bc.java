/* Stand-in for the Cauly ad SDK's resource names under their shrunk name (not served): hands on to ResourceNames. */
package com.fsn.cauly.Y;

import android.content.Context;

import com.fsn.cauly.common.ResourceNames;

public final class bc {
    /** The extra module in use. */
    public static String c;

    public static String d(Context context) {
        return ResourceNames.getApkPath(context);
    }
}
