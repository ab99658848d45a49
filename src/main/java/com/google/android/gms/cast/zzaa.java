/*
 * Reports the outcome of a finished Task<Void> to the CastRemoteDisplayLocalService given to the
 * constructor, passing a message to its a method on either branch.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.support.annotation.NonNull;

/**
 * Listens for the event of stopping the remote display
 */
final class zzaa implements OnCompleteListener<Void>
{
    private CastRemoteDisplayLocalService a;

    zzaa(CastRemoteDisplayLocalService service) {
		this.a = service;
	}

	@Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.b()) {
            a.a("Unable to stop the remote display, result unsuccessful");
            // The Status with code 2202 goes out only when a.f.get() returns non-null.
            if (a.f.get() != null) {
                a.f.get().a(new Status(2202));
            }
        }
        else {
            a.a("remote display stopped");

        }
        // Runs after whichever branch was taken, so a.a(null) follows every completion.
        a.a(null);
    }

}
