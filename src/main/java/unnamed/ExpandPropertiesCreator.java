/*
 * Parcelable.Creator for ExpandProperties. createFromParcel builds each instance with the
 * ExpandProperties constructor that takes a Parcel, and newArray returns an array of the requested
 * length with every slot null.
 */
package unnamed;

import android.os.Parcel;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView.ExpandProperties;

public final class ExpandPropertiesCreator implements android.os.Parcelable.Creator {
	public Object createFromParcel(Parcel parcel) {
		return createExpandProperties(parcel);
	}

	public Object[] newArray(int i) {
		return newExpandPropertiesArray(i);
	}

	public ExpandProperties createExpandProperties(Parcel parcel) {
		return new ExpandProperties(parcel);
	}

	public ExpandProperties[] newExpandPropertiesArray(int i) {
		return new ExpandProperties[i];
	}
}
