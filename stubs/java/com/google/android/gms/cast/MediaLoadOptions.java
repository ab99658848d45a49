/* Stand-in for Play services' Cast MediaLoadOptions (not served). */
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaLoadOptions {
    private boolean a;
    private long b;
    private long[] c;
    private JSONObject d;

    public static final class Builder {
        /**
         * Autoplay starts false here, unlike Play services' builder, which defaults it to true.
         */
        private final MediaLoadOptions a = new MediaLoadOptions();

        /** setAutoplay */
        public final Builder a(boolean autoplay) {
            a.a = autoplay;
            return this;
        }

        /** setPlayPosition */
        public final Builder a(long position) {
            a.b = position;
            return this;
        }

        /** setActiveTrackIds */
        public final Builder a(long[] trackIds) {
            a.c = trackIds;
            return this;
        }

        /** setCustomData */
        public final Builder a(JSONObject customData) {
            a.d = customData;
            return this;
        }

        /** build */
        public final MediaLoadOptions a() {
            return a;
        }
    }
}
