/*
 * Fetches a value through utils.a.a with the application context and saves its a() string under
 * "GID" through t.a. When c.b() is false the value is stored, and also copied to "PREV_GID" while
 * that key is still empty. When c.b() is true it is stored only if forceUpdate is set. Any
 * exception ends the run.
 */
package unnamed;

import android.content.Context;

import com.fsn.cauly.blackdragoncore.utils.c;
import com.fsn.cauly.blackdragoncore.utils.t;

public final class StoreGidRunnable implements Runnable {

    final Context appContext;
    final boolean forceUpdate;

    public StoreGidRunnable(Context appContext, boolean forceUpdate) {
        this.appContext = appContext;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        try {
            c gid = com.fsn.cauly.blackdragoncore.utils.a.a(appContext.getApplicationContext());

            if (!gid.b()) {
                t.a(appContext, "GID", gid.a());

                String pgid = "PREV_GID";
                String gidStr = t.b(appContext, pgid, "");
                // PREV_GID is written only while t.b returns an empty string for it, so once it
                // holds a non-empty value, later runs keep it.
                if (gidStr.length() <= 0) {
                    t.a(appContext, pgid, gid.a());
                }
            } else if (forceUpdate) {
                t.a(appContext, "GID", gid.a());
            }
        } catch (Exception ex) {
        }
    }
}
