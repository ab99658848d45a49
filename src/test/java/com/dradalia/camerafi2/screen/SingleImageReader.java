package com.dradalia.camerafi2.screen;

import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeImageReader;

/**
 * Robolectric's native ImageReader as it is, but for acquireLatestImage: its queue always holds an image
 * (the last one drawn), so the framework's drain loop, which takes images until none is left, never ends
 * while the reader is open. Each post of the surface is one picture, so the next image is the latest one.
 * Set for every test in robolectric.properties, so that all share one sandbox.
 */
@Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class SingleImageReader extends ShadowNativeImageReader {
    @RealObject
    private ImageReader reader;

    @Implementation
    protected Image acquireLatestImage() {
        return reader.acquireNextImage();
    }
}
