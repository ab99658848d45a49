package unnamed;

import java.util.Comparator;

final class FrameOrderComparator implements Comparator<Object> {

	FrameOrderComparator(final FileSourceNode fileSourceNode) {
	}

	@Override
	public int compare(Object lh, Object rh) {
		VideoFormat lf = (VideoFormat) lh;
		VideoFormat rf = (VideoFormat) rh;

		// order: fourcc descending, then width, height and fps ascending
		if (lf.fourcc != rf.fourcc) {
			return rf.fourcc - lf.fourcc;
		} else if (lf.width != rf.width) {
			return lf.width - rf.width;
		} else if (lf.height != rf.height) {
			return lf.height - rf.height;
		} else if (lf.fps != rf.fps) {
			return lf.fps - rf.fps;
		} // if
		return 0;
	} // compare

	/**
	 * Compares two formats in the same order as {@link #compare(Object, Object)}.
	 */
	private static int compareFormats(VideoFormat lf, VideoFormat rf) {
		if (lf.fourcc != rf.fourcc) {
			return rf.fourcc - lf.fourcc;
		} else if (lf.width != rf.width) {
			return lf.width - rf.width;
		} else if (lf.height != rf.height) {
			return lf.height - rf.height;
		} else if (lf.fps != rf.fps) {
			return lf.fps - rf.fps;
		} // if
		return 0;
	} // compareFormats

}
