/*
 * Turns raw recorded audio into a speech recognition request, passes it to GoogleSpeechApi and
 * returns that API's response. The constructor's context is used to build the API client, and the
 * recognition settings are fixed inside recognize.
 */
package com.ma.chatbot.core.util;

import android.content.Context;
import android.util.Base64;

import com.ma.chatbot.core.backend.googleSpeechApi.GoogleSpeechApi;
import com.ma.chatbot.core.backend.googleSpeechApi.beans.RecognitionAudio;
import com.ma.chatbot.core.backend.googleSpeechApi.beans.RecognitionConfig;
import com.ma.chatbot.core.backend.googleSpeechApi.beans.StreamingRecognizeRequest;
import com.ma.chatbot.core.backend.googleSpeechApi.beans.StreamingRecognizeResponse;
import com.ma.chatbot.core.callback.ISpeechToTextCallback;

public class SpeechTranscriptor {
    private static final String TAG = SpeechTranscriptor.class.getSimpleName();

    private Context mContext;

    private GoogleSpeechApi mGoogleSpeechApi;
    private ISpeechToTextCallback mCallback;

    public SpeechTranscriptor(Context context, ISpeechToTextCallback callback) {
        mContext = context;
        mCallback = callback;
        mGoogleSpeechApi = new GoogleSpeechApi(mContext);
    }

    public StreamingRecognizeResponse recognize(byte[] audioData) {
        // audioData must not be null, since its length is read first. For example, 2048 bytes is
        // logged as "2 KB".
        CLog.d(TAG, "recognize() Size: "+ MemoryUtil.bytes2String(audioData.length));

        // The settings are fixed at AMR wideband, 16000 Hz, Indian English and at most one
        // alternative, so the audio passed in must match this encoding and rate.
        RecognitionConfig config = new RecognitionConfig();
        config.setEncoding("AMR_WB");
        config.setSampleRateHertz(16000);
        config.setLanguageCode("en-IN");
        config.setMaxAlternatives(1);

        // NO_WRAP keeps the Base64 text on one line without inserted newlines, so it fits in a
        // single JSON string value.
        final String base64Audio = Base64.encodeToString(audioData, Base64.NO_WRAP);

        RecognitionAudio audio = new RecognitionAudio();
        audio.setContent(base64Audio);

        final StreamingRecognizeRequest streamingRecognizeRequest = new StreamingRecognizeRequest();
        streamingRecognizeRequest.setConfig(config);
        streamingRecognizeRequest.setAudio(audio);

        return mGoogleSpeechApi.recognize(streamingRecognizeRequest);
    }

}
