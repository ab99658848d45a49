/* Stand-in for the Cauly ad SDK's accelerated popup ad (not served). */
package com.fsn.cauly.Y;

import android.content.Context;

public class am extends ah {
    public final Context m_2;

    public am(AdHost host) {
        super(host);
        this.m_2 = host.b;
    }
}
