package com.quadaza.mowbly.system;

/**
 * Receives the progress messages of a system update.
 */
public interface OnProgressListener {

    void onProgress(String progress);
}
