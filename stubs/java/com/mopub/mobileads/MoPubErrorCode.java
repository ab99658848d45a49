/* Stand-in for the MoPub SDK's MoPubErrorCode (not served). */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
