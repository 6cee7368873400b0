package com.quadaza.mowbly.feature;

/**
 * Base of the native features that pages call by name. A feature's public methods annotated
 * with com.quadaza.mowbly.android.feature.Method are what a page can call; the binder of the
 * calling page is set before each call.
 */
public abstract class BaseFeature {

    /** The name pages call this feature by. */
    protected final String name;

    /** The binder of the page that calls this feature. */
    protected Binder binder;

    /** The name of the page that calls this feature. */
    protected String pageName;

    public BaseFeature(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the binder and the name of the page that calls this feature.
     */
    public void setBinder(Binder binder, String pageName) {
        this.binder = binder;
        this.pageName = pageName;
    }

    protected String getCallingPageName() {
        return pageName;
    }
}
