/* Stand-in for Play services' Cast media channel listener (not served). */
package com.google.android.gms.internal;

public interface zzbek {
    void a();

    void b();

    void c();

    void d();

    void e();
}
