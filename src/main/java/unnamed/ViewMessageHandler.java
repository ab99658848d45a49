/*
 * Routes messages for the ad view to BDMRAView static methods chosen by message.what, from 100 to
 * 110. The methods that take a Bundle get the message's data, and any other code is ignored.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;

public class ViewMessageHandler extends Handler {
	final BDMRAView adView;

	/**
	 * The implicit Handler() constructor binds to the creating thread's Looper, so messages are
	 * handled on that thread.
	 */
	public ViewMessageHandler(BDMRAView view) {
		adView = view;
	}

	public void handleMessage(Message message) {
		// getData creates an empty Bundle when none was set, so the callees never receive null
		// here.
		Bundle bundle = message.getData();
		switch (message.what) {
		case 100:
			BDMRAView.a(adView, bundle);
			break;
		case 101:
			BDMRAView.a(adView);
			break;
		case 102:
			BDMRAView.b(adView);
			break;
		case 103:
			BDMRAView.c(adView);
			break;
		case 104:
			BDMRAView.a(adView, true);
			break;
		case 105:
			BDMRAView.b(adView, bundle);
			break;
		case 106:
			BDMRAView.c(adView, bundle);
			break;
		case 107:
			BDMRAView.d(adView, bundle);
			break;
		case 108:
			BDMRAView.e(adView, bundle);
			break;
		case 109:
			BDMRAView.f(adView, bundle);
			break;
		case 110:
			BDMRAView.g(adView, bundle);
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}
}
