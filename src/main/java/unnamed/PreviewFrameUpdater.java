/*
 * Runs on the UI thread for each delivered frame and handles only Bitmap frames, doing all of the
 * work under the controller's frameLock. While paused is set, it shows the frame, feeds the
 * recorder, serves a waiting capture and updates the FPS count; otherwise it blanks the image
 * view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

final class PreviewFrameUpdater implements Runnable
{
	private PreviewFrameCallback owner;
	private Object frame;
	private CaptureParams params;
	
	PreviewFrameUpdater( final PreviewFrameCallback _owner, final Object _frame, final CaptureParams _params)
	{
		owner = _owner;
		frame = _frame;
		params = _params;
	}

	@Override
	public final void run()
	{
		if ( frame instanceof Bitmap)
		{
			Bitmap rgbFrame = (Bitmap)frame;
			
			// frameLock is taken before frameWaitLock below; other code that holds both must keep
			// that order to avoid a deadlock.
			synchronized ( owner.owner.frameLock)
			{
				if ( owner.owner.paused)
				{
					if ( owner.owner.imageView != null)
					{
						if ( owner.owner.mainImageHidden)
						{
							owner.owner.imageView.setVisibility(View.INVISIBLE);
						}
						else
						{
							owner.owner.imageView.setImageBitmap(rgbFrame);
							owner.owner.imageView.setVisibility(View.VISIBLE);
						}
					}
					
					if ( owner.owner.recordStarted && owner.owner.recorder != null)
					{
						if ( owner.owner.config.e().d())
						{
							Bitmap watermarkImage = CameraController.loadWatermark(owner.owner);
							// The watermarked bitmap replaces rgbFrame, so the capture copy made
							// below also carries the watermark.
							rgbFrame = CameraController.applyWatermark(owner.owner, rgbFrame, watermarkImage);
						}
						owner.owner.recorder.a(rgbFrame, params.a());
					}
					
					synchronized ( owner.owner.frameWaitLock)
					{
						if ( owner.owner.waitingFrame)
						{
							// The flag is cleared and the old copy recycled before copying, so
							// each request gets one new ARGB_8888 bitmap apart from the one the
							// view shows.
							CameraController.setWaitingFrame(owner.owner, false);
							if ( owner.owner.lastFrame != null)
							{
								owner.owner.lastFrame.recycle();
								owner.owner.lastFrame = null;
							}
							owner.owner.lastFrame = rgbFrame.copy(Bitmap.Config.ARGB_8888, false);
							
							owner.owner.frameWaitLock.notifyAll();
						}
					}					
					
					owner.owner.updateFps();
				}
				else
				{
					if ( owner.owner.imageView != null)
					{
						if ( owner.owner.mainImageHidden)
						{
							owner.owner.imageView.setVisibility(View.INVISIBLE);
						}
						else
						{						
							owner.owner.imageView.setImageBitmap(null);
							owner.owner.imageView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
}
