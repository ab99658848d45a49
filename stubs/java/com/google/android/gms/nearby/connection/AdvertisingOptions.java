/* Stand-in for Play services' Nearby AdvertisingOptions (not served). */
package com.google.android.gms.nearby.connection;

public final class AdvertisingOptions {
    private Strategy a;

    public static final class Builder {
        private final AdvertisingOptions a = new AdvertisingOptions();

        /** setStrategy */
        public final Builder a(Strategy strategy) {
            a.a = strategy;
            return this;
        }

        /** build */
        public final AdvertisingOptions a() {
            return a;
        }
    }
}
