/*
 * Replaces the splash's work with a background task that runs the system service's update and
 * shows each progress text on the splash. It finishes with RESULT_OK only when the update returned
 * true, and on that result the page activity restarts.
 */
package com.quadaza.mowbly.android.ui;

import android.os.AsyncTask;

import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.service.SystemService;
import com.quadaza.mowbly.system.OnProgressListener;

/**
 * The splash screen that installs or updates the system bundle, showing the system manager's
 * progress.
 */
public class EnterpriseSplashActivity extends DefaultSplashActivity {

    @Override
    protected void startWork() {
        new SystemUpdateTask().execute();
    }

    private class SystemUpdateTask extends AsyncTask<Void, String, Boolean> implements OnProgressListener {

        @Override
        protected Boolean doInBackground(Void... params) {
            SystemService systemService = EnterpriseMowbly.getSystemManager();
            // The task registers itself as the listener for this run, and the finally clears it
            // again, so the service keeps no reference to a finished task.
            systemService.setOnProgressListener(this);
            try {
                return systemService.update();
            } finally {
                systemService.setOnProgressListener(null);
            }
        }

        @Override
        public void onProgress(String progress) {
            // May be called off the main thread; publishProgress moves the text to
            // onProgressUpdate, which runs on the main thread.
            publishProgress(progress);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            done(updated);
        }
    }
}
