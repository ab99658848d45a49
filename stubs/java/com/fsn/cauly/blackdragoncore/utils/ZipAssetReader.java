/* Stand-in for the Cauly ad SDK's ZipAssetReader (not served): reads an asset straight out of the APK file. */
package com.fsn.cauly.blackdragoncore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipAssetReader {
    /** The entry's stream, or null when there is no such entry. */
    public static InputStream openStream(ZipFile zip, String name) {
        ZipEntry entry = zip == null ? null : zip.getEntry(name);
        try {
            return entry == null ? null : zip.getInputStream(entry);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap readBitmap(ZipFile zip, String name) {
        InputStream in = openStream(zip, name);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
