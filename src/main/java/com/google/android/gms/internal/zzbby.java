/*
 * Drives a mute toggle button. It keeps the application context so that b() and e() can look up
 * the current CastSession through CastContext.a(d).b().b(). The session-taking a() creates one
 * zzbbz listener the first time, registers it on the session and refreshes the button. b()
 * disables the button and removes the listener from whichever session is current at that moment.
 * e() enables the button only when there is a session, its p() check passes and the client's u()
 * check passes, and it sets the selected state and description from session.j().
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.widget.ImageView;

import com.google.android.gms.R;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

@Hide
public final class zzbby
  extends UIController
{
  private final ImageView a;
  private final String b;
  private final String c;
  private final Context d;
  /**
   * Created lazily in a() and kept afterwards, so the same listener object is both added and
   * removed.
   */
  private Cast.Listener e;
  
  public zzbby(ImageView button, Context context)
  {
    this.a = button;
    this.d = context.getApplicationContext();
    this.b = this.d.getString(R.string.cast_mute);
    this.c = this.d.getString(R.string.cast_unmute);
    this.a.setEnabled(false);
    this.e = null;
  }
  
  private final void a(boolean muted)
  {
    // The selected state carries the mute flag, letting the drawable's selected state show it.
    this.a.setSelected(muted);
    // true selects the cast_unmute description (c), false the cast_mute one (b).
    this.a.setContentDescription(muted ? this.c : this.b);
  }
  
  @Override
  public final void a(CastSession session)
  {
    if (this.e == null) {
      this.e = new zzbbz(this);
    }
    super.a(session);
    session.a(this.e);
    e();
  }
  
  @Override
  public final void b()
  {
    this.a.setEnabled(false);
    // The session is looked up again here rather than stored, so the listener is removed only from
    // the session that is current when b() runs.
    CastSession session = CastContext.a(this.d).b().b();
    if ((session != null) && (this.e != null)) {
      session.b(this.e);
    }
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
  
  protected final void e()
  {
    CastSession session = CastContext.a(this.d).b().b();
    if ((session != null) && (session.p()))
    {
      RemoteMediaClient client = a();
      if ((client != null) && (client.u())) {
        this.a.setEnabled(true);
      } else {
        this.a.setEnabled(false);
      }
      // The selected state is updated even when the button was just disabled because the client
      // failed u().
      if (session.j())
      {
        a(true);
        return;
      }
      a(false);
      return;
    }
    // With no session or a failed p() check, the selected state and description keep their last
    // values.
    this.a.setEnabled(false);
  }
}
