package unnamed;

import com.dradalia.camerafi.vl;

import java.util.Queue;

public class SettingsState implements Cloneable {
	public Queue<QueuedItem> pending;
	public int width;
	public int height;
	public int bitrate;
	public int quality;
	public float scale;
	public int sampleRate;
	public int channels;
	public int timeout;
	public int retries;
	public boolean enabled;
	public boolean running;
	public boolean paused;
	public boolean closed;
	public int frameCount;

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
