/* Stand-in for the Cauly ad SDK's ad host (not served): the context an ad shows in and the options the app set for it. */
package com.fsn.cauly.Y;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdHost {
    public final Context b;
    public final Map<String, Object> z = new HashMap<String, Object>();

    public AdHost(Context context) {
        this.b = context;
    }
}
