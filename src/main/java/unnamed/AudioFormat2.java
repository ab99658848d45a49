/*
 * Holds a sample rate and a channel count for printing by toString; isValid always returns true.
 */
package unnamed;

public class AudioFormat2 {
	public int sampleRate;
	public int channelCount;

	public boolean isValid() {
		return true;
	}

	public String toString() {
		return String.format("AudioFormat(sampleRate:%d, channelCount:%d)", sampleRate, channelCount);
	}
}
