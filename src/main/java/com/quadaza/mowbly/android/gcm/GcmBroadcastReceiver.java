package com.quadaza.mowbly.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to the app's job service that takes the same action
 * (declared in the manifest); the service calls completeWakefulIntent when done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /** The job id of the app's GCM job service; it must stay the same for every enqueue. */
    public static final int JOB_ID = 50;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent.getAction()).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(serviceIntent, 0);
        if (service != null) {
            JobIntentService.enqueueWork(context, new ComponentName(context, service.serviceInfo.name), JOB_ID, intent);
        }
    }
}
