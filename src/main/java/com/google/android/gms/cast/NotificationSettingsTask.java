/*
 * Runnable that holds a service and a NotificationSettings value and, when something calls run,
 * passes both to CastRemoteDisplayLocalService.access$8100.
 */
package com.google.android.gms.cast;

final class NotificationSettingsTask implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    NotificationSettingsTask(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.service = service;
        this.settings = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$8100(this.service, this.settings);
    }
}
