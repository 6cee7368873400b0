package com.ma.chatbot.core.callback;

import com.ma.chatbot.core.beans.ResponseBean;

/**
 * Lets a caller supply the three stages of one background task as a single object.
 */
public interface ICommonAsyncCallback {

    ResponseBean doInBackground(Void... voids); //Background task

    void onPreExecute(); //Before going to background task

    void onPostExecute(ResponseBean responseBean); //After complete background task
}
