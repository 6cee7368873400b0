/*
 * Base activity that asks for runtime permissions in nine fixed groups (calendar, camera,
 * contacts, location, microphone, phone, sensors, SMS, storage) or in a caller-supplied array. It
 * reports each outcome to a subclass through onPermissionResult, with a request code and a GRANTED
 * or DENIED result code. Each request method feeds requestPermission, which either answers at once
 * or opens the system dialog. The dialog's answer comes back through onRequestPermissionsResult,
 * which picks the warning text by request code. A denial can raise a persistent Snackbar whose
 * action asks again or opens the app's settings page. The mShowWarningMsg field carries the
 * warning choice from a request to its answer, so only one pending choice is held at a time.
 */
package com.ma.chatbot.core.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.TextView;

public abstract class PermissionBaseActivity extends AppCompatActivity {

    static {
        // Runs once when the class is loaded, before any subclass instance exists, so AppCompat's
        // support for vector drawables referenced from resources is on for every screen built on
        // this base.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Request codes run from 1144 to 1153, one per group plus one for custom arrays;
     * onRequestPermissionsResult switches on them to pick the warning text, so each must stay
     * distinct.
     */
    protected static final int REQUEST_CODE_CALENDER_PERMISSION = 1144;
    protected static final int REQUEST_CODE_CAMERA_PERMISSION = 1145;
    protected static final int REQUEST_CODE_CONTACT_PERMISSION = 1146;
    protected static final int REQUEST_CODE_LOCATION_PERMISSION = 1147;
    protected static final int REQUEST_CODE_MICROPHONE_PERMISSION = 1148;
    protected static final int REQUEST_CODE_PHONE_PERMISSION = 1149;
    protected static final int REQUEST_CODE_SENSOR_PERMISSION = 1150;
    protected static final int REQUEST_CODE_SMS_PERMISSION = 1151;
    protected static final int REQUEST_CODE_STORAGE_PERMISSION = 1152;
    protected static final int REQUEST_CODE_CUSTOM_PERMISSION = 1153;

    /**
     * Result codes passed to onPermissionResult: 91 when the whole group is held or granted, 92
     * for any denial or rationale case.
     */
    protected static final int RESULT_CODE_PERMISSION_GRANTED = 91;
    protected static final int RESULT_CODE_PERMISSION_DENIED = 92;

    private static final String WARNING_CAMERA_PERMISSION = "Camera permission is denied, Please grant camera permission else you won't be able to access camera features or click images.";
    private static final String WARNING_CALENDER_PERMISSION = "Calender permission is denied, Please grant calender permission else you won't be able to access or update calender.";
    private static final String WARNING_CONTACTS_PERMISSION = "Contact update and access is denied, Please grant contact permission else you won't be able to access or update contact information.";
    private static final String WARNING_LOCATIONS_PERMISSION = "Location access is denied, Please grant location permission else you won't be able to access device location.";
    private static final String WARNING_MICROPHONE_PERMISSION = "Microphone access is denied, Please grant microphone permission else you won't be able to access microphone";
    private static final String WARNING_PHONE_PERMISSION = "Phone state permission is denied, Please grant phone permission else you won't be able to read, update or access phone state.";
    private static final String WARNING_SENSORS_PERMISSION = "Sensors access is denied, Please grant sensor permission else you won't be able to access Sensors.";
    private static final String WARNING_SMS_PERMISSION = "SMS read and update permission is denied, Please grant sms permission else you won't be able to access or update or send SMS.";
    private static final String WARNING_STORAGE_PERMISSION = "External Storage access is denied, Please grant storage permission else you won't be able to access Storage.";
    private static final String WARNING_CUSTOM_PERMISSION = "Permissions denied, Please grant requested permission.";

    /**
     * Each array is one group requested together: every member must be granted for GRANTED, and a
     * rationale on any single member skips the dialog.
     */
    private static String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    private static String[] PERMISSION_CALENDER = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private static String[] PERMISSIONS_CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static String[] PERMISSIONS_MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    private static String[] PERMISSIONS_PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
    private static String[] PERMISSIONS_SENSORS = {Manifest.permission.BODY_SENSORS};
    private static String[] PERMISSIONS_SMS = {Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS};
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * showWarningMsg of the request whose system dialog is open, for its answer.
     */
    private boolean mShowWarningMsg = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * If the whole group is already held, GRANTED is reported at once and no dialog is shown. If
     * the platform asks for a rationale on any member, DENIED is reported, after the Snackbar
     * warning when showWarningMsg is true. Otherwise the system dialog is shown, and its answer
     * arrives in onRequestPermissionsResult, which warns on a denial only when showWarningMsg is
     * true.
     */
    private synchronized void requestPermission(String[] permissions, int requestCode, String message, boolean showWarningMsg) {
        // An empty array has no members to check, so it counts as held and GRANTED is reported at
        // once; for example requestCustomPermission(new String[0]) never opens a dialog.
        if (!isPermissionGranted(permissions)) {
            if (shouldShowRequestPermissionRationale(permissions)) {
                if (showWarningMsg) {
                    warningRegardingPermission(requestCode, permissions, message);
                }
                onPermissionResult(requestCode, RESULT_CODE_PERMISSION_DENIED);
            } else {
                // Stored before the dialog opens because the answer arrives later in a separate
                // callback that has no other way to know this request's choice; a second dialog
                // request before the first answer overwrites it.
                mShowWarningMsg = showWarningMsg;
                ActivityCompat.requestPermissions(PermissionBaseActivity.this, permissions, requestCode);
            }
        } else {
            onPermissionResult(requestCode, RESULT_CODE_PERMISSION_GRANTED);
        }
    }

    /**
     * Every group wrapper passes showWarningMsg true plus its own code and message; the lock is
     * the activity instance, and the nested synchronized requestPermission call re-enters that
     * same lock.
     */
    protected synchronized void requestCalenderPermission() {
        requestPermission(PERMISSION_CALENDER, REQUEST_CODE_CALENDER_PERMISSION, WARNING_CALENDER_PERMISSION, true);
    }

    protected synchronized void requestCameraPermission() {
        requestPermission(PERMISSION_CAMERA, REQUEST_CODE_CAMERA_PERMISSION, WARNING_CAMERA_PERMISSION, true);
    }

    protected synchronized void requestContactPermission() {
        requestPermission(PERMISSIONS_CONTACTS, REQUEST_CODE_CONTACT_PERMISSION, WARNING_CONTACTS_PERMISSION, true);
    }

    protected synchronized void requestLocationPermission() {
        requestPermission(PERMISSIONS_LOCATION, REQUEST_CODE_LOCATION_PERMISSION, WARNING_LOCATIONS_PERMISSION, true);
    }

    protected synchronized void requestMicrophonePermission() {
        requestPermission(PERMISSIONS_MICROPHONE, REQUEST_CODE_MICROPHONE_PERMISSION, WARNING_MICROPHONE_PERMISSION, true);
    }

    protected synchronized void requestPhonePermission() {
        requestPermission(PERMISSIONS_PHONE, REQUEST_CODE_PHONE_PERMISSION, WARNING_PHONE_PERMISSION, true);
    }

    protected synchronized void requestSensorPermission() {
        requestPermission(PERMISSIONS_SENSORS, REQUEST_CODE_SENSOR_PERMISSION, WARNING_SENSORS_PERMISSION, true);
    }

    protected synchronized void requestSMSPermission() {
        requestPermission(PERMISSIONS_SMS, REQUEST_CODE_SMS_PERMISSION, WARNING_SMS_PERMISSION, true);
    }

    protected synchronized void requestStoragePermission() {
        requestPermission(PERMISSIONS_STORAGE, REQUEST_CODE_STORAGE_PERMISSION, WARNING_STORAGE_PERMISSION, true);
    }

    /**
     * A null array throws at once; answers to this request come back under code 1153 and, on
     * denial, show the generic warning.
     */
    protected synchronized void requestCustomPermission(String[] customPermissions) {
        if (customPermissions == null) {
            throw new RuntimeException("Permissions array cannot be null");
        }
        requestPermission(customPermissions, REQUEST_CODE_CUSTOM_PERMISSION, WARNING_CUSTOM_PERMISSION, true);
    }

    /**
     * Any requestCode is accepted: a code outside 1144–1153 reaches the default case and gets the
     * generic warning, while a code equal to one of those constants, for example 1145, gets that
     * group's text (the camera warning) instead.
     */
    protected synchronized void requestCustomPermission(String[] customPermissions, int requestCode, boolean showWarningMsg) {
        if (customPermissions == null) {
            throw new RuntimeException("Permissions array cannot be null");
        }
        requestPermission(customPermissions, requestCode, WARNING_CUSTOM_PERMISSION, showWarningMsg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the warning text differs between cases; the custom code and the default case share
        // the generic message.
        switch (requestCode) {
            case REQUEST_CODE_CALENDER_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_CALENDER_PERMISSION);
                break;
            case REQUEST_CODE_CAMERA_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_CAMERA_PERMISSION);
                break;
            case REQUEST_CODE_CONTACT_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_CONTACTS_PERMISSION);
                break;
            case REQUEST_CODE_LOCATION_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_LOCATIONS_PERMISSION);
                break;
            case REQUEST_CODE_MICROPHONE_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_MICROPHONE_PERMISSION);
                break;
            case REQUEST_CODE_PHONE_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_PHONE_PERMISSION);
                break;
            case REQUEST_CODE_SENSOR_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_SENSORS_PERMISSION);
                break;
            case REQUEST_CODE_SMS_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_SMS_PERMISSION);
                break;
            case REQUEST_CODE_STORAGE_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_STORAGE_PERMISSION);
                break;
            case REQUEST_CODE_CUSTOM_PERMISSION:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_CUSTOM_PERMISSION);
                break;
            default:
                onRequestPermissionsResult(requestCode, permissions, grantResults, WARNING_CUSTOM_PERMISSION);
                break;
        }
        // The subclass has already been told the outcome by the time super runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, String message) {
        // A denial from the dialog shows the Snackbar (unless the request turned warnings off),
        // whose "Grant" action asks again, and is reported as DENIED.
        if (verifyPermissions(grantResults)) {
            onPermissionResult(requestCode, RESULT_CODE_PERMISSION_GRANTED);
        } else {
            // mShowWarningMsg holds the value from the latest requestPermission call that opened a
            // dialog; a re-request from the Snackbar action does not set it, so that answer is
            // judged with the earlier value.
            if (mShowWarningMsg)
                warningRegardingPermission(requestCode, permissions, message);
            onPermissionResult(requestCode, RESULT_CODE_PERMISSION_DENIED);
        }
    }

    /**
     * Called for every outcome: at once from requestPermission when the group is already held or a
     * rationale is due, otherwise later from the dialog's answer. requestCode is the code the
     * request used; resultCode is 91 or 92.
     */
    protected abstract void onPermissionResult(int requestCode, int resultCode);

    /**
     * An empty grantResults array counts as a denial, as does any single entry that is not
     * granted; for example {GRANTED, DENIED} returns false at the second element.
     */
    private boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only if every member is held; the first missing one ends the loop with false.
     */
    private boolean isPermissionGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if the platform wants a rationale for any one member; for example READ_SMS needing one
     * while SEND_SMS does not still yields true.
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    private void warningRegardingPermission(int requestCode, String[] permissions, String message) {
        // Anchoring to the window's content view lets the Snackbar appear whatever layout the
        // subclass uses.
        warnRegardingPermission(requestCode, permissions, getWindow().getDecorView().findViewById(android.R.id.content), message);
    }

    /**
     * Re-requesting with requestCode sends the answer back to the same case in
     * onRequestPermissionsResult. LENGTH_INDEFINITE keeps the warning
     * visible until the user acts on it or dismisses it.
     */
    private void warnRegardingPermission(final int requestCode, final String[] permissions, View rootView, String message) {
        Snackbar snackbar = Snackbar.make(rootView, message,
                Snackbar.LENGTH_INDEFINITE).setAction("Grant",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rationale is checked again at click time, not when the warning was
                        // built, so the choice between re-asking and opening settings uses the
                        // state at the moment the user taps.
                        if (shouldShowRequestPermissionRationale(permissions)) {
                            // User has denied from permission dialog
                            ActivityCompat.requestPermissions(PermissionBaseActivity.this, permissions, requestCode);
                        } else {
                            // User has denied permission and checked never show permission dialog so redirect to Application settings page
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The package URI with this app's name selects this app's own details
                            // page in the settings screen.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            PermissionBaseActivity.this.startActivity(intent);
                        }
                    }
                });
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#D32F2F"));
        // These ids come from the design support library's R, imported above, not from the app's
        // own R.
        TextView tv = sbView.findViewById(R.id.snackbar_text);
        View sbActionBtn = sbView.findViewById(R.id.snackbar_action);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        // Allowing up to five wrapped lines keeps the long warning strings from being cut down to
        // a single line.
        tv.setSingleLine(false);
        tv.setMaxLines(5);
        // The action button's background and text colors are the bar's text and background colors
        // swapped, so the button stands out against the bar.
        sbActionBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));
        snackbar.setActionTextColor(Color.parseColor("#D32F2F")).show();
        snackbar.show();
    }
}
