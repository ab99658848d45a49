/*
 * Describes an audio stream by its sample rate, sample size and channel count. Two instances are
 * equal when all three ints match, and the hash mixes the same three values. A copy is a
 * field-for-field clone, so it shares no state with the original.
 */
package unnamed;

import com.dradalia.camerafi.vl;

/** Audio format description */
public class AudioFormat implements Cloneable {
	/** Sample-rate, in hertz */
	public int sampleRate;
	/** Bits per sample */
	public int bitsPerSample;
	/** Number of channels */
	public int channelCount;

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof AudioFormat)
				&& sampleRate == ((AudioFormat) obj).sampleRate
				&& bitsPerSample == ((AudioFormat) obj).bitsPerSample
				&& channelCount == ((AudioFormat) obj).channelCount;
	}

	@Override
	public int hashCode() {
		// Folds in each field times 31, e.g. 44100 Hz, 16 bit, 2 ch gives (44100*31+16)*31+2 =
		// 42380598.
		int result = sampleRate;
		result = 31 * result + bitsPerSample;
		result = 31 * result + channelCount;
		return result;
	}

	@Override
	public String toString() {
		// Keeps the default class@hash text and appends the values, e.g. " (44100hz, 16bit, 2ch)".
		return super.toString() + String.format(" (%dhz, %dbit, %dch)",
			sampleRate,
			bitsPerSample,
			channelCount);
	}

	public AudioFormat copy() {
		AudioFormat format;
		try {
			format = (AudioFormat) super.clone();
		} catch (CloneNotSupportedException e) {
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			// Only reached if cloning fails; the result then has all fields at zero.
			format = new AudioFormat();
		}
		return format;
	}
}
