/* Stand-in for the Cauly ad SDK's 3D module check listener (not served). */
package com.fsn.cauly.blackdragoncore.controls;

public interface ak {
    /** onSuccess */
    void a();

    /** onFailed */
    void a(String message);

    void b();

    void c();
}
