package com.quadaza.mowbly.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.android.page.Page;

/**
 * A fragment that shows a page (argument "page") in its page view, which the activity keeps in
 * its cache by page name.
 */
public class PageFragment extends Fragment {

    protected Page page;
    protected PageActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PageActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PageView pageView = ((PageActivity) getActivity()).getPageView(getPage());
        ViewGroup parent = (ViewGroup) pageView.getParent();
        if (parent != null) {
            parent.removeView(pageView);
        }
        return pageView;
    }

    public Page getPage() {
        if (page == null && getArguments() != null) {
            page = getArguments().getParcelable("page");
        }
        return page;
    }

    /**
     * The page view of this page, or null when the activity holds none.
     */
    public PageView getPageView() {
        PageActivity pageActivity = activity != null ? activity : Mowbly.getPageActivity();
        return pageActivity == null || getPage() == null ? null : pageActivity.getPageViewByName(getPage().getName());
    }
}
