package com.quadaza.mowbly.android.util;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.android.ui.PageActivity;
import com.quadaza.mowbly.feature.Response;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)

/**
 * Download manager used to download the files by using the file url, file name and mime type
 */
public class DownloadUtil {

    private PageActivity mContext;
    private DownloadManager dm;
    private AlertDialog.Builder alert;

    /**
     * This method is called from the client. this inturn initiates the download manager and its queue (download manager is a seperate service
     * which will run in the backgroung)
     * @param URL
     * URL of the file
     * @param fileName
     * File name to be downloaded
     * @param mimeType
     * Mime type of the file
     * @return result
     * This will contain the json opject which will have the downnload reference, status and file path of the downloaded file
     * this result will be given to the client as both success and error json object.
     */
    public Response onStartDownload(String URL, String fileName,
            String mimeType) {

        mContext = Mowbly.getPageActivity();
        alert = new AlertDialog.Builder(mContext);
        Response result = new Response();
        JsonObject jsonResult = new JsonObject();

        // download from a given URL string
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            String error = "USB storage is required to download the file.";
            if (status.equals(Environment.MEDIA_SHARED)) {
                error = "USB storage unavailable";
            }
            result.setCode(10);
            result.setError(error);
            return result;
        }
        Uri uri = Uri.parse(URL);
        DownloadManager.Request myrequest = new DownloadManager.Request(uri);
        myrequest.allowScanningByMediaScanner();
        myrequest.addRequestHeader("Content-Type", mimeType);
        myrequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myrequest.setAllowedOverMetered(true);
            myrequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long ref = dm.enqueue(myrequest);

        jsonResult.addProperty("downloadReference", ref);
        Set<String> downloadQueue = new HashSet<String>(Mowbly.getPreferenceService()
                .getDefaultPreferences().getStringSet("downloadqueue", new HashSet<String>()));
        downloadQueue.add(ref + "");
        commit(downloadQueue);
        Log.i("DownloadUtil", "Your file has been added in queue.");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                SharedPreferences p = Mowbly.getPreferenceService().getDefaultPreferences();

                // A copy: the preferences' own set, changed in place, would not be written.
                Set<String> downlaodingQueue = new HashSet<String>(p.getStringSet("downloadqueue", null));
                String trimmedDownloadID = (downloadID) + "";

                if (downlaodingQueue.contains(trimmedDownloadID)) {

                    downlaodingQueue.remove(trimmedDownloadID);

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadID);
                    Cursor cursor = dm.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        String uri = cursor.getString(
                                cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (uri != null) {
                            String mimetype = dm.getMimeTypeForDownloadedFile(downloadID);
                            openFile(uri, mimetype);
                        }
                    } else {
                        checkDwnloadStatus(trimmedDownloadID);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    commit(downlaodingQueue);
                    // One receiver is registered per download: the one that handles a queued download goes.
                    context.unregisterReceiver(this);
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        mContext.registerReceiver(receiver, filter);
        result.setCode(100);
        result.setResult(jsonResult);
        return result;
    }

    /**
     * This method is used to display the alert message while the file is not found or after downloading the file without proper open file application
     * @param message
     * Message to be displayed in the alert box
     */
    private void showAlert(String message) {
        alert.setMessage(message)
            .setPositiveButton("Ok", null)
            .show();
    }


    /**
     * This method will open the file if the file has associated application in the device to open the file
     * @param path
     * File path of the downloaded file
     * @param mimeType
     * Mime type of the file (the mime is not an alternative for file name)
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void openFile(String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showAlert("File downloaded successfully to the location" + " \n" + path);
        }
    }

    /**
     * This method will check for the download status of the given download reference
     * @param downloadReference
     * The download reference is the id which is assigned to the requested file during downloading the file
     * @return result
     * This will contain the json opject which will have the downnload reference, status and file path of the downloaded file
     * this result will be given to the client as both success and error json object.
     */
    public Response checkDwnloadStatus(String downloadReference) {
        Response result = new Response();
        long mDownloadedItem = Long.parseLong(downloadReference);
        int code = 0;
        String error = "";
        String filePath = "";
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(mDownloadedItem);

        mContext = Mowbly.getPageActivity();
        alert = new AlertDialog.Builder(mContext);
        JsonObject jsonResult = new JsonObject();
        dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(q);

        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            code = status;
            jsonResult.addProperty("downloadReference", downloadReference);
            jsonResult.addProperty("status", status);

            filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            jsonResult.addProperty("filePath", filePath);
            String mimetype = dm.getMimeTypeForDownloadedFile(mDownloadedItem);
            jsonResult.addProperty("mimeType", mimetype);
            switch (status) {

                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_FAILED:
                    switch (reason) {

                        case DownloadManager.ERROR_CANNOT_RESUME:
                            error = "ERROR CANNOT RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            error = "ERROR DEVICE NOT FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            error = "ERROR FILE ALREADY EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            error = "ERROR FILE ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            error = "ERROR HTTP DATA ERROR";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            error = "ERROR INSUFFICIENT SPACE";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            error = "ERROR TOO MANY REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            error = "ERROR UNHANDLED HTTP CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            error = "ERROR UNKNOWN";
                            break;
                        default:
                            break;
                    }
                    break;
            }
        } else {
            error = "Item not found";
        }
        if (cursor != null) {
            cursor.close();
        }
        result.setResult(jsonResult);
        result.setError(error);
        result.setCode(code);
        if (error != null && !error.isEmpty()) {
            showAlert(error);
        }
        return result;

    }

    /**
     * This method is used to store the downloadreference in the "DefaultSharedPreferences" of mowbly
     * @param queue
     * contains the download reference as a string
     */
    private void commit(Set<String> queue) {
        SharedPreferences.Editor p = Mowbly.getPreferenceService().getDefaultPreferences().edit();
        p.putStringSet("downloadqueue", queue);
        p.commit();
    }

}
