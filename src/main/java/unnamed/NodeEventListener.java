package unnamed;

public interface NodeEventListener
{	
	public void onNodeEvent( BaseEncoder node, final int msg, Object... args);
}
