package com.quadaza.mowbly.android.util;

import android.support.v4.util.LruCache;

import com.quadaza.mowbly.android.ui.PageView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Custom LRU cache for caching page views.
 */
public class MapLruCache extends LruCache<String, PageView> {
    private HashMap<String, PageView> pageCache;
    public MapLruCache(int maxSize) {
        super(maxSize);
        pageCache = new HashMap<String, PageView>();
    }

    @Override
    protected int sizeOf(String key, PageView value) {
        return super.sizeOf(key, value);
    }

    /**
     * Adds a page view; LruCache.put is final, so pageCache is filled here beside it.
     */
    public PageView putPageView(String key, PageView value) {
        pageCache.put(key, value);
        return put(key, value);
    }

    /**
     * Keeps pageCache in step when an entry is evicted or removed.
     */
    @Override
    protected void entryRemoved(boolean evicted, String key, PageView oldValue, PageView newValue) {
        if (newValue == null) {
            pageCache.remove(key);
        }
    }

    public HashMap<String, PageView> getMap(){
        if(pageCache == null) {
            return new HashMap<String, PageView>();
        }
        return pageCache;
    }

    public Set<String> keySet() {
        return pageCache.keySet();
    }

    public boolean containsKey(String key) {
        return pageCache.containsKey(key);
    }

    public Collection<PageView> values() {
        return pageCache.values();
    }

    public void clear() {
        pageCache.clear();
    }
}
