/*
 * Lets the user pick a background source: 0 image, 1 USB camera, 2 video. onCreate checks the
 * radio that matches BarBoard's current mode. OK stores the chosen mode back into BarBoard, then
 * either opens a WatermarkDialog for an image or video, or reports the USB camera straight to the
 * WatermarkListener. The context must be a MainActivity, since onCreate and the USB check cast it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

public class PollBackgroundDialog extends Dialog implements View.OnClickListener {
    private WatermarkListener callback;

    private TextView cancelButton;
    private TextView okButton;
    private RadioButton imageRadio, videoRadio, usbCameraRadio;

    /**
     * The last accepted choice; it is read only to restore the radios when the USB choice is
     * refused.
     */
    private int selectedSource;
    private Context context;
    private BarBoard sourceSettings;

    public PollBackgroundDialog(Context context, int theme, WatermarkListener callback, BarBoard sourceSettings) {
        super(context, theme);
        this.context = context;
        this.callback = callback;
        this.sourceSettings = sourceSettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_poll_background_dialog);
        imageRadio = (RadioButton) findViewById(R.id.radioButtonImage);
        imageRadio.setOnClickListener(this);

        usbCameraRadio = (RadioButton) findViewById(R.id.radioButtonUSBCamera);
        usbCameraRadio.setOnClickListener(this);

        videoRadio = (RadioButton) findViewById(R.id.radioButtonVideo);
        videoRadio.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.textViewCancel);
        cancelButton.setOnClickListener(this);

        okButton = (TextView) findViewById(R.id.textViewOk);
        okButton.setOnClickListener(this);

        int sourceType = sourceSettings.getBackgroundMode();
        imageRadio.setChecked(sourceType == 0);
        usbCameraRadio.setChecked(sourceType == 1);
        videoRadio.setChecked(sourceType == 2);
        selectedSource = sourceType;

        MainActivity activity = (MainActivity) context;

        // The label depends on MainActivity's static usbCameraActive flag.
        if(MainActivity.usbCameraActive)
            usbCameraRadio.setText(R.string.poll_background_usb_camera);
        else
            usbCameraRadio.setText(com.kyleduo.switchbutton.R.string.camera);
    }

    /**
     * type is 0 for image or 2 for video; the fifth argument is true only for video, and the same
     * callback is handed on to the new dialog.
     */
    private void showSourceDialog(int type) {
        WatermarkDialog dialog = new WatermarkDialog(context,
                android.R.style.Theme_Translucent_NoTitleBar, false,
                1, type != 0, false);
        dialog.setListener(callback);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewCancel:
                dismiss();
                break;
            case R.id.textViewOk:
                applySelection();
                dismiss();
                break;
            case R.id.radioButtonImage:
                selectedSource = 0;
                break;
            case R.id.radioButtonVideo:
                selectedSource = 2;
                break;
            // Does not set selectedSource; if a device exists the radio simply stays checked and
            // applySelection picks it up.
            case R.id.radioButtonUSBCamera:
                validateUsbCamera();
                break;
        }
    }

    /**
     * Goes by the radios' checked state, not selectedSource, testing image, then USB, then video;
     * if none is checked nothing is stored.
     */
    private void applySelection() {
        boolean imageChecked = imageRadio.isChecked();
        boolean usbChecked = usbCameraRadio.isChecked();
        boolean videoChecked = videoRadio.isChecked();

        if (imageChecked) {
            sourceSettings.setBackgroundMode(0);
            showSourceDialog(0);
        } else if (usbChecked) {
            sourceSettings.setBackgroundMode(1);
            // USB needs no file, so no picker opens and the callback gets mode 1 with null and
            // zero for everything else.
            callback.onWatermarkSelected(null, null, 0.0, 1, null);
        } else if (videoChecked) {
            sourceSettings.setBackgroundMode(2);
            showSourceDialog(2);
        }
    }

    private void validateUsbCamera() {
        MainActivity activity = (MainActivity) context;

        // With no USB device a message is shown and the radios are reset to the last accepted
        // choice, undoing the tap.
        if(!activity.hasUsbDevice()) {
            Log.d("hyun0206", "no_device 4");
            activity.showDialogMessage(context.getString(R.string.not_a_condition_to_live_on_Facebook));
            imageRadio.setChecked(selectedSource == 0);
            usbCameraRadio.setChecked(selectedSource == 1);
            videoRadio.setChecked(selectedSource == 2);
        }
    }
}
