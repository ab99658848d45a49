/* Stand-in for Play services' Nearby DiscoveryOptions (not served). */
package com.google.android.gms.nearby.connection;

public final class DiscoveryOptions {
    private Strategy a;

    public static final class Builder {
        private final DiscoveryOptions a = new DiscoveryOptions();

        /** setStrategy */
        public final Builder a(Strategy strategy) {
            a.a = strategy;
            return this;
        }

        /** build */
        public final DiscoveryOptions a() {
            return a;
        }
    }
}
