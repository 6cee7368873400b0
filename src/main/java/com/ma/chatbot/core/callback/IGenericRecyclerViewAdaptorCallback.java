/*
 * Gives a generic RecyclerView adapter its item resource id and view holder class.
 */
package com.ma.chatbot.core.callback;

public interface IGenericRecyclerViewAdaptorCallback {

    int getRecyclerItemResourceid();

    Class getRecyclerItemViewHolderClass();
}
