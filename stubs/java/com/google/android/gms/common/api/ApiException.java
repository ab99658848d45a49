/* Stand-in for Play services' ApiException (not served): a failed call with its Status. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(Status status) {
        super(status.toString());
    }
}
