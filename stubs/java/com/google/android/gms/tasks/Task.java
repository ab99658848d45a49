/* Stand-in for Play services' Task (not served): an operation that completes with a result or an exception. */
package com.google.android.gms.tasks;

public class Task<TResult> {
    boolean complete;
    TResult result;
    Exception exception;

    /** isSuccessful */
    public boolean b() {
        return complete && exception == null;
    }
}
