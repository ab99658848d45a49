/* Stand-in for Play services' Nearby connection request params (not served). */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzctd implements Parcelable {
    private final String a;

    public zzctd(String value) {
        this.a = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
    }
}
