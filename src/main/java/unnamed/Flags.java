/*
 * Process-wide static booleans with no synchronization; every flag starts false.
 */
package unnamed;

public class Flags {

	public static boolean	streaming;
	public static boolean	recording;
	public static boolean	chatScrolling;
	public static boolean	fourthFlag;
	public static boolean	screenRecording;
}
