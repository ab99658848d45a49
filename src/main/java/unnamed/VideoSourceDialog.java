/*
 * Offers close, image-file and video-file buttons. Choosing a file type opens a WatermarkDialog
 * that carries this dialog's WatermarkListener and then closes this dialog; close only dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradalia.camerafi2.R;

public class VideoSourceDialog extends Dialog implements View.OnClickListener {

  private WatermarkListener callback;
  private Context context;
  
  public VideoSourceDialog(Context context, int theme, WatermarkListener callback) {
    super(context, theme);
    this.context = context;
    this.callback = callback;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_video_source_dialog);
    
    ImageView selectButton = (ImageView) findViewById(R.id.imageViewClose);
    selectButton.setOnClickListener(this);
    
    ImageView selectImageFileButton = (ImageView) findViewById(R.id.imageViewSelectImageFile);
    selectImageFileButton.setOnClickListener(this);
    
    ImageView selectVideoFileButton = (ImageView) findViewById(R.id.imageViewSelectVideoFile);
    selectVideoFileButton.setOnClickListener(this);
  }
  
  @Override
  public void onClick(View view) {
    switch(view.getId()) {
    case R.id.imageViewClose:
      dismiss();
      break;
    case R.id.imageViewSelectImageFile:
      openFilePicker(false);
      // The new dialog is shown before this one closes.
      dismiss();
      break;
    case R.id.imageViewSelectVideoFile:
      openFilePicker(true);
      dismiss();
      break;
    }
  }
  
  /**
   * The request code tells the two pickers apart, 101 for video and 100 for image. It goes to
   * WatermarkDialog together with isVideo, and the callback is handed on unchanged.
   */
  private void openFilePicker(boolean isVideo) {
    int requestCode;
    
    if (isVideo) {
      requestCode = 101;
    } else {
      requestCode = 100;
    }
    
    WatermarkDialog watermarkDialog = new WatermarkDialog(context, android.R.style.Theme_Translucent_NoTitleBar, false, requestCode, isVideo, false);
    watermarkDialog.setListener(callback);
    watermarkDialog.show();
  }

}
