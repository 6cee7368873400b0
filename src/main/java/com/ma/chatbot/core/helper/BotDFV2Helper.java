/*
 * Sends chat requests to Dialogflow v2 through the Google Cloud SessionsClient over HTTP/JSON.
 * Credentials come from a service account key file in the app's assets, scoped for cloud-platform
 * and dialogflow. The project id inside those credentials, plus a unique id fixed per helper
 * instance, forms the session name, so all requests from one helper share one session. The client
 * and session are created lazily inside sendRequest and recreated whenever the client is shut down
 * or terminated. Before each call the query input is rebuilt from the translated or plain query,
 * and the response goes to the parser supplied to the base class.
 */
package com.ma.chatbot.core.helper;

import android.content.Context;

import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.dialogflow.v2.DetectIntentRequest;
import com.google.cloud.dialogflow.v2.DetectIntentResponse;
import com.google.cloud.dialogflow.v2.SessionName;
import com.google.cloud.dialogflow.v2.SessionsClient;
import com.google.cloud.dialogflow.v2.SessionsSettings;
import com.google.protobuf.util.JsonFormat;
import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.DialogflowV2RequestBean;
import com.ma.chatbot.core.beans.GTranslateBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.parser.IResponseParser;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.util.GSONUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BotDFV2Helper extends BaseBotDFHelper<DialogflowV2RequestBean, DetectIntentResponse> {
    private static final String TAG = "BotDFV2Helper";

    private static final String AUTH_SCOPE_CLOUD_PLATFORM = "https://www.googleapis.com/auth/cloud-platform";
    private static final String AUTH_SCOPE_DIALOGFLOW = "https://www.googleapis.com/auth/dialogflow";

    /**
     * Session path used by every detect-intent call; it stays null until initDialogflowV2 runs.
     */
    protected SessionName mSession;
    /**
     * Set once in the constructor, so re-initialising the client keeps the same session id.
     */
    protected String mUUID;
    /**
     * Path inside the app's assets, since it is opened through AssetManager rather than the file
     * system.
     */
    protected String mPathServiceAccountKeyFile;
    protected SessionsClient mSessionsClient;

    public BotDFV2Helper(Context context, String pathServiceAccountKeyFile, IResponseParser<DetectIntentResponse> dfResponseParser) {
        super(context, dfResponseParser);
        this.mPathServiceAccountKeyFile = pathServiceAccountKeyFile;
        this.mUUID = AppUtil.getUniqueId();
    }

    /**
     * Must complete before any detectIntent call; sendRequest runs it when the session or client
     * is missing or the client is no longer running. It throws IOException if the asset cannot be
     * opened or read.
     */
    private void initDialogflowV2() throws IOException {
        GoogleCredentials credentials;
        try (InputStream stream = mContext.getAssets().open(mPathServiceAccountKeyFile)) {
            // Loads scoped credentials from the service account key file in assets
            credentials = GoogleCredentials
                    .fromStream(stream).createScoped(
                            Arrays.asList(AUTH_SCOPE_CLOUD_PLATFORM, AUTH_SCOPE_DIALOGFLOW));
        }

        // The cast requires a service account key; any other credential type from the stream
        // throws ClassCastException here.
        String projectId = ((ServiceAccountCredentials) credentials).getProjectId();
        CLog.d(TAG, "initDialogflowV2() projectId: " + projectId);
        mSession = SessionName.of(projectId, mUUID);

        // The endpoint is read from the app config each time the client is rebuilt, so a changed
        // endpoint takes effect only after a rebuild.
        SessionsSettings sessionsSettings = SessionsSettings
                .newHttpJsonBuilder()
                .setEndpoint(BotSharedPreference.getInstance(mContext).getAppConfig().getDialogflowV2Endpoint())
                .setCredentialsProvider(
                        FixedCredentialsProvider.create(credentials))
                .build();

        mSessionsClient = SessionsClient.create(sessionsSettings);
    }

    @Override
    public ResponseBean sendRequest(DialogflowV2RequestBean requestBean) {
        CLog.d(TAG, "sendRequest() requestBean: " + GSONUtil.getGsonString(requestBean));
        ResponseBean responseBean = AppUtil.getSomethingWentWrongResponseBean(mContext);
        try {
            if(!AppUtil.isInternetConnectionAvailable(mContext)) {
                responseBean.setMessage(mContext.getString(R.string.internet_not_available));
                return responseBean;
            }

            // Translation takes precedence over the raw query, and either branch overwrites any
            // query input the caller set. When translation is off and the query is empty, the
            // caller's query input is left as given.
            if(requestBean.isTranslationRequired()) {
                ResponseBean translateResponseBean = mTextTranslateHelper.translate(mContext, requestBean.getQuery());
                if(!translateResponseBean.isSuccess()) return translateResponseBean;

                GTranslateBean translateBean = (GTranslateBean) translateResponseBean.getData();
                requestBean.setQueryInput(AppUtil.prepareDialogflowV2QueryInput(translateBean.getTranslatedText()));
            } else if (AppUtil.isNotNullNotEmpty(requestBean.getQuery())) {
                // The query may have been transliterated since the query input was built.
                requestBean.setQueryInput(AppUtil.prepareDialogflowV2QueryInput(requestBean.getQuery()));
            }

            // Covers the first call and also recovers from a closed client. An exception here
            // lands in the catch and returns the generic error bean.
            if(mSession == null || mSessionsClient == null || mSessionsClient.isShutdown() || mSessionsClient.isTerminated()) {
                initDialogflowV2();
            }

            DetectIntentRequest.Builder builder = DetectIntentRequest.newBuilder();
            builder.setSession(mSession.toString());
            // Query input and query parameters are optional; a null one is simply left unset on
            // the request.
            if(requestBean.getQueryInput() != null) builder.setQueryInput(requestBean.getQueryInput());
            if(requestBean.getQueryParameters() != null) builder.setQueryParams(requestBean.getQueryParameters());
            DetectIntentRequest detectIntentRequest = builder.build();

            CLog.d(TAG, "sendRequest() detectIntentRequest: " + JsonFormat.printer().print(detectIntentRequest));
            DetectIntentResponse detectIntentResponse = mSessionsClient.detectIntent(detectIntentRequest);
            CLog.d(TAG, "sendRequest() detectIntentResponse: " + JsonFormat.printer().print(detectIntentResponse));
            // A null response falls through to the generic error bean carrying the
            // failed-to-get-response message.
            if(detectIntentResponse != null) return mResponseParser.parse(detectIntentResponse);
            responseBean.setMessage(mContext.getString(R.string.ai_failed_to_get_response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBean;
    }

}
