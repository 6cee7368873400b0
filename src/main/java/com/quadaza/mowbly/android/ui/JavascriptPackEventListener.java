package com.quadaza.mowbly.android.ui;

import com.quadaza.mowbly.pack.Pack;
import com.quadaza.mowbly.pack.PackEventListener;

/**
 * Keeps the activity's page views in step with the packs: when a pack is installed, the cached
 * page views of its pages (which hold its old scripts) are dropped, on the main thread.
 */
public class JavascriptPackEventListener implements PackEventListener {

    private final EnterprisePageActivity activity;

    public JavascriptPackEventListener(EnterprisePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPackInstalled(final Pack pack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.clearPageViewsCache(pack);
            }
        });
    }
}
