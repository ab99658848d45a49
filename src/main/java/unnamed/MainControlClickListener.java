/*
 * Handles clicks on the main screen's control buttons, dispatching on view id. Depending on the
 * button it opens the gallery, takes a still or toggles recording in record mode, starts or stops
 * a live broadcast otherwise, toasts the current privacy or resolution setting from the view's
 * tag, opens a help page, or flips the capture mode. Still captures are asynchronous: onClick asks
 * the node graph for a capture and registers captureListener, which saves the returned bitmap as a
 * JPEG. The context passed in must be a MainActivity, since nearly every branch calls into it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

public class MainControlClickListener implements View.OnClickListener {
	Context context = null;	

	/**
	 * Both values are copied from MainActivity's static fields when the listener is built; after
	 * that the capture mode button keeps captureMode in step by writing the flipped value back.
	 */
	int captureMode = MainActivity.currentCaptureMode;
	boolean enabled = MainActivity.captureEnabled;

	// saves a captured still image
    private final NodeEventListener captureListener = new NodeEventListener() {

		@Override
		public void onEvent(BaseEncoder baseEncoder, int event, Object... message) {
			// Only events from a NodeGraph are handled, and only codes 2 and 3, which carry the
			// captured bitmap as the first message argument.
			if (baseEncoder instanceof NodeGraph) {
				
				switch (event) {
				case 2:
				case 3:
						
						Bitmap bitmap = (Bitmap) message[0];

						if (bitmap != null) {
							// getStorageDir receives true only when the save location setting
							// equals save_location_ext; the file name comes from
							// BulkTransfer.newFileName, under an image subfolder.
							boolean isToPhoneMemory = activity.accountHelper.getSaveLocation().equals("save_location_ext");
							String filePath = String.format("%s/CameraFi2/image/%s.jpg", BulkTransfer.getStorageDir(context, isToPhoneMemory), BulkTransfer.newFileName());

							Logger.logDebugFormat(Logger.getMethodName2(), "filePath:%s", filePath);
							
							try {
								// Saves as JPEG at quality 70. On failure the trace is printed and
								// no toast appears, but the bitmap is recycled either way, so it
								// must not be used after this handler.
								BulkTransfer.saveBitmap(context, bitmap, filePath, Bitmap.CompressFormat.JPEG, 70);
								activity.showToast(activity, activity.getString(R.string.still_image_captured));
							}
							catch (Throwable throwable) {
								throwable.printStackTrace();
							}
							bitmap.recycle();
						}
						break;
				}
			}
		}

	};
	MainActivity activity;
	
	public MainControlClickListener(Context context) {
        super();
        
		this.context = context;
		// The cast fails at construction if the context is not a MainActivity.
		activity = (MainActivity) this.context;
    }

	@Override
	public void onClick(View v) {

		String addString = " ";
		String settingIs = activity.getString(R.string.broadcast_setting_is);
		String is = activity.getString(R.string.is);
				
		String videoSettingIs = activity.getString(R.string.broadcast_video_setting_is);
		String audioSettingIs = activity.getString(R.string.broadcast_audio_setting_is); 
				
		
		switch (v.getId()) {
		case R.id.imageViewGallery:
			activity.openMediaFileList();
			break;
			
		case R.id.imageViewShot:
			// In record mode, capture mode 0 takes a still and any other value toggles video
			// recording.
			if (AppConfig.recordMode) {
				Logger.logDebugFormat(Logger.getMethodName2(), "case R.id.imageViewShot");
				
				Logger.logDebugFormat(Logger.getMethodName2(), "mCaptureMode:%d", captureMode);

				int width = DisplayConstants.screenWidth;
				int height = DisplayConstants.screenHeight;
				
				Logger.logDebugFormat(Logger.getMethodName2(), "width:%d, height:%d", width, height);
				if (captureMode == 0) {
					if (LiveNodeManager.nodeContext != null) {
						try {
							// The capture is requested at the screen size with a first argument of
							// 65535, and the listener is registered on the same graph right after;
							// a failure of either is printed and ignored.
							NodeGraph.from(LiveNodeManager.nodeContext).requestCapture(65535, width, height);
							NodeGraph.from(LiveNodeManager.nodeContext).setEventListener(captureListener);
						}
						catch (Throwable throwable) {
							throwable.printStackTrace();
						}
					}
				} 
				else {
					if (Flags.recording) {
						activity.stopRecording();
					}
					else {
						// Recording starts only if the encoder supports the screen resolution;
						// otherwise a long toast names the unsupported width and height.
						if (AvcEncoderSource.isResolutionSupported(DisplayConstants.screenWidth, DisplayConstants.screenHeight)) {
							boolean isToPhoneMemory = activity.accountHelper.getSaveLocation().equals("save_location_ext");
							String filePath = String.format("%s/CameraFi2/video/%s.mp4", BulkTransfer.getStorageDir(context, isToPhoneMemory), BulkTransfer.newFileName());
							
							Logger.logDebugFormat(Logger.getMethodName2(), "filePath:%s", filePath);
							
							activity.startRecording(filePath);
						}
						else {
							CharSequence text = String.format(
									"%s (%d X %d)", 
									context.getString(R.string.The_device_does_not_support_resolution_of2),
									DisplayConstants.screenWidth,
									DisplayConstants.screenHeight);
							Toast.makeText(context, text, Toast.LENGTH_LONG).show();
						}
					}
					// Refreshes the capture button after every record toggle, including when the
					// resolution check fails.
					activity.mainLayout.updateCaptureMode(MainActivity.currentCaptureMode);
				}
			} 
			else {

				// In broadcast mode, capture mode 0 makes the shot button do nothing.
				if (captureMode == 0) return;
			
				if (Flags.streaming) {

					// While streaming, onConnected is called only when the account is neither
					// ready nor authorized; otherwise checkCloseLive may show the close
					// confirmation, whose OK ends the broadcast.
					if (!activity.isAccountReady() && !activity.isAccountAuthorized()) {
						activity.onConnected();
					}
					else {
						// youtube
						activity.checkCloseLive();
					}
				}
				else { // Start
					
					// When not streaming, an account that is neither Google nor Facebook connects
					// directly; either of those shows the broadcast dialog first.
					if (!activity.accountHelper.isGoogle() && !activity.accountHelper.isFacebook2()) {
						activity.onConnecting();
					}
					else {
						// facebook
						activity.showFacebookDialog();
					}
				}
			}
			
			break;

		case R.id.imageViewPrivacy:
			
			// Tag values 1 to 3 choose the privacy word, and tag 2 reads as unlisted when the
			// account is ready and as friends-only otherwise; any other tag shows nothing.
			if (v.getTag().toString().equals("1")) {
				addString = " " + activity.getString(R.string.public_text) + is;
				activity.showToast(activity, settingIs + addString);
			}
			else if (v.getTag().toString().equals("2")) {
				if (activity.isAccountReady()) {
					addString = " " + activity.getString(R.string.unlisted_text) + is;
					activity.showToast(activity, settingIs + addString);
				} 
				else {
					addString = " " + activity.getString(R.string.myfriends_text) + is;
					activity.showToast(activity, settingIs + addString);
				}
			}
			else if (v.getTag().toString().equals("3")) {
				addString = " " + activity.getString(R.string.private_text) + is;
				activity.showToast(activity, settingIs + addString);
			}
			break;

		case R.id.imageViewResolution:
			
	    	// Tags 1, 2 and 3 map to 480p, 720p and 1080p; any other tag, or no tag, shows no
	    	// toast.
	    	if(v.getTag() != null && v.getTag().toString() != null) {
		    	if (v.getTag().toString().equals("1")) {
		    		addString = " 480p (SD 16:9) " + is;
		    		activity.showToast(activity, videoSettingIs + addString);
		    	}
		    	else if (v.getTag().toString().equals("2")) {
		    		addString = " 720p (HD 16:9) " + is;
		    		activity.showToast(activity, videoSettingIs + addString);
		    	}
		    	else if (v.getTag().toString().equals("3")) {
		    		addString = " 1080p (FHD 16:9) " + is;
		    		activity.showToast(activity, videoSettingIs + addString);
		    	}	    	
	    	}
			break;
			
		case R.id.linkImgConnectUSBforFacebook:
			String connectURL;

			// The help page depends on whether the purchase alert string contains a store marker,
			// so the choice follows the string resources.
			if (activity.getString(R.string.alert_purchase_app).contains("store.example")) {
				// store-specific help page
				connectURL = "http://forum.example/live/267";
			} else {
				// default help page
				connectURL = "http://help.example/faqs-facebook-live/";
			}
			
			
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(connectURL));
			activity.startActivity(intent);
			
			break;
		case R.id.imageViewCaptureMode:
			
			// Flips between 0 and 1; any other stored value becomes 0.
			captureMode = captureMode == 0 ? 1 : 0;
			MainActivity.currentCaptureMode = captureMode;

			activity.mainLayout.updateCaptureMode(MainActivity.currentCaptureMode);
			break;
		}
	}
}
