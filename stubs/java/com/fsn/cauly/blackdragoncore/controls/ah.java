/* Stand-in for the Cauly ad SDK's overlay callback (not served). */
package com.fsn.cauly.blackdragoncore.controls;

public interface ah {
    /** onShown */
    void a();

    /** onClosing */
    void b();

    /** onClosed */
    void c();
}
