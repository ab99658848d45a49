/*
 * Parcelable.Creator for PlayerProperties. createFromParcel builds each instance with the
 * PlayerProperties constructor that takes a Parcel, and newArray returns an array of the requested
 * length with every slot null.
 */
package unnamed;

import android.os.Parcel;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView.PlayerProperties;

public final class PlayerPropertiesCreator implements android.os.Parcelable.Creator {
	public Object createFromParcel(Parcel parcel) {
		return createPlayerProperties(parcel);
	}

	public Object[] newArray(int i) {
		return newPlayerPropertiesArray(i);
	}

	public PlayerProperties createPlayerProperties(Parcel parcel) {
		return new PlayerProperties(parcel);
	}

	public PlayerProperties[] newPlayerPropertiesArray(int i) {
		return new PlayerProperties[i];
	}
}
