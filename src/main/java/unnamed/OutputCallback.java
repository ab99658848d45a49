package unnamed;

public interface OutputCallback
{
	public void setIntValue( final int val);
	
	public void setLongValue( final long val);
}
