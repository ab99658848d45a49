/* Stand-in for Play services' TaskCompletionSource (not served): completes its Task. */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> a = new Task<TResult>();

    /** setResult */
    public void a(TResult result) {
        a.result = result;
        a.complete = true;
    }

    /** setException */
    public void a(Exception e) {
        a.exception = e;
        a.complete = true;
    }
}
