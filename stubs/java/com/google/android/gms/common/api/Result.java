/* Stand-in for Play services' Result (not served). */
package com.google.android.gms.common.api;

public interface Result {
    /** getStatus() */
    Status i_();
}
