/*
 * Carries the data one drawer row shows: tag and name strings, switchStatus, resource ids and
 * colour read by DrawerLeftAdapter, an optional icon drawable, delete and edit flags, and extra
 * objects printed by toString.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * An entry shown in the left drawer list.
 */

public class DrawerLeftItem {
	public String tagKey = "";
	public String tagValue = "";
	public String nameKey = "";
	public String nameValue = "";
	/**
	 * The adapter reads this: 0, 1 and 2 pick switch styles, and any other value hides the top
	 * row.
	 */
	public int switchStatus;
	public int backgroundRes;
	public int iconRes;
	public int backgroundColor;
	public Drawable icon = null;
	public boolean deletable = false;
	public boolean editable = false;

	public EventNames extraState = new EventNames();
	public AudioFormat2 extraInfo = new AudioFormat2();
	public boolean repeat = false;
	public boolean hasVideo = false;

	public DrawerLeftItem() {
		super();
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "DrawerLeftItem(Tag:(%s)(%s), Name:(%s)(%s) switchStatus:%d, (isRepeat:%s, hasVideo:%s), %s %s", tagKey, tagValue, nameKey, nameValue, switchStatus, repeat, hasVideo, extraState, extraInfo);
	}
}
