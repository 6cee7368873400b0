/*
 * Runs the runtime-permission flow for an activity and reports the outcomes as ResponseBeans.
 * requestPermission checks the permissions and, if AppUtil reports them as not granted, starts the
 * system request and returns at once. The user's answer arrives later through the activity's
 * onRequestPermissionsResult, which has to forward it to this helper's method so that the callback
 * given to the constructor is told. showGrantPermissionAlertDialog and showPermissionSettings take
 * the user to the app's system settings page, for permissions that must be granted by hand.
 */
package com.ma.chatbot.core.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.util.AppConstant.IRequestCode;
import com.ma.chatbot.core.util.AppConstant.IResponseCode;

import java.util.Arrays;

public class PermissionGrantingHelper {
    private static final String TAG = PermissionGrantingHelper.class.getSimpleName();

    private IPermissionGrantingCallback mCallback;

    public PermissionGrantingHelper(IPermissionGrantingCallback callback) {
        this.mCallback = callback;
    }

    public ResponseBean requestPermission(Activity activity, String[] permissions) {
        CLog.d(TAG, "requestPermission() permissions: " + (permissions != null && permissions.length > 0 ? Arrays.asList(permissions).toString() : "NULL"));

        // Both branches launch the same system request and differ only in the code returned. The
        // code is PERMISSION_DENIED when a rationale should be shown and
        // PERMISSION_GRANTING_STARTED otherwise.
        if (!AppUtil.isPermissionGranted(activity, permissions)) {
            CLog.d(TAG, "requestPermission() Permissions are Not granted");
            if (AppUtil.shouldShowRequestPermissionRationale(activity, permissions)) {
                ActivityCompat.requestPermissions(activity, permissions, IRequestCode.GRANT_PERMISSION);
                return new ResponseBean(false, IResponseCode.PERMISSION_DENIED, "Manifest.permission.RECORD_AUDIO are denied by user.");
            } else {
                ActivityCompat.requestPermissions(activity, permissions, IRequestCode.GRANT_PERMISSION);
                return new ResponseBean(false, IResponseCode.PERMISSION_GRANTING_STARTED, "Manifest.permission.RECORD_AUDIO are denied by user. Started permission granting process.");
            }
        } else {
            // No request is made here; the caller gets a success bean straight away and no
            // callback follows.
            CLog.d(TAG, "requestPermission() Permissions are already granted");
            return new ResponseBean(true, IResponseCode.PERMISSION_GRANTED, "Manifest.permission.RECORD_AUDIO are already granted by user.");
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CLog.d(TAG, "onRequestPermissionsResult() requestCode: " + requestCode);

        // Results for any other request code are ignored, so the activity's other permission
        // requests pass through untouched.
        if (requestCode == IRequestCode.GRANT_PERMISSION) {
            if (AppUtil.isAllPermissionsGranted(grantResults)) {
                if (mCallback != null) {
                    // Both outcomes go to onPermissionsGranted, and the bean's flag and code tell
                    // a grant from a denial. When no callback was given, the result is dropped.
                    mCallback.onPermissionsGranted(new ResponseBean(true, IResponseCode.PERMISSION_GRANTED, "Manifest.permission.RECORD_AUDIO are granted by user."));
                }
            } else {
                if (mCallback != null) {
                    mCallback.onPermissionsGranted(new ResponseBean(false, IResponseCode.PERMISSION_DENIED, "Manifest.permission.RECORD_AUDIO are denied by user."));
                }
            }
        }
    }

    public void showPermissionSettings(Activity activity) {
        if (activity == null) {
            CLog.d(TAG, "showPermissionSettings() activity NULL");
            return;
        }
        final Intent i = new Intent();
        // The "package" URI selects this app's details page, and FLAG_ACTIVITY_NEW_TASK starts
        // settings as its own task.
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(i);
    }

    public void showGrantPermissionAlertDialog(final Activity activity) {
        CLog.d(TAG, "showGrantPermissionAlertDialog()");

        // The dialog is not cancelable, so the only way out is Ok, which closes it and opens the
        // settings page.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set title
        alertDialogBuilder.setTitle("Permission Alert!");

        // set dialog message
        alertDialogBuilder
                .setMessage("Please grant 'Microphone' permission.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        showPermissionSettings(activity);
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * Receives the outcome of a permission request, whether granted or denied.
     */
    public interface IPermissionGrantingCallback {
        void onPermissionsGranted(ResponseBean responseBean);
    }
}
