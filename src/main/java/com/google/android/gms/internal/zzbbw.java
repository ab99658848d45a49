/*
 * Fills a TextView from the metadata of the current queue item, which it gets from client.s(). The
 * keys are copied when the object is built and tried in order, and the text becomes the value of
 * the first key the metadata contains. If the item, its MediaInfo or its metadata is missing, c()
 * returns early and leaves the text unchanged. When no key matches, the text is cleared. c() is
 * the only callback overridden.
 */
package com.google.android.gms.internal;

import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.internal.Hide;

import java.util.ArrayList;
import java.util.List;

@Hide
public final class zzbbw
  extends UIController
{
  private final TextView a;
  private final List<String> b = new ArrayList<String>();
  
  public zzbbw(TextView textView, List<String> keys)
  {
    this.a = textView;
    // addAll copies into this class's own list, so later changes to the caller's list don't change
    // the lookup order.
    this.b.addAll(keys);
  }
  
  @Override
  public final void c()
  {
    RemoteMediaClient client = a();
    // A missing client or a failed u() check leaves the text unchanged.
    if ((client != null) && (client.u()))
    {
      MediaQueueItem item = client.s();
      if (item == null) {
        return;
      }
      MediaInfo info = item.a();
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
      // Also reached when the key list is empty, so an empty list always clears the text.
      this.a.setText("");
    }
  }
}
