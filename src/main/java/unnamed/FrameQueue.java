/*
 * Declares a queue of video frames with a settable rectangle, frames added and taken singly, and a
 * full list.
 */
package unnamed;

import java.util.ArrayList;

public interface FrameQueue
{
	void setRect( final int x, final int y, final int width, final int height);

	void addFrame( final VideoFormat frame);

	VideoFormat takeFrame();

	ArrayList<VideoFormat> getFrames();
}
