/* Stand-in for the Cauly ad SDK's popup ad (not served): its close button image. */
package com.fsn.cauly.Y;

import android.graphics.Bitmap;

public class ah {
    public final AdHost n;
    public Closer o_2;
    /** Whether the small close button is used. */
    public boolean l;
    public Bitmap b;

    public ah(AdHost host) {
        this.n = host;
    }
}
