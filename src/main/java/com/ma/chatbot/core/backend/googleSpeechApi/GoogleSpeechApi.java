package com.ma.chatbot.core.backend.googleSpeechApi;

import android.content.Context;

import com.google.gson.Gson;
import com.ma.chatbot.core.backend.BaseApi;
import com.ma.chatbot.core.backend.googleSpeechApi.beans.RecognizeOperationResponse;
import com.ma.chatbot.core.backend.googleSpeechApi.beans.StreamingRecognizeRequest;
import com.ma.chatbot.core.backend.googleSpeechApi.beans.StreamingRecognizeResponse;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.CLog;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Issues blocking speech recognition requests through IGoogleSpeechApi and returns the parsed
 * body, or null when the status is not 200 or the call throws.
 */
public class GoogleSpeechApi extends BaseApi {
    private static final String TAG = GoogleSpeechApi.class.getSimpleName();

    private IGoogleSpeechApi mGoogleSpeechApi;

    public GoogleSpeechApi(Context context) {
        // The base URL is the app config's speech service address.
        super(context, BotSharedPreference.getInstance(context).getAppConfig().getGoogleSpeechApiUrl());
        // mRetrofit is set by BaseApi only for a non-empty URL, so the app config must supply one
        // before this class is constructed.
        mGoogleSpeechApi = mRetrofit.create(IGoogleSpeechApi.class);
    }

    public StreamingRecognizeResponse recognize(StreamingRecognizeRequest requestBody) {
        CLog.d(TAG, "recognize() recognizeRequest: " + requestBody);
        StreamingRecognizeResponse body = null;
        CLog.d(TAG, "recognize() ");

        // The key is sent as the "key" query parameter. execute() then blocks the current thread
        // until the response arrives or a two-minute timeout passes.
        Call<StreamingRecognizeResponse> services = mGoogleSpeechApi.recognize("YOUR_GOOGLE_API_KEY", requestBody);

        try {
            Response<StreamingRecognizeResponse> response = services.execute();
            int code = response.code();

            CLog.d(TAG, "recognize() code: " + code);

            // Unlike BaseApi.executeApiCall, this method returns the raw body rather than a
            // ResponseBean. Callers tell success from failure only by a null result.
            if (code == HttpURLConnection.HTTP_OK) {
                body = response.body();

            } else {
                ResponseBody errorBody = response.errorBody();

                CLog.d(TAG, "recognize() errorBody: " + (errorBody != null ? errorBody.string() : "NULL"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return body;
    }


    public RecognizeOperationResponse fetchRecognizeOperationResult(String operationName) {
        CLog.d(TAG, "fetchRecognizeOperationResult() operationName: " + operationName);
        RecognizeOperationResponse body = null;

        // The operation name fills the {operationName} path segment of the GET request.
        Call<RecognizeOperationResponse> services = mGoogleSpeechApi.fetchRecognizeOperationResult(operationName, "YOUR_GOOGLE_API_KEY");

        try {
            Response<RecognizeOperationResponse> response = services.execute();

            // The body is serialized before the status check. For a non-200 response it is null
            // and is logged as "null".
            Gson gson = new Gson();
            // Serializes the response body for the log line.
            String res = gson.toJson(response.body());
            CLog.d(TAG, "fetchRecognizeOperationResult() execute: " + res);

            int code = response.code();
            CLog.d(TAG, "fetchRecognizeOperationResult() code: " + code);

            if (code == HttpURLConnection.HTTP_OK) {
                body = response.body();

                CLog.d(TAG, "fetchRecognizeOperationResult() body: " + body);

            } else {
                ResponseBody errorBody = response.errorBody();

                CLog.d(TAG, "fetchRecognizeOperationResult() errorBody: " + (errorBody != null ? errorBody.string() : "NULL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }


}
