/*
 * Declares the callback a node uses to report a numbered event with extra arguments.
 */
package unnamed;

public interface NodeEventListener
{	
	public void onEvent( BaseEncoder node, final int msg, Object... args);
}
