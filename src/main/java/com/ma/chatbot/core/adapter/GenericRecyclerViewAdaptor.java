/*
 * Binds a list of arbitrary objects to rows that all use one layout, chosen by the callback's
 * getRecyclerItemResourceid. Each GenericViewHolder's bindData decides how to show its item. The
 * two-argument constructor starts with an empty list.
 */
package com.ma.chatbot.core.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ma.chatbot.core.callback.IGenericRecyclerViewAdaptorCallback;
import com.ma.chatbot.core.viewHolder.GenericViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GenericRecyclerViewAdaptor extends RecyclerView.Adapter<GenericViewHolder> {
    private static final String TAG = "GenericRecyclerViewAdaptor";
    private Activity mActivityContext;
    private IGenericRecyclerViewAdaptorCallback mCallback;
    /**
     * The list is held by reference with a wildcard type, so this class cannot add to it. Whoever
     * changes it must notify the adapter, because nothing here does.
     */
    private List<?> mDataList;

    public GenericRecyclerViewAdaptor(Activity activityContext, IGenericRecyclerViewAdaptorCallback callback) {
        this(activityContext, callback, new ArrayList<Object>());
    }

    public GenericRecyclerViewAdaptor(Activity activityContext, IGenericRecyclerViewAdaptorCallback callback, List<?> dataList) {
        mActivityContext = activityContext;
        mCallback = callback;
        mDataList = dataList;
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is requested each time a holder is created, and the view type is ignored,
        // so all rows share one layout.
        return new GenericViewHolder(mActivityContext, LayoutInflater.from(mActivityContext).inflate(mCallback.getRecyclerItemResourceid(), parent, false));
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        holder.bindData(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();

    }
}
