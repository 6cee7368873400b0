/*
 * Completion listener for a Void task: it reports through the service's zzdn with one of two fixed
 * messages, chosen by whether the task succeeded, then in both cases calls access$12300 with the
 * service and null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteDisplayStopListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    RemoteDisplayStopListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            service.zzdn("remote display stopped");
        } else {
            service.zzdn("Unable to stop the remote display, result unsuccessful");
        }
        CastRemoteDisplayLocalService.access$12300(this.service, null);
    }
}
