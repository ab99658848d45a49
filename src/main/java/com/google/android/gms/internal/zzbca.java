/*
 * Drives a play, pause or stop button with an optional overlay view. e() checks the client in a
 * fixed order. If n() is true it shows the play image. Otherwise, if m() is true, it shows the
 * stop image when l() is true and the pause image when it is not. Failing both, o() shows the
 * overlay with the button enabled, and p() shows the overlay with the button disabled. If none of
 * these checks holds, the view is left as it was. a(Drawable, String) shows the button enabled and
 * sets the overlay GONE, while a(boolean) shows the overlay and hides the button only when
 * hideWhenDisabled was set. d() calls a(true).
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.R;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

import android.support.annotation.NonNull;

@Hide
public final class zzbca
  extends UIController
{
  private final String e;
  private final String g;
  private final String i;
  private final Drawable d;
  private final Drawable f;
  private final Drawable h;
  private final View b;
  private final ImageView a;
  private final boolean c;
  
  public zzbca(@NonNull ImageView imageView, Context context, @NonNull Drawable playDrawable, @NonNull Drawable pauseDrawable, Drawable stopDrawable, View overlayView, boolean hideWhenDisabled)
  {
    this.a = imageView;
    this.d = playDrawable;
    this.f = pauseDrawable;
    // When stopDrawable is null, the pause image is used, so the l() case shows the pause image
    // with the stop description.
    this.h = stopDrawable != null ? stopDrawable : pauseDrawable;
    this.e = context.getString(R.string.cast_play);
    this.g = context.getString(R.string.cast_pause);
    this.i = context.getString(R.string.cast_stop);
    this.b = overlayView;
    this.c = hideWhenDisabled;
    this.a.setEnabled(false);
  }
  
  private final void a(Drawable drawable, String description)
  {
    this.a.setImageDrawable(drawable);
    this.a.setContentDescription(description);
    this.a.setVisibility(0);
    this.a.setEnabled(true);
    if (this.b != null) {
      this.b.setVisibility(8);
    }
  }
  
  private final void a(boolean disabled)
  {
    if (this.b != null) {
      this.b.setVisibility(0);
    }
    // 4 is INVISIBLE, so a hidden button keeps its layout space under the overlay.
    this.a.setVisibility(this.c ? 4 : 0);
    this.a.setEnabled(!disabled);
  }
  
  private final void e()
  {
    RemoteMediaClient client = a();
    if ((client != null) && (client.u()))
    {
      if (client.n())
      {
        a(this.d, this.e);
        return;
      }
      if (client.m())
      {
        if (client.l())
        {
          a(this.h, this.i);
          return;
        }
        a(this.f, this.g);
        return;
      }
      if (client.o())
      {
        a(false);
        return;
      }
      if (client.p()) {
        a(true);
      }
      // Reached when n(), m(), o() and p() are all false; nothing changes.
      return;
    }
    // Only the enabled state changes here; the image, visibility and overlay keep their last
    // values.
    this.a.setEnabled(false);
  }
  
  @Override
  public final void a(CastSession session)
  {
    super.a(session);
    e();
  }
  
  @Override
  public final void b()
  {
    this.a.setEnabled(false);
    super.b();
  }
  
  @Override
  public final void c()
  {
    e();
  }
  
  @Override
  public final void d()
  {
    a(true);
  }
}
