/*
 * Contract for turning a backend response of type T into a ResponseBean.
 */
package com.ma.chatbot.core.parser;

import com.ma.chatbot.core.beans.ResponseBean;

public interface IResponseParser<T> {
    ResponseBean parse(T t);
}
