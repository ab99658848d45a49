package com.dradalia.camerafi2;

import android.graphics.Rect;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A phone's window as the app sees it: its visible part starts below the status bar (24dp), which Robolectric's
 * window lacks (its visible frame is the whole display). Set for every test in robolectric.properties, so that
 * all share one sandbox.
 */
@Implements(ViewGroup.class)
public class StatusBarWindow extends ShadowViewGroup {
    @Implementation
    @Override
    protected void getWindowVisibleDisplayFrame(Rect outRect) {
        super.getWindowVisibleDisplayFrame(outRect);
        outRect.top = Math.round(24 * realViewGroup.getResources().getDisplayMetrics().density);
    }
}
