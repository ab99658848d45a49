/*
 * Shows artwork for the current queue item in an ImageView, falling back to a placeholder bitmap
 * decoded from a resource. e() picks a Uri. When the cast options supply an ImagePicker, it asks
 * the picker with the item's metadata and image hints and falls back to MediaUtils.b(info, 0) if
 * the picker returns no image or an image with no Uri. With no picker it calls MediaUtils.b
 * directly. A missing client, a failed u() check, a missing item or a null Uri shows the
 * placeholder; otherwise the Uri goes to the zzbax loader. The session-taking a() registers a
 * zzbbp callback on the loader before running e(), and b() calls the loader's a() and restores the
 * placeholder before super.b().
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaUtils;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.Hide;

import android.support.annotation.NonNull;

@Hide
public final class zzbbo
  extends UIController
{
  /**
   * Package-private rather than private, so other classes in this package can reach the view.
   */
  final ImageView a;
  private final Bitmap c;
  private final ImageHints b;
  private final ImagePicker d;
  private final zzbax e;
  
  public zzbbo(ImageView imageView, Context context, @NonNull ImageHints hints, int placeholderResId)
  {
    this.a = imageView;
    this.b = hints;
    // Decoded once here and reused for every fallback to the placeholder.
    this.c = BitmapFactory.decodeResource(context.getResources(), placeholderResId);
    CastContext castContext = CastContext.b(context);
    // Stays null when there is no CastContext or no media options, which sends e() straight to
    // MediaUtils.b.
    ImagePicker picker = null;
    if (castContext != null)
    {
      CastMediaOptions options = castContext.a().f();
      if (options != null) {
        picker = options.d();
      }
    }
    this.d = picker;
    // Built on the application context rather than the caller's context.
    this.e = new zzbax(context.getApplicationContext());
  }
  
  private final void e()
  {
    RemoteMediaClient client = a();
    if ((client != null) && (client.u()))
    {
      MediaQueueItem item = client.s();
      Uri uri = null;
      if (item != null)
      {
        MediaInfo info = item.a();
        if (info != null)
        {
          if (this.d != null)
          {
            WebImage image = this.d.a(info.d(), this.b);
            if ((image != null) && (image.a() != null)) {
              uri = image.a();
            } else {
              uri = MediaUtils.b(info, 0);
            }
          }
          else
          {
            uri = MediaUtils.b(info, 0);
          }
        }
      }
      if (uri == null)
      {
        this.a.setImageBitmap(this.c);
        return;
      }
      this.e.a(uri);
      return;
    }
    this.a.setImageBitmap(this.c);
  }
  
  @Override
  public final void a(CastSession session)
  {
    super.a(session);
    // Registered before e() runs, so the callback is already attached when e() hands a Uri to the
    // loader.
    this.e.a(new zzbbp(this));
    // The placeholder shows first and stays if e() finds no Uri.
    this.a.setImageBitmap(this.c);
    e();
  }
  
  @Override
  public final void b()
  {
    this.e.a();
    this.a.setImageBitmap(this.c);
    super.b();
  }
  
  @Override
  public final void c()
  {
    e();
  }
}
