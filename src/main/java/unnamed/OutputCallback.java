package unnamed;

import android.graphics.Bitmap;

public interface OutputCallback
{
	public void setIntValue( final int val);
	
	public void setLongValue( final long val);

	/** The USB camera controller's notices: its status (2: ready), a saved capture's result and a waited-for frame. */
	public void onStatus( final int status);

	public void onSaveResult( final int value, final String error);

	public void onGetFrame( final Bitmap frame);
}
