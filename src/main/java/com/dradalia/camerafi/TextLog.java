package com.dradalia.camerafi;

import android.content.Context;

/**
 * The SDK's log settings: where its lines go (mWhere: 2 = the app log, 3 = with the SDK's own
 * lines, see CameraSdk.setDebugFilter) and the tag they carry.
 */
public class TextLog {
    public static int mWhere = 2;

    public static void init(Context context) {
        unnamed.DebugLog.init(context);
    }

    public static void reset() {
        mWhere = 2;
    }

    public static String tag() {
        return unnamed.DebugLog.getTag();
    }
}
