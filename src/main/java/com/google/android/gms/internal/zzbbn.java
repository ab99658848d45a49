/*
 * Keeps a view's enabled state and content description in step with the tracks of the current
 * remote media. e() makes the whole decision: the view is enabled and given the closed-captions
 * string only when a client exists, its u() check passes, the media's tracks form a selectable set
 * and v() is false, and every other path disables it and gives it the unavailable string. The
 * session-taking a() and c() both end by running e(), while b() and d() just disable the view.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.view.View;

import com.google.android.gms.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

import java.util.List;

@Hide
public final class zzbbn
  extends UIController
{
  private final String b;
  private final String c;
  private final View a;
  
  public zzbbn(View view, Context context)
  {
    this.a = view;
    this.b = context.getString(R.string.cast_closed_captions);
    this.c = context.getString(R.string.cast_closed_captions_unavailable);
    // Starts disabled, so the view can't be used before the session-taking a() runs.
    this.a.setEnabled(false);
  }
  
  private final void e()
  {
    RemoteMediaClient client = a();
    if ((client != null) && (client.u()))
    {
      // Selectable once a track of type 1 or a second track of type 2 is found.
      boolean hasSelectableTracks = false;
      // A null MediaInfo or an empty or null track list leaves hasSelectableTracks false, which
      // disables the view below.
      MediaInfo info = client.i();
      if (info != null)
      {
        List<MediaTrack> tracks = info.f();
        if ((tracks != null) && (!tracks.isEmpty()))
        {
          // Counts type-2 tracks. For example, types [2, 3, 2] reach a count of 2 on the third
          // track and stop the loop, while a lone [2] never marks the set selectable.
          int count = 0;
          for (MediaTrack track : tracks)
          {
            if (track.b() == 2)
            {
              count++;
              if (count > 1)
              {
                hasSelectableTracks = true;
                break;
              }
            }
            else if (track.b() == 1)
            {
              hasSelectableTracks = true;
              break;
            }
          }
        }
      }
      if ((hasSelectableTracks) && (!client.v()))
      {
        this.a.setEnabled(true);
        this.a.setContentDescription(this.b);
        return;
      }
      this.a.setEnabled(false);
      this.a.setContentDescription(this.c);
      return;
    }
    this.a.setEnabled(false);
    this.a.setContentDescription(this.c);
  }
  
  @Override
  public final void a(CastSession session)
  {
    super.a(session);
    // e() sets the enabled state on every path, so the final state comes from e(), not from this
    // line.
    this.a.setEnabled(true);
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
