/*
 * Switches between two seek bars according to client.l(). The first bar is made non-clickable,
 * given no visible thumb, pinned full at 1 of 1, and given a zzbbu touch listener; it shows when
 * l() is true, and the second bar shows otherwise. Visibility changes only when a client exists
 * and its u() check passes; otherwise both bars keep whatever visibility they had.
 */
package com.google.android.gms.internal;

import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

@Hide
public final class zzbbt
  extends UIController
{
  private final SeekBar a;
  private final SeekBar b;
  
  public zzbbt(SeekBar liveSeekBar, SeekBar progressSeekBar)
  {
    this.a = liveSeekBar;
    this.b = progressSeekBar;
    this.a.setClickable(false);
    // zzs.e() chooses between removing the thumb and using a ColorDrawable of color 0, which is
    // fully transparent, so no thumb shows either way.
    if (com.google.android.gms.common.util.zzs.e()) {
      this.a.setThumb(null);
    } else {
      this.a.setThumb(new ColorDrawable(0));
    }
    // Max 1 with progress 1 draws the bar completely filled.
    this.a.setMax(1);
    this.a.setProgress(1);
    this.a.setOnTouchListener(new zzbbu(this));
  }
  
  private final void e()
  {
    RemoteMediaClient client = a();
    if ((client != null) && (client.u()))
    {
      boolean live = client.l();
      // 0 is VISIBLE and 4 is INVISIBLE, so exactly one of the two bars shows, and the hidden one
      // keeps its space.
      this.a.setVisibility(live ? 0 : 4);
      this.b.setVisibility(!live ? 0 : 4);
    }
  }
  
  @Override
  public final void a(CastSession session)
  {
    super.a(session);
    e();
  }
  
  @Override
  public final void c()
  {
    e();
  }
}
