/* Stand-in for Play services' Nearby status params (not served). */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzctv implements Parcelable {
    private final int a;

    public zzctv(int value) {
        this.a = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
    }
}
