/* Stand-in for the Cauly ad SDK's background task under its shrunk name (not served): work run by TaskRunnable, with a hook
   on the main thread when it is done. */
package com.fsn.cauly.Y;

import android.os.Handler;
import android.os.Looper;

public abstract class bt {
    /** Result code; -100 when the work failed. */
    public int i_2;
    /** Thread priority, -1 to keep it. */
    public int x = -1;
    public Handler v_2 = new Handler(Looper.getMainLooper());
    /** Whether the task was cancelled. */
    public boolean w_2;

    public abstract void a();

    /** Runs on the main thread when the work is done. */
    public void c() {
    }
}
