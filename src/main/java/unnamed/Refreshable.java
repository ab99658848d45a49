/*
 * Declares one callback, onCancel, for implementers to react to a cancel.
 */
package unnamed;

public interface Refreshable {
	public abstract void onCancel();
}
