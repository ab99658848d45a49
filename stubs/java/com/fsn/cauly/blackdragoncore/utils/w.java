/* Stand-in for the Cauly ad SDK's zip asset reader under its shrunk name (not served): hands on to ZipAssetReader. */
package com.fsn.cauly.blackdragoncore.utils;

import android.graphics.Bitmap;

import java.util.zip.ZipFile;

public final class w {
    public static Bitmap b(ZipFile zip, String name) {
        return ZipAssetReader.readBitmap(zip, name);
    }
}
