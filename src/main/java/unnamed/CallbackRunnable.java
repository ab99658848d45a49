/*
 * Runnable that defers a two-argument call. When run, it passes the two objects stored at
 * construction to target.a, first then second.
 */
package unnamed;

import com.fsn.cauly.blackdragoncore.b;

public class CallbackRunnable implements Runnable {

    final b target;
    final Object firstArg;
    final Object secondArg;

    public CallbackRunnable(b target, Object firstArg, Object secondArg) {
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        target.a(firstArg, secondArg);
    }
}
