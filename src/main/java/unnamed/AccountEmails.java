/*
 * Collects the device's account names that match the platform email pattern, removes duplicates
 * while keeping first-seen order, and offers the result as a list, as an array, or as an exact
 * membership test.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AccountEmails {
	public static ArrayList<String> getAccountEmails(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		ArrayList<String> emailArr = new ArrayList<String>();
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
		for (Account account : accounts) {
			String newEmail =  account.name;
			if (emailPattern.matcher(newEmail).matches()) {
				if (!containsEmail(emailArr, newEmail)) {
					emailArr.add(newEmail);
				}
			}
		}
		return emailArr;
	}
	
	private static boolean containsEmail(ArrayList<String> emailArr, String newEmail) {
		boolean found = false;
		for (int i = 0; i < emailArr.size(); i++) {
			String oldEmail = (String)emailArr.get(i);
			if (newEmail.equals(oldEmail)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public static String[] getAccountEmailArray(Context context) {
		ArrayList<String> emailArr = getAccountEmails(context);
		return (String[])emailArr.toArray(new String[emailArr.size()]);
	}
	
	public static boolean isAccountEmail(Context context, String email) {
		boolean matched = false;
		if (!email.equals("")) {
			String[] arr = getAccountEmailArray(context);
			if (arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					if (email.equals(arr[i])) {
						matched = true;
					}
				}
			}
		}
		return matched;
	}
}
