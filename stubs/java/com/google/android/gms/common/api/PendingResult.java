/* Stand-in for Play services' PendingResult (not served): the result of a call that comes later. */
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
}
