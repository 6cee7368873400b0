/*
 * Declares the Retrofit endpoints of the speech service. Each endpoint takes the API key as the
 * "key" query parameter.
 */
package com.ma.chatbot.core.backend.googleSpeechApi;

import com.ma.chatbot.core.backend.googleSpeechApi.beans.RecognizeOperationResponse;
import com.ma.chatbot.core.backend.googleSpeechApi.beans.StreamingRecognizeRequest;
import com.ma.chatbot.core.backend.googleSpeechApi.beans.StreamingRecognizeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IGoogleSpeechApi {

    /**
     * The leading slash makes Retrofit resolve the path against the host root, ignoring any path
     * in the base URL.
     */
    @POST("/v1/speech:longrunningrecognize") //Asynchronous recognize
    Call<StreamingRecognizeResponse> longRunningRecognize(@Query("key") String key, @Body StreamingRecognizeRequest requestBody);

    @POST("/v1/speech:recognize") //Synchronous recognize
    Call<StreamingRecognizeResponse> recognize(@Query("key") String key, @Body StreamingRecognizeRequest requestBody);

    /**
     * Retrofit URL-encodes the path value by default.
     */
    @GET("/v1/operations/{operationName}")
    Call<RecognizeOperationResponse> fetchRecognizeOperationResult(@Path("operationName") String operationName, @Query("key") String key);


}
