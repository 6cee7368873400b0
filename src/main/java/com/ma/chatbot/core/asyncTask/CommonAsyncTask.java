/*
 * Wraps AsyncTask so callers supply the three phases through an ICommonAsyncCallback instead of
 * subclassing. onPreExecute and onPostExecute forward to the callback on the UI thread and can
 * show and dismiss a non-cancelable ProgressDialog. doInBackground forwards to the callback on a
 * worker thread. The shorter constructors chain down to the four-argument one, defaulting to no
 * dialog and an empty title. As with any AsyncTask, each instance can be executed only once.
 */
package com.ma.chatbot.core.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.ICommonAsyncCallback;

public class CommonAsyncTask extends AsyncTask<Void, Void, ResponseBean> {
    private static String TAG = CommonAsyncTask.class.getSimpleName();
    private Context context = null;
    private ProgressDialog customProgressDialog = null;
    private boolean shouldShowProgressDialog = false;
    /**
     * Read afresh in each phase, so replacing it through setCommonAsyncCallback changes which
     * callback the later phases reach.
     */
    private ICommonAsyncCallback commonAsyncCallback = null;
    private String title = "";
    // when we init objects of CommonAsyncTask we can declare this interface callback and its method dummy implementation
    // and later whenever we want we can provide our implementation by just calling setCommonAsyncCallback() with the help of
    // the created object of CommonAsyncTask.

    public CommonAsyncTask(Context context, boolean shouldShowProgressDialog, String title, ICommonAsyncCallback commonAsyncCallback) {
        this.context = context;
        this.shouldShowProgressDialog = shouldShowProgressDialog;
        this.title = title;
        this.commonAsyncCallback = commonAsyncCallback;
    }

    /**
     * Without a callback, the task runs but does nothing and yields null, unless
     * setCommonAsyncCallback supplies one first.
     */
    public CommonAsyncTask(Context context) {
        this(context, null);
    }

    public CommonAsyncTask(Context context, ICommonAsyncCallback commonAsyncCallback) {
        this(context, false, commonAsyncCallback);
    }

    public CommonAsyncTask(Context context, boolean shouldShowProgressDialog, ICommonAsyncCallback commonAsyncCallback) {
        this(context, shouldShowProgressDialog, "", commonAsyncCallback);
    }

    public ICommonAsyncCallback getCommonAsyncCallback() {
        return commonAsyncCallback;
    }

    public void setCommonAsyncCallback(ICommonAsyncCallback commonAsyncCallback) {
        this.commonAsyncCallback = commonAsyncCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The callback runs before the dialog is shown, and exceptions are printed rather than
        // thrown. A hook that throws in onPreExecute therefore stops the dialog from appearing.
        try {
            if(commonAsyncCallback != null) {
                commonAsyncCallback.onPreExecute();
            }
            if(shouldShowProgressDialog) {
                customProgressDialog = new ProgressDialog(context);
                customProgressDialog.setMessage(title);
                customProgressDialog.setCancelable(false);
                customProgressDialog.show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // method from AsyncTask class
    @Override
    protected ResponseBean doInBackground(Void... params) {
        // With no callback set, the result is null.
        return commonAsyncCallback != null ? commonAsyncCallback.doInBackground(params) : null;
    }

    // method from AsyncTask class
    @Override
    protected void onPostExecute(ResponseBean responseBean) {
        super.onPostExecute(responseBean);
        try {
            if(shouldShowProgressDialog && context != null) {
                // Dismissal has its own try, so a failure there is only logged and the callback
                // below still receives the result.
                try {
                    if(customProgressDialog != null && customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    Log.v(TAG, "**onPostExecute() Exception: " + e.getMessage());
                }
            }
            if(commonAsyncCallback != null) {
                commonAsyncCallback.onPostExecute(responseBean);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
