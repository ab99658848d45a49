/*
 * Callback that receives a time value, rectangles given as an object with four doubles, and an end
 * time.
 */
package unnamed;

public interface PathSink {
	void onTime(long time);

	void onRect(Object p, double r, double b, double l, double t);

	void onEnd(long time);
}
