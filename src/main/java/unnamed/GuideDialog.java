/*
 * Shows a static guide layout whose single exit button dismisses the dialog. Any other click is
 * ignored.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradalia.camerafi2.R;

public class GuideDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private ImageView exitButton;

	public GuideDialog(Context context, int theme) {
		super(context, theme);

		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guide);

		exitButton = (ImageView) findViewById(R.id.guide_dialog_exit_btn);
		exitButton.setOnClickListener(this);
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
