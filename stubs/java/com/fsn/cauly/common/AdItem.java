/* Stand-in for the Cauly ad SDK's ad item (not served): one ad as the server sent it. */
package com.fsn.cauly.common;

public class AdItem {
    public String tag;
    public String payload;
    public String landingUrl;
    public String trackingCode;
    /** A colour name or #rrggbb. */
    public String theme;
    public Banner banner;
    public Skin skin;

    public static class Banner {
        public String imageUrl;
        public AdButton[] buttons;
    }

    public static class Skin {
        /** 2 "skip a while", 3 and 4 a countdown */
        public int skipType;
    }
}
