/*
 * Posted by H264Decoder two seconds after an SPS is first found, and sends 2 to
 * callback.setIntValue.
 */
package unnamed;

final class DecoderRetryTask implements Runnable {

	private H264Decoder owner;

	DecoderRetryTask( final H264Decoder codec)
	{

	}

	@Override
	public final void run()
	{
		CameraController.callback.setIntValue(2);
	}
}
