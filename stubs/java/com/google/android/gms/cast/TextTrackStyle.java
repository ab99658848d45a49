/* Stand-in for Play services' Cast TextTrackStyle (not served). */
package com.google.android.gms.cast;

public final class TextTrackStyle {
}
