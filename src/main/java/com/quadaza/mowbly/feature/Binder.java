package com.quadaza.mowbly.feature;

/**
 * The bridge between a page and the features it calls. A feature gets the binder of the page
 * that calls it; the Android binder is com.quadaza.mowbly.android.feature.FeatureBinder.
 */
public interface Binder {
}
