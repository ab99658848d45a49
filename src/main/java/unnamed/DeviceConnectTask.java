/*
 * Sets up a newly attached USB device. If no camera exists yet and the device is a video device,
 * it starts a paused camera session, links it to a callback node that feeds the controller's frame
 * listener, and pauses the controller. If no audio source exists and the device is an audio
 * device, it builds a microphone source linked to its own callback node. The two setups sit in
 * separate try blocks, so a failed camera still lets the microphone be set up; each caught failure
 * is logged and passed to showErrorDialog with false as its last argument.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.dradalia.camerafi.vl;

final class DeviceConnectTask implements Runnable
{
	private CameraController owner;
	private UsbDevice device;
	private UsbDeviceManager.DeviceInfo listener;
	
	DeviceConnectTask( final CameraController controller, final UsbDevice dev, final UsbDeviceManager.DeviceInfo info)
	{
		owner = controller;
		device = dev;
		listener = info;
	}

	@Override
	public final void run()
	{
		try
		{
			if ( CameraController.camera == null && CameraController.usbManager.isVideoDevice( device))
		    {		    	
				CameraController.camera = new UsbCameraSession(owner.config, "usb_cam", listener);
				CameraController.camera.setPaused( true);
				CameraController.camera.start();
				CameraController.camera.setEventListener( owner.eventListener);				
								
				CameraController.cameraStream = new UsbEvent( owner.config, "callback_cam");

				CameraController.cameraStream.setListener( owner.videoFrameListener);
				CameraController.cameraStream.start();

				BaseEncoder.link( CameraController.camera, CameraController.cameraStream);
				owner.setPaused( true);
		    	
				Log.d("CameraFi2", "video device detected");

				vl.l(vl.getMethodName(), "video device detected");
		    }
		    else
		    {
		        // Reached when a camera already exists or the device is not a video device; the
		        // device check runs again only for this log line.
		        Log.i("CameraFi2", String.format( "mNodeExtCam: "+CameraController.camera+", isUVCDevice? : %b", CameraController.usbManager.isVideoDevice( device)));
		    }
		}
		catch ( Exception e)
		{
			Log.e( "CameraFi2", Log.getStackTraceString(e));
			CameraController.showErrorDialog( owner, CameraController.context, e.getMessage(), false);
		}
	
		try
		{
			if ( CameraController.secondaryDevice == null && CameraController.usbManager.isAudioDevice( device, listener))
			{
				CameraController.secondaryDevice = new UsbDeviceSource(owner.config, "usb_mic", listener);
				CameraController.secondaryDevice.start();

				CameraController.secondaryStream = new UsbEvent( owner.config, "callback_mic");

				CameraController.secondaryStream.setListener( owner.frameListener);
				CameraController.secondaryStream.start();

				BaseEncoder.link(CameraController.secondaryDevice, CameraController.secondaryStream);

				Log.d("CameraFi2", "audio device detected");
			}
			else
			{
		        Log.i("CameraFi2", String.format( "mNodeExtMic: "+CameraController.secondaryDevice+", isUACDevice? : %b", CameraController.usbManager.isAudioDevice( device, listener)));
			}
		}
		catch ( Exception e)
		{
			Log.e( "CameraFi2", Log.getStackTraceString(e));
			CameraController.showErrorDialog( owner, CameraController.context, e.getMessage(), false);
		}

		// Runs after both try blocks because their catches swallow errors, so the flag is cleared
		// whether setup succeeded, failed or was skipped.
		CameraController.setReconnecting(owner, false);

		vl.l(vl.getMethodName(), "onConnect_() reConnectingDevice = false");
	}
}
