package com.quadaza.mowbly.android.tasks;

import com.quadaza.mowbly.android.page.Page;

/**
 * Told when a page has been preloaded.
 */
public interface PreloadPageCompleteHandler {

    void onPreloadComplete(Page page);
}
