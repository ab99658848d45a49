/*
 * Parcelable.Creator for OrientationProperties. createFromParcel restores each instance through
 * the OrientationProperties constructor that reads from a Parcel, and newArray allocates an array
 * of the requested length with every element null.
 */
package unnamed;

import android.os.Parcel;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView.OrientationProperties;

public final class OrientationPropertiesCreator implements
		android.os.Parcelable.Creator {
	public Object createFromParcel(Parcel parcel) {
		return createOrientationProperties(parcel);
	}

	public Object[] newArray(int i) {
		return newOrientationPropertiesArray(i);
	}

	public OrientationProperties createOrientationProperties(Parcel parcel) {
		return new OrientationProperties(parcel);
	}

	public OrientationProperties[] newOrientationPropertiesArray(int i) {
		return new OrientationProperties[i];
	}
}
