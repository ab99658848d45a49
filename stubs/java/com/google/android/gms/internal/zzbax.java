/* Stand-in for Play services' Cast image loader (not served): fetches an image on a worker thread and hands the
   bitmap to its callback on the main thread. */
package com.google.android.gms.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

final class zzbax {
    private final Context a;
    private final Handler b = new Handler(Looper.getMainLooper());
    private zzbay c;
    private Uri d;

    zzbax(Context context) {
        this.a = context;
    }

    /** setCallback */
    final void a(zzbay callback) {
        this.c = callback;
    }

    /** load */
    final void a(final Uri uri) {
        this.d = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    String scheme = uri.getScheme();
                    InputStream in = "http".equals(scheme) || "https".equals(scheme) ? new URL(uri.toString()).openStream()
                            : a.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception ignored) {
                }
                final Bitmap loaded = bitmap;
                b.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(d) && c != null) {
                            c.a(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    /** clear */
    final void a() {
        this.d = null;
    }
}
