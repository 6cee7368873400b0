/*
 * Gives speech and other backend clients a Retrofit instance and one synchronous way to run a call
 * into a ResponseBean. Subclasses pass a base URL to the constructor and then create their service
 * interfaces from mRetrofit.
 */
package com.ma.chatbot.core.backend;

import android.content.Context;

import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.util.AppUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseApi {
    protected Context mContext;
    /**
     * Stays null when the constructor receives a null or empty base URL. Subclasses that use it
     * need a non-empty URL.
     */
    protected Retrofit mRetrofit;

    public BaseApi(Context context, String baseUrl){
        mContext = context;
        // Retrofit rejects an empty base url, so it is only built when one is given
        if(baseUrl !=null && !baseUrl.isEmpty()){
            mRetrofit = getRetrofit(baseUrl);
        }
    }


    /**
     * Both the connect and read timeouts are two minutes, so a synchronous call can block for that
     * long. Gson converts request and response bodies.
     */
    public Retrofit getRetrofit(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    public ResponseBean executeApiCall(Call callService) {
        // Starts from the generic failure bean. Any exception before a response arrives returns it
        // unchanged, without a status code.
        ResponseBean rb = AppUtil.getSomethingWentWrongResponseBean(mContext);
        try {

            Response response = callService.execute();

            int code = response.code();
            rb.setCode(code);

            // Only 200 counts as success. A 201 or 204, for example, goes to the error branch and
            // leaves success unset.
            if (code == HttpURLConnection.HTTP_OK) {
                rb.setSuccess(true);
                rb.setMessage("Success");
                rb.setData(response.body());
            } else {
                ResponseBody errorBody = response.errorBody();
                String errorMsg = errorBody.string();
                rb.setMessage(errorMsg);
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rb;
    }

}
