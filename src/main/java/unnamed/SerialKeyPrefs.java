/*
 * Loads stored personal and business key state from default shared preferences into a
 * StoredKeyInfo, and formats serial key text. Missing entries load as empty strings and false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SerialKeyPrefs {
	public static void loadSerialKeyInfo(Context context, StoredKeyInfo storedKeyInfo) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		storedKeyInfo.serialKey = prefs.getString("serialkey", "");
		storedKeyInfo.email = prefs.getString("email", "");
		storedKeyInfo.isKeyAuth = prefs.getBoolean("isKeyAuth", false);
		storedKeyInfo.expiryDate = prefs.getString("expiryDate", "");
	}
	
	public static void loadBusinessKeyInfo(Context context, StoredKeyInfo storedKeyInfo) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		storedKeyInfo.businessSerialKey = prefs.getString("serialkey_business", "");
		storedKeyInfo.businessEmail = prefs.getString("email_business", "");
		storedKeyInfo.isBusinessKeyAuth = prefs.getBoolean("isKeyAuth_business", false);
		storedKeyInfo.businessExpiryDate = prefs.getString("expiryDate_business", "");
	}
	
	/**
	 * Uppercases the key and removes hyphens, then requires exactly 15 characters, regrouped into
	 * five blocks of three. Both "abc-def-ghi-jkl-mno" and "abcdefghijklmno" give
	 * "ABC-DEF-GHI-JKL-MNO". Any other length returns "". Spaces are not removed, so they count
	 * toward the length.
	 */
	public static String normalizeSerialKey(String originalKey) {
		String normalizedKey = "";
		String onlyAlphanumeric = originalKey.toUpperCase().replace("-", "");
		if (onlyAlphanumeric.length() == 15 ) {
			normalizedKey = onlyAlphanumeric.substring(0, 3);
			for (int i = 1; i < 5; i++) {
				normalizedKey += "-" + onlyAlphanumeric.substring(3 * i, 3 * i + 3);
			}
		}
		return normalizedKey;
	}
	
	public static String joinKeyParts(String part1, String part2, String part3) {
		// The output order is part1, part3, part2: ("A", "B", "C") gives "A-C-B".
		return String.format("%s-%s-%s", part1, part3, part2);
	}
}
