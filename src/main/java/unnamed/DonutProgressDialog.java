/*
 * Shows a circular progress ring, either inside this dialog's layout or added as an overlay view
 * through a FloatingWindow. The ring, cancel listener and timer are static, so every instance
 * shares them and the most recently built or created dialog decides which view and listener are
 * used. startTimer drives the ring from a background Timer, and each tick asks a Handler to
 * redraw. Tapping the ring or pressing back reports cancellation through CancelListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.dradalia.camerafi2.R;

import java.util.Timer;
import java.util.TimerTask;

public class DonutProgressDialog extends Dialog {
	private Context context;
	
	private FloatingWindow overlay;
	private WindowManager windowManager;

	/**
	 * Static: onCreate replaces whatever the constructor built here with the layout's view, and
	 * attachTo adds whichever view this holds when it is called.
	 */
	private static DonutProgress donutView;
	private static CancelListener callback;
	private static Timer timer;
	private static TimerTask timerTask;
	private int tickCount = 0;
	private boolean donutEnabled = false;
	
	
	
	/**
	 * When type is true a standalone ring is built with the same styling initDonutView applies, so
	 * it can be shown through attachTo without the dialog's layout.
	 */
	public DonutProgressDialog(Context context, int themeResId, boolean type, CancelListener callback) {
		super(context, themeResId);
		
		this.context = context;
		this.donutEnabled = type;
		DonutProgressDialog.callback = callback;
		if(type) {
			donutView = new DonutProgress(context);
			donutView.setStartingDegree(270);
			donutView.setFinishedStrokeColor(Color.rgb(249, 0, 71));
	        donutView.setFinishedStrokeWidth(10);
			donutView.setText("");
			donutView.setPrefixText("");
			donutView.setSuffixText("");
			donutView.setTextSize((float) (donutView.getTextSize()*0.8));
			donutView.setTextColor(Color.WHITE);
			donutView.setUnfinishedStrokeColor(Color.TRANSPARENT);
			donutView.setUnfinishedStrokeWidth(10);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donutprogress);
		initDonutView();
	}

	private void initDonutView() {
		donutView = (DonutProgress) findViewById(R.id.donut_progress);
		donutView.setStartingDegree(270);
		donutView.setFinishedStrokeColor(Color.rgb(249, 0, 71));
        donutView.setFinishedStrokeWidth(10);
        donutView.setText("");
        donutView.setPrefixText("");
        donutView.setSuffixText("");
        donutView.setTextSize((float) (donutView.getTextSize()*0.8));
        donutView.setTextColor(Color.WHITE);
        donutView.setUnfinishedStrokeColor(Color.TRANSPARENT);
        donutView.setUnfinishedStrokeWidth(10);

        donutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel action
				DonutProgressDialog.callback.onCancel();
			}
		});
	}
	public void setText(String text){
		if(donutView != null)
			donutView.setText(text);
	}
	public void setProgress(int per){

		if(donutView != null) {
			donutView.setProgress(per);
			// Rotates the start point with progress at 3.6 degrees per percent, so per = 25 starts
			// the arc at 90 degrees and per = 100 at 360.
			donutView.setStartingDegree((int)(3.6*per));
		}
	}
	
	/**
	 * Tied to the looper of the thread that constructs the dialog, so setProgress runs there
	 * rather than on the Timer thread.
	 */
	private Handler uiHandler = new Handler() {
	    public void handleMessage(android.os.Message msg) {
	        setProgress(tickCount);
	    };
	};
	
	/**
	 * Cancels any earlier timer and resets the count, then ticks every 20 ms, one percent per
	 * tick: after 50 ticks, about one second, progress reads 50.
	 */
	public void startTimer() {
		if( timer != null ) {
			timer.cancel();
			tickCount = 0;
		}
		
		timerTask = new TimerTask() {

			@Override
			public void run() {
				tickCount++;
				uiHandler.sendEmptyMessage( 0 );
			}
		};
		
		timer = new Timer();
		timer.schedule(timerTask, 0, 20);
	}
	
	public void stopTimer() {
		if( timer != null ) {
			timer.cancel();
			tickCount = 0;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The listener is told before the default back handling closes the dialog.
		DonutProgressDialog.callback.onCancel();
		super.onBackPressed();
	}
	
	public void attachTo(WindowManager windowManager, FloatingWindow overlay) {
		this.windowManager = windowManager;
		this.overlay = overlay;
		int dimen = (int) context.getResources().getDimensionPixelSize(R.dimen.action_button_size);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(dimen, dimen, 2003, 40, -3);
        lp.format = 1;
        lp.gravity = 21;
		overlay.addOverlayView((View) donutView, null);
	}

	/**
	 * Clearing overlay makes a second detach do nothing.
	 */
	public void detach() {
		if (overlay != null) {
			overlay.removeOverlayView((View) donutView);
			overlay = null;
		}
	}
	public static abstract interface CancelListener {
		public abstract void onCancel();	
	}
}
