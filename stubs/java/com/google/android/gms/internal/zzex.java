/* Stand-in for Play services' parcel helper (not served). */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzex {
    /** writeParcelable, preceded by a presence flag */
    public static void a(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
