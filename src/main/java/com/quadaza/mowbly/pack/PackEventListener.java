package com.quadaza.mowbly.pack;

/**
 * Told by the {@link PackManager} when a pack was installed.
 */
public interface PackEventListener {

    void onPackInstalled(Pack pack);
}
