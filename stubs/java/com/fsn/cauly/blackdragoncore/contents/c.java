/* Stand-in for the Cauly ad SDK's ad content view (not served). */
package com.fsn.cauly.blackdragoncore.contents;

import android.content.Context;
import android.widget.FrameLayout;

public class c extends FrameLayout {
    public c(Context context) {
        super(context);
    }
}
