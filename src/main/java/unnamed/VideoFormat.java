/*
 * Describes a video stream by image format code, width, height and frame rate. Two instances are
 * equal when all four ints match, and the hash mixes the same four values. getFormatName
 * recognises the two format constants and reports any other code as "UNKNOWN". A copy is a
 * field-for-field clone.
 */
package unnamed;

import com.dradalia.camerafi.vl;

/** Video format description */
public class VideoFormat implements Cloneable {
	/** Type of image formats */
	final public static int FORMAT_MJPEG = 0x100;
	final public static int FORMAT_YUYV = 0x14;

	/** Image format */
	public int fourcc;
	/** Image width */
	public int width;
	/** Image height */
	public int height;
	/** Frame rate */
	public int fps;

	public final String getFormatName() {
		int imageFormat = fourcc;

		String format;
		if (imageFormat == VideoFormat.FORMAT_MJPEG) {
			format = "MJPEG";
		} else if (imageFormat == VideoFormat.FORMAT_YUYV) {
			format = "YUYV";
		} else {
			format = "UNKNOWN";
		}

		return format;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof VideoFormat)
			&& fourcc == ((VideoFormat) obj).fourcc
			&& width == ((VideoFormat) obj).width
			&& height == ((VideoFormat) obj).height
			&& fps == ((VideoFormat) obj).fps;
	}

	@Override
	public int hashCode() {
		// Folds in each field times 31, in the order fourcc, width, height, fps, the same fields
		// that equals compares.
		int result = fourcc;
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + fps;
		return result;
	}

	@Override
	public String toString() {
		// The format code is printed in decimal, so FORMAT_MJPEG appears as "256fmt" and
		// FORMAT_YUYV as "20fmt".
		return super.toString() + String.format(" (%dx%d@%d, %dfmt)",
			width,
			height,
			fps,
			fourcc);
	}

	public VideoFormat copy() {
		VideoFormat format;
		try {
			format = (VideoFormat) super.clone();
		} catch (CloneNotSupportedException e) {
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			// Only reached if cloning fails; the result then has all fields at zero.
			format = new VideoFormat();
		}
		return format;
	}
}
