/* Stand-in for Kakao AdFit's Clock (not served): the time now. */
package com.kakao.adfit.common.util;

public interface Clock {
    Companion Companion = new Companion();

    long now();

    final class Companion {
        private static final Clock DEFAULT = new Clock() {
            @Override
            public long now() {
                return System.currentTimeMillis();
            }
        };

        public Clock getDefault() {
            return DEFAULT;
        }
    }
}
