/*
 * Orders VideoFormat objects by fourcc descending, then by width, height and fps ascending;
 * formats equal in all four compare as zero.
 */
package unnamed;

import java.util.Comparator;

final class PriorityComparator implements Comparator {
	private DeviceConnection owner;

	PriorityComparator(DeviceConnection owner) {}

	@Override
	public final int compare(Object lhs, Object rhs) {
		VideoFormat i1 = (VideoFormat) lhs;
		VideoFormat i2 = (VideoFormat) rhs;

		return compareFrameInfo(i1, i2);
	}

	private static int compareFrameInfo(VideoFormat k1, VideoFormat k2) {
		int c = 0;
		if (k1.fourcc != k2.fourcc) {
			// Reversed operands: fourcc 2 against 5 gives 3, so the larger fourcc sorts first.
			c = k2.fourcc - k1.fourcc;
		} else if (k1.width != k2.width) {
			c = k1.width - k2.width;
		} else if (k1.height != k2.height) {
			c = k1.height - k2.height;
		} else if (k1.fps != k2.fps) {
			c = k1.fps - k2.fps;
		}
		return c;
	}
}
