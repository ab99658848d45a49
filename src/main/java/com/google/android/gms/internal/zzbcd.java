/*
 * Enables a single view only when a client exists, u() passes and both l() and v() are false; any
 * other state disables it. The session-taking a() and c() reevaluate through e(), and b() and d()
 * disable the view directly.
 */
package com.google.android.gms.internal;

import android.view.View;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

@Hide
public final class zzbcd
  extends UIController
{
  private final View a;
  
  public zzbcd(View view)
  {
    this.a = view;
    // Starts disabled until e() first runs.
    this.a.setEnabled(false);
  }
  
  private final void e()
  {
    RemoteMediaClient client = a();
    if ((client != null) && (client.u()) && (!client.l()) && (!client.v()))
    {
      this.a.setEnabled(true);
      return;
    }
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
    this.a.setEnabled(false);
  }
}
