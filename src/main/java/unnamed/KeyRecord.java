/*
 * Plain mutable holder for one serial key's data: the key, its email, an expiry date kept as text,
 * a status node, and a free-form note. No setter checks its input.
 */
package unnamed;

public class KeyRecord {
	private String serialKey;
	private String email;
	private String expiryDate;
	private FileSourceNode statusInfo;
	private String note;
	
	public String getSerialKey() {
		return serialKey;
	}
	public void setSerialKey(String serialKey) {
		this.serialKey = serialKey;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public FileSourceNode getStatusInfo() {
		return statusInfo;
	}
	public void setStatusInfo(FileSourceNode statusInfo) {
		this.statusInfo = statusInfo;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
}
