/* Stand-in for the Cauly ad SDK's dialog ad (not served). */
package com.fsn.cauly.Y;

public class y {
    public final AdHost n;
    public final t t;

    public y(AdHost host, t container) {
        this.n = host;
        this.t = container;
    }
}
