/*
 * Drives a ProgressBar through ProgressListener callbacks at the interval b. The session-taking
 * a() registers this object with client.a(this, b). When u() passes, it seeds the bar with g() as
 * the max and f() as the progress; otherwise it resets the bar to 0 of 1. With no client it does
 * nothing. b() removes the listener and resets the bar. c() only resets the bar when there is no
 * client or u() fails, and otherwise leaves progress to the callbacks.
 */
package com.google.android.gms.internal;

import android.widget.ProgressBar;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

@Hide
public final class zzbcb
  extends UIController
  implements RemoteMediaClient.ProgressListener
{
  private final ProgressBar a;
  private final long b;
  
  public zzbcb(ProgressBar progressBar, long intervalMs)
  {
    this.a = progressBar;
    this.b = intervalMs;
  }
  
  @Override
  public final void a(long progress, long duration)
  {
    // The (int) casts keep only the low 32 bits of each long, so values above Integer.MAX_VALUE do
    // not carry over unchanged.
    this.a.setMax((int)duration);
    this.a.setProgress((int)progress);
  }
  
  @Override
  public final void a(CastSession session)
  {
    super.a(session);
    RemoteMediaClient client = a();
    if (client != null)
    {
      client.a(this, this.b);
      if (client.u())
      {
        this.a.setMax((int)client.g());
        this.a.setProgress((int)client.f());
        return;
      }
      // Max 1 with progress 0 shows an empty bar without using a max of zero.
      this.a.setMax(1);
      this.a.setProgress(0);
    }
  }
  
  @Override
  public final void b()
  {
    if (a() != null) {
      a().a(this);
    }
    this.a.setMax(1);
    this.a.setProgress(0);
    super.b();
  }
  
  @Override
  public final void c()
  {
    RemoteMediaClient client = a();
    if ((client == null) || (!client.u()))
    {
      this.a.setMax(1);
      this.a.setProgress(0);
    }
  }
}
