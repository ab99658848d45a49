/* Stand-in for the Cauly ad SDK's BackgroundTask (not served): work done off the main thread. */
package com.fsn.cauly.common;

public abstract class BackgroundTask {
    public abstract void execute();
}
