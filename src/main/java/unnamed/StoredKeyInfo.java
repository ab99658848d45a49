/*
 * Public fields filled by SerialKeyPrefs, with personal key state first and business key state
 * second.
 */
package unnamed;

public class StoredKeyInfo {
	public String serialKey;
	public String email;
	public Boolean isKeyAuth;
	public String expiryDate;
	
	public String businessSerialKey;
	public String businessEmail;
	public Boolean isBusinessKeyAuth;
	public String businessExpiryDate;
}
