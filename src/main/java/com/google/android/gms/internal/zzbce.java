/*
 * Shows and enables a next-item view when the media status reports an item after the current one.
 * e() treats any n() value other than 0 as having a next item. When n() is 0, it looks up the
 * index of k() through e() and requires that index to be below p() - 1. The view is VISIBLE and
 * enabled when there is a next item and v() is false; otherwise it takes the caller's hidden
 * visibility b and is disabled.
 */
package com.google.android.gms.internal;

import android.view.View;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

@Hide
public final class zzbce
  extends UIController
{
  private final int b;
  private final View a;
  
  public zzbce(View view, int hiddenVisibility)
  {
    this.a = view;
    // Kept as given and applied unchanged by setVisibility, such as 4 (INVISIBLE) or 8 (GONE).
    this.b = hiddenVisibility;
    this.a.setEnabled(false);
  }
  
  private final void e()
  {
    RemoteMediaClient client = a();
    if ((client != null) && (client.u()))
    {
      MediaStatus status = client.h();
      boolean hasNext;
      if (status.n() == 0)
      {
        // Only an item before the last one in the queue has a next item.
        Integer index = status.e(status.k());
        // With p() = 3, index 1 gives 1 < 2 and so a next item, while index 2 gives 2 < 2 and
        // none; a null index also means no next item.
        hasNext = (index != null) && (index.intValue() < status.p() - 1);
      }
      else
      {
        hasNext = true;
      }
      if ((hasNext) && (!client.v()))
      {
        this.a.setVisibility(0);
        this.a.setEnabled(true);
        return;
      }
      this.a.setVisibility(this.b);
      this.a.setEnabled(false);
      return;
    }
    // With no client or a failed u() check, only the enabled state changes, and the visibility
    // keeps its last value.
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
