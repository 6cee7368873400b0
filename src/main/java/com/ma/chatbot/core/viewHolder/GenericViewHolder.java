/*
 * A minimal holder whose constructor runs initView on the item view. Its initView and bindData
 * only write debug log lines under the recognition service class's tag, and subclasses can
 * override both.
 */
package com.ma.chatbot.core.viewHolder;

import ai.api.services.SpeaktoitRecognitionServiceImpl;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ma.chatbot.core.util.CLog;

/**
 * Generic view holder
 */
public class GenericViewHolder extends RecyclerView.ViewHolder {

	protected Activity mActivityContext;

	public GenericViewHolder(Activity activityContext, View itemView) {
		super(itemView);
		initView(itemView);
	}

	/**
	 * This method is use to initialize the view object
	 * 
	 * @param mView
	 */
	public void initView(View mView) {
		CLog.d(SpeaktoitRecognitionServiceImpl.TAG, "initView()");

	}

	public void bindData(Object object) {
		CLog.d(SpeaktoitRecognitionServiceImpl.TAG, "bindData()");
	}
}
