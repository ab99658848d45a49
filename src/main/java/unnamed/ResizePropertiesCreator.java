/*
 * Parcelable.Creator for ResizeProperties. createFromParcel builds each instance with the
 * ResizeProperties constructor that takes a Parcel, and newArray returns an array of the requested
 * length with every slot null.
 */
package unnamed;

import android.os.Parcel;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView.ResizeProperties;

public final class ResizePropertiesCreator implements android.os.Parcelable.Creator {
	public Object createFromParcel(Parcel parcel) {
		return createResizeProperties(parcel);
	}

	public Object[] newArray(int i) {
		return newResizePropertiesArray(i);
	}

	public ResizeProperties createResizeProperties(Parcel parcel) {
		return new ResizeProperties(parcel);
	}

	public ResizeProperties[] newResizePropertiesArray(int i) {
		return new ResizeProperties[i];
	}
}
