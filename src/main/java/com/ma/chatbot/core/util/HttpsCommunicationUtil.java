/*
 * Sends HTTP requests and wraps each result in a ResponseBean. getApiCall appends the parameters
 * to the URL as a raw query string and reads the whole response body. postApiCall URL-encodes the
 * query, sends a JSON-typed body with any extra headers, and reads the body only on status 200.
 * Both start from a failure bean holding a localized error text and replace it only once a
 * response is read, so any exception caught inside leaves the caller with that failure bean.
 */
package com.ma.chatbot.core.util;

import android.content.Context;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ResponseBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsCommunicationUtil {
    private static final String TAG = HttpsCommunicationUtil.class.getSimpleName();

    public HttpsCommunicationUtil() {
    }

    public ResponseBean getApiCall(Context context, String urlString, Map<String, String> requestParams) throws IOException {
        // Preset failure result, returned unchanged when anything in the try block throws, since
        // the catch only logs.
        ResponseBean responseBean = new ResponseBean(false, context.getString(R.string.something_went_wrong_try_again_later), (String) null);
        HttpURLConnection urlConnection = null;
        try {
            if (requestParams != null && !requestParams.isEmpty()) {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("?");

                // The counter starts at -1 so the first entry has index 0, and an "&" follows
                // every entry except the one at index size-1. For example, {a=1, b=2} gives
                // "?a=1&b=2". Keys and values are appended as given, without encoding.
                int loopCnt = -1;
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    loopCnt++;
                    urlBuilder.append(entry.getKey() + "=" + entry.getValue());

                    if (loopCnt != requestParams.size() - 1) {
                        urlBuilder.append("&");
                    }
                }
                urlString = urlString + urlBuilder.toString();
            }
            CLog.d(TAG, "**** getApiCall After urlString: " + urlString);
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Opening the input stream sends the GET request. A status of 400 or more makes this
            // throw, which lands in the catch.
            InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
            StringBuffer sb = new StringBuffer();
            int cp;
            char[] readBuff = new char[1024];
            // Reads in 1024-char chunks and appends only the cp characters actually read, so the
            // body is kept exactly, line breaks included.
            while ((cp = isw.read(readBuff)) != -1) {
                sb.append(readBuff, 0, cp);
            }
            isw.close();
            responseBean = new ResponseBean(true, "Response Received", sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection and its streams on every path.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return responseBean;
    }

    public ResponseBean postApiCall(Context context, String urlString, Map<String, String> requestHeaders, Map<String, String> requestParams, String postParams) throws IOException {
        ResponseBean responseBean = new ResponseBean(false, context.getString(R.string.something_went_wrong_try_again_later), (String) null);
        HttpURLConnection urlConnection = null;
        try {
            if (requestParams != null && !requestParams.isEmpty()) {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("?");

                int loopCnt = -1;
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    loopCnt++;
                    // Each key and value is URL-encoded in UTF-8, so "a b" becomes "a+b";
                    // getApiCall does no such encoding.
                    urlBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));

                    if (loopCnt != requestParams.size() - 1) {
                        urlBuilder.append("&");
                    }
                }
                urlString = urlString + urlBuilder.toString();
            }
            CLog.d(TAG, "**** postApiCall After urlString: " + urlString);
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // Added after the JSON Content-Type with addRequestProperty, which adds a value to a
            // header rather than replacing it.
            if (requestHeaders != null && !requestHeaders.isEmpty()) {
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    urlConnection.addRequestProperty(header.getKey(), header.getValue());
                }
            }

            // The method and headers have to be set before this point, because a connected request
            // no longer accepts changes to them.
            urlConnection.connect();

            // postParams is written verbatim as the request body, and closing the writer finishes
            // the body before the status is read.
            OutputStreamWriter os = new OutputStreamWriter(urlConnection.getOutputStream());
            os.write(postParams);
            os.flush();
            os.close();

            // getResponseCode waits for the server's reply. Only 200 counts as success, so other
            // 2xx codes such as 201 take the failure branch.
            int resCode = urlConnection.getResponseCode();
            CLog.d(TAG, "postApiCall() resCode: " + resCode);

            if (resCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                StringBuffer response = new StringBuffer();

                String line;
                // readLine drops line terminators, so a multi-line body comes back joined into one
                // line.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();
                CLog.d(TAG, "postApiCall() response string: " + response.toString());
                responseBean = new ResponseBean(true, "Response Received", response.toString());
            } else {
                // The failure message carries only the status, e.g. "Response Code : 404", and the
                // body is not read.
                responseBean = new ResponseBean(false, "Response Code : " + resCode, (String) null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection and its streams on every path.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return responseBean;
    }
}
