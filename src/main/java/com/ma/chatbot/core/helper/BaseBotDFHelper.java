/*
 * Shared base for helpers that send a chat query to Dialogflow. It holds the context, a text
 * translation helper and a parser that turns the service's raw response type into a ResponseBean,
 * and leaves sendRequest to subclasses. transliterateAndSendRequest checks connectivity, swaps in
 * the transliterated query when transliteration succeeds, then calls sendRequest. Exceptions
 * inside that body are caught, and a generic error bean is returned.
 */
package com.ma.chatbot.core.helper;

import android.content.Context;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.BaseDialogflowRequestBean;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ChatMsgListBucket;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.parser.IResponseParser;
import com.ma.chatbot.core.util.AppUtil;

import java.util.List;

/**
 * The second type parameter is the raw result type that mResponseParser converts; each subclass
 * fixes it to its client library's response class.
 */
public abstract class BaseBotDFHelper<DIALOGFLOW_REQUEST_BEAN extends BaseDialogflowRequestBean, DIALOGFLOW_RESPONSE_BEAN> implements IBotDFHelper<DIALOGFLOW_REQUEST_BEAN> {
    private static final String TAG = "BaseBotDFHelper";

    protected Context mContext;
    protected TextTranslateHelper mTextTranslateHelper;

    protected IResponseParser<DIALOGFLOW_RESPONSE_BEAN> mResponseParser;

    /**
     * The TextTranslateHelper is created here, so each helper instance owns its own, and
     * subclasses reuse it for translation.
     */
    public BaseBotDFHelper(Context context, IResponseParser<DIALOGFLOW_RESPONSE_BEAN> responseParser) {
        this.mContext = context;
        this.mResponseParser = responseParser;
        this.mTextTranslateHelper = new TextTranslateHelper(context);
    }

    @Override
    public ResponseBean transliterateAndSendRequest(DIALOGFLOW_REQUEST_BEAN requestBean) {
        // Starts as the generic error bean. It is returned unchanged when sendRequest fails or an
        // exception is caught, and with a connectivity message when offline.
        ResponseBean responseBean = AppUtil.getSomethingWentWrongResponseBean(mContext);
        try {
            if(!AppUtil.isInternetConnectionAvailable(mContext)) {
                responseBean.setMessage(mContext.getString(R.string.internet_not_available));
                return responseBean;
            }

            String queryToTransliterate = requestBean.getQuery();
            ResponseBean translitResponseBean = mTextTranslateHelper.transliterate(mContext, queryToTransliterate);
            // If transliteration fails, the original query is kept and the request is still sent.
            if(translitResponseBean.isSuccess()) {
                String transliteratedStr = (String) translitResponseBean.getData();
                requestBean.setQuery(transliteratedStr);
            }

            ResponseBean dfResponseBean = sendRequest(requestBean);
            // A failed service response is replaced by the generic error bean rather than passed
            // through to the caller.
            if(!dfResponseBean.isSuccess()) return responseBean;

            // On success the data must be a ChatMsgListBucket; any other type makes this cast
            // throw, which ends in the generic error bean.
            ChatMsgListBucket chatMsgListBucket = (ChatMsgListBucket) dfResponseBean.getData();
            List<ChatMsgBean> chatMsgList = chatMsgListBucket.getDisplayableChatMsgBeans();
            if(AppUtil.isNotNullNotEmpty(chatMsgList)) {
                ChatMsgBean firstMsgBean = chatMsgList.get(0);
                String botMsg = firstMsgBean.getMessage();
            }
            return dfResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBean;
    }

}
