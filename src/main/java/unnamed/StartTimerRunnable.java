/*
 * Starts a bp timer for the session when a_3, a_3.b and a_3.o are all set and the Activity in
 * a_3.b has window focus, and stores the timer in the static b.k_2.
 */
package unnamed;

import android.app.Activity;

import com.fsn.cauly.Y.bp;
import com.fsn.cauly.blackdragoncore.b;

public class StartTimerRunnable implements Runnable {

	private static final int DEFAULT_TIME_OUT = 600000;
	final b session;

	public StartTimerRunnable(b adsession) {
		session = adsession;
	}

	public void run() {
		if (session.a_3 != null && session.a_3.b != null && session.a_3.o != null) {
			Activity activity = (Activity) session.a_3.b;
			if (activity.hasWindowFocus()) {
				int time_out = DEFAULT_TIME_OUT;
				// A positive a_3.o.u overrides the default: a u of 30000 gives 30000, while 0 or a
				// negative value keeps 600000.
				if( session.a_3.o.u > 0 )
					time_out = session.a_3.o.u;
				bp timer = new bp(time_out);
				b.k_2 = timer;
				timer.a(session);
				timer.a(11);
				timer.l();
			}
		}
	}
}
