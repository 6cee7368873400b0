// Stand-in for com.google.android.gms.cast.CastRemoteDisplayLocalService of play-services-cast:
// only the internals that NotificationSettingsTask and RemoteDisplayStopListener call, so that
// they compile. No remote display is driven here.
package com.google.android.gms.cast;

import android.util.Log;

public class CastRemoteDisplayLocalService {
    private static final String TAG = "CastRemoteDisplayLocalService";

    private NotificationSettings notificationSettings;
    private Object castRemoteDisplayClient;

    public static class NotificationSettings {
    }

    void zzdn(String message) {
        Log.d(TAG, message);
    }

    static void access$8100(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    static void access$12300(CastRemoteDisplayLocalService service, Object client) {
        service.castRemoteDisplayClient = client;
    }
}
