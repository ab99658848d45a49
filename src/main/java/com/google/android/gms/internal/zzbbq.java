/*
 * Shows artwork for the current media in an ImageView, with an optional placeholder bitmap and an
 * optional placeholder view. e() takes the MediaInfo from client.i(). It asks the ImagePicker from
 * the cast options, if there is one, and falls back to MediaUtils.b(info, 0) when the picker gives
 * no image or no Uri. Any Uri found goes to the zzbax loader, and every other outcome runs f().
 * f() swaps in the placeholder view when one was given and applies the placeholder bitmap when one
 * was decoded. The session-taking a() registers a zzbbr callback, shows the placeholder and then
 * runs e(); b() calls the loader's a() and shows the placeholder before super.b().
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.cast.MediaInfo;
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
public final class zzbbq
  extends UIController
{
  final ImageView a;
  /**
   * Package-private like the image view, so other classes in this package can reach it; null when
   * no placeholder view was passed.
   */
  final View d;
  private final Bitmap c;
  private final ImageHints b;
  private final ImagePicker e;
  private final zzbax f;
  
  public zzbbq(ImageView imageView, Context context, @NonNull ImageHints hints, int placeholderResId, View placeholderView)
  {
    this.a = imageView;
    this.b = hints;
    ImagePicker picker = null;
    // A zero resource id means no placeholder bitmap, so f() then leaves the image's current
    // bitmap in place.
    this.c = placeholderResId != 0 ? BitmapFactory.decodeResource(context.getResources(), placeholderResId) : null;
    this.d = placeholderView;
    CastContext castContext = CastContext.b(context);
    if (castContext != null)
    {
      CastMediaOptions options = castContext.a().f();
      if (options != null) {
        picker = options.d();
      }
    }
    this.e = picker;
    this.f = new zzbax(context.getApplicationContext());
  }
  
  private final void e()
  {
    RemoteMediaClient client = a();
    if ((client != null) && (client.u()))
    {
      MediaInfo info = client.i();
      Uri uri;
      // Unlike the queue-item path in zzbbo, a null MediaInfo goes straight to the placeholder
      // without consulting the picker.
      if (info == null)
      {
        uri = null;
      }
      else if (this.e != null)
      {
        WebImage image = this.e.a(info.d(), this.b);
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
      if (uri == null)
      {
        f();
        return;
      }
      this.f.a(uri);
      return;
    }
    f();
  }
  
  private final void f()
  {
    if (this.d != null)
    {
      // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the placeholder view takes over while the
      // image keeps its layout space.
      this.d.setVisibility(0);
      this.a.setVisibility(4);
    }
    if (this.c != null) {
      this.a.setImageBitmap(this.c);
    }
  }
  
  @Override
  public final void a(CastSession session)
  {
    super.a(session);
    // Attached before e() so the callback is in place when e() passes a Uri to the loader.
    this.f.a(new zzbbr(this));
    f();
    e();
  }
  
  @Override
  public final void b()
  {
    this.f.a();
    f();
    super.b();
  }
  
  @Override
  public final void c()
  {
    e();
  }
}
