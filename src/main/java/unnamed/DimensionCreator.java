/*
 * Parcelable.Creator for Dimension. createFromParcel rebuilds an instance through Dimension's
 * Parcel constructor, and newArray returns an array of the given length whose slots are all null.
 */
package unnamed;

import android.os.Parcel;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView.Dimension;

public final class DimensionCreator implements android.os.Parcelable.Creator {
	public Object createFromParcel(Parcel parcel) {
		return createDimension(parcel);
	}

	public Object[] newArray(int i) {
		return newDimensionArray(i);
	}

	public Dimension createDimension(Parcel parcel) {
		return new Dimension(parcel);
	}

	public Dimension[] newDimensionArray(int i) {
		return new Dimension[i];
	}
}
