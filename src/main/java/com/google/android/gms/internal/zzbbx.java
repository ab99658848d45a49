/*
 * Fills a TextView from media metadata, using the first of the given keys that the metadata
 * contains. Unlike zzbbw, it reads the MediaInfo from the status object returned by client.h()
 * instead of a queue item. A missing MediaInfo or metadata leaves the text unchanged, and no
 * matching key clears it. Only c() is overridden.
 */
package com.google.android.gms.internal;

import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

import java.util.ArrayList;
import java.util.List;

@Hide
public final class zzbbx
  extends UIController
{
  private final TextView a;
  private final List<String> b = new ArrayList<String>();
  
  public zzbbx(TextView textView, List<String> keys)
  {
    this.a = textView;
    // Copied into this class's own list, so the caller can change theirs without affecting the
    // lookup.
    this.b.addAll(keys);
  }
  
  @Override
  public final void c()
  {
    RemoteMediaClient client = a();
    if ((client != null) && (client.u()))
    {
      MediaInfo info = client.h().e();
      if (info == null) {
        return;
      }
      MediaMetadata metadata = info.d();
      if (metadata == null) {
        return;
      }
      // Shows the first key present in the metadata.
      for (String key : this.b)
      {
        if (metadata.a(key))
        {
          this.a.setText(metadata.b(key));
          return;
        }
      }
      // With an empty key list this line always runs, leaving the view blank.
      this.a.setText("");
    }
  }
}
