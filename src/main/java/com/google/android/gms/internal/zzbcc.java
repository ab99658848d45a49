/*
 * Drives a SeekBar through ProgressListener callbacks at the interval b, with the flag c gating
 * those callbacks. a(boolean) sets the flag, and while it is false, progress callbacks are
 * ignored. The session-taking a() registers this object and seeds and enables the bar when a
 * client exists and u() passes; every other case, including no client, resets the bar to 0 of 1
 * and disables it. b() removes the listener and resets the bar. c() is not overridden, and d() is
 * overridden with an empty body.
 */
package com.google.android.gms.internal;

import android.widget.SeekBar;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

@Hide
public final class zzbcc
  extends UIController
  implements RemoteMediaClient.ProgressListener
{
  private final SeekBar a;
  private final long b;
  /**
   * Starts true, so callbacks update the bar until a(false) is called.
   */
  private boolean c = true;
  
  public zzbcc(SeekBar seekBar, long intervalMs)
  {
    this.a = seekBar;
    this.b = intervalMs;
    this.a.setEnabled(false);
  }
  
  @Override
  public final void a(long progress, long duration)
  {
    // While c is false, updates are dropped rather than queued, so the bar catches up on the first
    // callback after a(true).
    if (this.c)
    {
      this.a.setMax((int)duration);
      this.a.setProgress((int)progress);
      this.a.setEnabled(true);
    }
  }
  
  @Override
  public final void a(CastSession session)
  {
    super.a(session);
    RemoteMediaClient client = a();
    if (client != null)
    {
      // Registered even when u() fails, so later callbacks can fill and enable the bar.
      client.a(this, this.b);
      if (client.u())
      {
        this.a.setMax((int)client.g());
        this.a.setProgress((int)client.f());
        this.a.setEnabled(true);
        return;
      }
    }
    this.a.setMax(1);
    this.a.setProgress(0);
    this.a.setEnabled(false);
  }
  
  public final void a(boolean updatesAllowed)
  {
    this.c = updatesAllowed;
  }
  
  @Override
  public final void b()
  {
    if (a() != null) {
      a().a(this);
    }
    this.a.setMax(1);
    this.a.setProgress(0);
    this.a.setEnabled(false);
    super.b();
  }
  
  /**
   * Empty body, so d() leaves the bar's values and enabled state as they are.
   */
  @Override
  public final void d() {}
}
