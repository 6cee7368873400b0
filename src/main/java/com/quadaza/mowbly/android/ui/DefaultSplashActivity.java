package com.quadaza.mowbly.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadaza.mowbly.enterprise.R;

/**
 * The splash screen: the app's name and a progress line while the app prepares, then it
 * finishes with RESULT_OK (RESULT_CANCELED when preparing failed). This one has nothing to
 * prepare.
 */
public class DefaultSplashActivity extends Activity {

    protected TextView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setTextSize(28);
        layout.addView(title);
        progressView = new TextView(this);
        layout.addView(progressView);
        setContentView(layout);
        startWork();
    }

    protected void startWork() {
        done(true);
    }

    protected void showProgress(String progress) {
        progressView.setText(progress);
    }

    protected void done(boolean success) {
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
