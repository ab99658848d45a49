/* Stand-in for the Cauly ad SDK's session timer (not served): after its time out it tells the session. */
package com.fsn.cauly.Y;

import android.os.Handler;
import android.os.Looper;

import com.fsn.cauly.blackdragoncore.b;

import unnamed.CallbackRunnable;

public class bp {
    private final int timeoutMs;
    private b session;
    private int what;

    public bp(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void a(b session) {
        this.session = session;
    }

    public void a(int what) {
        this.what = what;
    }

    /** Starts. */
    public void l() {
        new Handler(Looper.getMainLooper()).postDelayed(new CallbackRunnable(session, this, Integer.valueOf(what)), timeoutMs);
    }
}
