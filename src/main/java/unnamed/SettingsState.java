/*
 * Holds display settings as public fields: size, position, rotation, source and destination size,
 * flips, visibility, z-order and a queue of ViewBox items. copy is a shallow Object.clone, so the
 * copy and the original share the same viewBoxQueue. If cloning fails, a new instance with default
 * field values is returned instead.
 */
package unnamed;

import com.dradalia.camerafi.vl;

import java.util.Queue;

public class SettingsState implements Cloneable {
	public Queue<ViewBox> viewBoxQueue;
	public int width;
	public int height;
	public int x;
	public int y;
	public float rotation;
	public int dstWidth;
	public int dstHeight;
	public int srcWidth;
	public int srcHeight;
	public boolean flipV;
	public boolean flipH;
	public boolean hidden;
	public boolean viewBoxEnabled;
	public int zOrder;

	@Override
	public Object clone() {
		return copy();
	}

	public SettingsState copy() {
		SettingsState state;
		try {
			state = (SettingsState) super.clone();
		} catch (CloneNotSupportedException e) {
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			state = new SettingsState();
		}
		return state;
	}
}
