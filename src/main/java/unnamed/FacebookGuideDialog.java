/*
 * Shows a guide screen with an exit button that dismisses it. The Facebook button's clicks go to
 * MainActivity's main layout listener, so the context passed in must be a MainActivity.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

public class FacebookGuideDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private ImageView exitButton, facebookButton;

    public FacebookGuideDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_facebook_guide);

        exitButton = (ImageView) findViewById(R.id.guide_dialog_exit_btn);
        exitButton.setOnClickListener(this);

        facebookButton = (ImageView) findViewById(R.id.linkImgConnectUSBforFacebook);
        // Clicks on this button never reach onClick below; the activity's layout listener handles
        // them.
        facebookButton.setOnClickListener(((MainActivity) context).mainLayout.clickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_dialog_exit_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
