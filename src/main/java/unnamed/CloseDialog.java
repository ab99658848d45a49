/*
 * Shows the exit question as a dialog with no title bar and turns its two buttons into
 * DialogInterface.OnClickListener calls: Exit reports BUTTON_POSITIVE to the exit listener, while
 * Cancel, back or any other cancel reports BUTTON_NEGATIVE to the cancel listener. A banner view
 * handed in through setAdView is moved into the dialog's ad frame when the dialog is created and
 * taken out again by stopAd.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dradalia.camerafi2.R;

/**
 * The exit dialog of the camera screen, with a banner ad: Exit leaves the app, Cancel (or back) stays.
 */
public class CloseDialog extends Dialog implements View.OnClickListener {
    private VaultMoPubView adView;
    private DialogInterface.OnClickListener exitListener;
    private DialogInterface.OnClickListener cancelListener;

    public CloseDialog(Activity activity) {
        super(activity);
        // The call goes to the superclass because this class's own setOnCancelListener takes an
        // OnClickListener and only stores it; every cancel, whether from the Cancel button or from
        // back, passes through here.
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_close);

        findViewById(R.id.buttonCloseExit).setOnClickListener(this);
        findViewById(R.id.buttonCloseCancel).setOnClickListener(this);
        if (adView != null) {
            // A view can have only one parent, so the banner is detached from wherever it was
            // shown last before it is added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            ((FrameLayout) findViewById(R.id.fLayout_close_ad)).addView(adView);
            adView.setAutorefreshEnabled(true);
        }
    }

    public void setAdView(VaultMoPubView adView) {
        this.adView = adView;
    }

    public void setOnExitListener(DialogInterface.OnClickListener listener) {
        exitListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    /** Stops the banner and gives it back, so that the next exit dialog can show it. */
    public void stopAd() {
        if (adView != null) {
            adView.setAutorefreshEnabled(false);
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
    }

    /** For short screens: the question goes, the buttons and the banner stay. */
    public void compactLayout() {
        findViewById(R.id.textViewCloseTitle).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonCloseExit) {
            if (exitListener != null) {
                exitListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (v.getId() == R.id.buttonCloseCancel) {
            cancel();
        }
    }
}
