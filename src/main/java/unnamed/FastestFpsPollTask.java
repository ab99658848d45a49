/*
 * Background loop for a NodeGraph fastest-fps selector. Once a second, while the selector's
 * running flag holds, it asks the selector to check for the fastest parent.
 */
package unnamed;

import com.dradalia.camerafi.vl;

/*
 * Checks the fastest fps parent once a second while the selector is running.
 */
final class FastestFpsPollTask implements Runnable {

    private NodeGraph.FastestFpsSelector selector;

    FastestFpsPollTask(NodeGraph.FastestFpsSelector aInstance) {
        this.selector = aInstance;
    }
    @Override
    public final void run() {
        vl.l(vl.getMethodName(selector.flags.getLogTag()), "mFastestFpsParentSelector:start");
        // The flag is read once per pass, so a stop can take up to about a second to be seen. An
        // interrupt is only logged and does not end the loop.
        while(selector.running) {
            selector.checkFastest(true);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                vl.err(vl.getMethodName(selector.flags.getLogTag()), vl.getStackTraceToString(e));
            }
        }
        vl.l(vl.getMethodName(selector.flags.getLogTag()), "mFastestFpsParentSelector:finished");
    }
}
