/* Stand-in for the Cauly ad SDK's ad view listener (not served). */
package com.fsn.cauly.blackdragoncore.controls;

public interface r {
    /** onReceivedError */
    void b(int errorCode, String description);

    /** Whether the listener handles the URL (opens it). */
    boolean a(String url);

    /** onPageLoaded */
    void e();

    /** onClicked */
    void f();
}
