/*
 * Shows or hides a single view from the client's state. e() sets it GONE (8) only when a client
 * exists, u() passes and o() is false, and VISIBLE (0) in every other case, including when there
 * is no client. b() hides it before super.b(), and d() shows it.
 */
package com.google.android.gms.internal;

import android.view.View;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

@Hide
public final class zzbbv
  extends UIController
{
  private final View a;
  
  public zzbbv(View view)
  {
    this.a = view;
  }
  
  private final void e()
  {
    RemoteMediaClient client = a();
    // All three checks must pass to hide the view; a missing client alone makes it visible.
    if ((client != null) && (client.u()) && (!client.o()))
    {
      this.a.setVisibility(8);
      return;
    }
    this.a.setVisibility(0);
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
    this.a.setVisibility(8);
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
    this.a.setVisibility(0);
  }
}
