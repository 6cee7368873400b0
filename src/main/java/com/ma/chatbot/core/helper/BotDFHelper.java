/*
 * Sends chat requests through the api.ai Android SDK's AIDataService. The data service and its
 * configuration are built lazily on first use, from the access token given to the constructor and
 * a service URL read from the app config in BotSharedPreference. Both are then reused for every
 * later request. sendRequest builds an AIRequest from the bean's contexts, event and query,
 * translating the query first when the bean asks for it. A non-null AIResponse is handed to the
 * parser supplied to the base class.
 */
package com.ma.chatbot.core.helper;

import ai.api.AIDataService;
import ai.api.android.AIConfiguration;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;

import android.content.Context;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.DialogflowRequestBean;
import com.ma.chatbot.core.beans.GTranslateBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.parser.IResponseParser;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.AppUtil;

public class BotDFHelper extends BaseBotDFHelper<DialogflowRequestBean, AIResponse> {
    private static final String TAG = "BotDFHelper";

    private AIDataService mAIDataService;
    private AIConfiguration mAIConfiguration;

    private String mAccessToken;

    public BotDFHelper(Context context, String accessToken, IResponseParser<AIResponse> dfResponseParser) {
        super(context, dfResponseParser);
        this.mAccessToken = accessToken;
    }

    /**
     * Created on the first call and cached; building it also triggers getAIConfiguration.
     */
    private AIDataService getAIDataService() {
        if(mAIDataService == null) {
            mAIDataService = new AIDataService(getAIConfiguration());
        }
        return mAIDataService;
    }

    private AIConfiguration getAIConfiguration() {
        if(mAIConfiguration == null) {
            // Language and recognition engine are fixed to English and the system engine; only the
            // token and service URL vary. The URL is read once, so a later app-config change does
            // not reach an already built configuration.
            mAIConfiguration = new AIConfiguration(mAccessToken,
                    ai.api.AIConfiguration.SupportedLanguages.English,
                    AIConfiguration.RecognitionEngine.System);
            mAIConfiguration.setServiceUrl(BotSharedPreference.getInstance(mContext).getAppConfig().getDialogflowServiceUrl());
        }

        return mAIConfiguration;
    }

    @Override
    public ResponseBean sendRequest(DialogflowRequestBean requestBean) {
        ResponseBean responseBean = AppUtil.getSomethingWentWrongResponseBean(mContext);
        try {
            if(!AppUtil.isInternetConnectionAvailable(mContext)) {
                responseBean.setMessage(mContext.getString(R.string.internet_not_available));
                return responseBean;
            }

            final AIRequest aiRequest = new AIRequest();
            aiRequest.setContexts(requestBean.getAiContextList());
            aiRequest.setEvent(requestBean.getAiEvent());

            // The query is set only when non-empty, so an event-only request goes out without
            // query text and skips translation.
            if(AppUtil.isNotNullNotEmpty(requestBean.getQuery())) {
                aiRequest.setQuery(requestBean.getQuery());

                // Translation overwrites the query just set. A failed translation returns that
                // translation's bean, and the service is never called.
                if(requestBean.isTranslationRequired()) {
                    ResponseBean translateResponseBean = mTextTranslateHelper.translate(mContext, requestBean.getQuery());
                    if(!translateResponseBean.isSuccess()) return translateResponseBean;

                    GTranslateBean translateBean = (GTranslateBean) translateResponseBean.getData();
                    aiRequest.setQuery(translateBean.getTranslatedText());
                }
            }

            final AIResponse aiResponse = getAIDataService().request(aiRequest);
            // A null response falls through to the generic error bean carrying the
            // failed-to-get-response message.
            if(aiResponse != null) return mResponseParser.parse(aiResponse);
            responseBean.setMessage(mContext.getString(R.string.ai_failed_to_get_response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBean;
    }

}
