/*
 * Declares a leveled log sink that takes varargs, with levels info 0, warn 1 and error 2.
 */
package unnamed;

public interface LogWriter
{
	public static final int LEVEL_INFO = 0;
	public static final int LEVEL_WARN = 1;
	public static final int LEVEL_ERROR = 2;

	public void log(final int level, Object... args);
}
