package com.quadaza.mowbly.android.tasks;

import android.os.Handler;
import android.os.Looper;

import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.android.page.Page;
import com.quadaza.mowbly.android.ui.PageActivity;

import java.util.ArrayList;

/**
 * Preloads pages: after the current work of the main thread, each page in turn gets its page
 * view made and loading in the page activity's cache, then the handler is told.
 */
public class EnterprisePagesPreloadTask {

    private static EnterprisePagesPreloadTask instance;

    public static synchronized EnterprisePagesPreloadTask getInstance() {
        if (instance == null) {
            instance = new EnterprisePagesPreloadTask();
        }
        return instance;
    }

    public void preload(final ArrayList<Page> pages, final PreloadPageCompleteHandler handler) {
        final PageActivity activity = Mowbly.getPageActivity();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final Page page : pages) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isDestroyed()) {
                        return;
                    }
                    activity.getPageView(page);
                    handler.onPreloadComplete(page);
                }
            });
        }
    }
}
