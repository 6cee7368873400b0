/*
 * Turns user text into other scripts and languages through Google web endpoints and wraps every
 * outcome in a ResponseBean. transliterate sends a GET with url-encoded text and returns the first
 * candidate from a nested JSON array. The two translate forms and translateMultipleTextValues POST
 * a JSON body and read data.translations from the reply into GTranslateBean values. The short
 * translate form takes the source language from LocaleHelper and delegates with "en" as the
 * target. Each method starts from a failure bean and only overwrites it once parsing succeeds, so
 * every error path returns a bean instead of throwing.
 */
package com.ma.chatbot.core.helper;

import android.content.Context;
import android.util.Log;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.GTranslateBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.AppConstant.IStatusCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.util.HttpsCommunicationUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Translates and transliterates text using Google web APIs.
 */

public class TextTranslateHelper {
    private static final String TAG = TextTranslateHelper.class.getSimpleName();
    private HttpsCommunicationUtil mCommunicationUtil;
    private String mGoogleTranslateUrl;
    private String mGoogleTransliterateUrl;
    private Context mContext;

    /**
     * Both endpoint urls are read from the stored AppConfig only here, so a config saved later
     * does not reach an existing instance.
     */
    public TextTranslateHelper(Context aContext) {
        mContext = aContext;
        mCommunicationUtil = new HttpsCommunicationUtil();
        AppConfig appConfig = BotSharedPreference.getInstance(aContext).getAppConfig();
        mGoogleTranslateUrl = appConfig.getGoogleTranslateUrl();
        mGoogleTransliterateUrl = appConfig.getGoogleTransliterateUrl();
    }

    public ResponseBean transliterate(Context context, String strText) {
        // This default failure is returned whenever a step below does not reach the success
        // branch, including any parse exception.
        ResponseBean _tempResponse = new ResponseBean(false, context.getString(R.string.something_went_wrong_try_again_later), null);
        try {
            Map<String, String> _map = new HashMap<>();
            _map.put("text", URLEncoder.encode(strText, "UTF-8"));
            // The app language is prefixed to a fixed suffix, so an app language of "hi" sends
            // "hi-t-i0-und".
            _map.put("itc", LocaleHelper.getLanguage(context) + "-t-i0-und");
            _map.put("num", "2");
            ResponseBean responseBeanTransliterate = mCommunicationUtil.getApiCall(mContext, mGoogleTransliterateUrl, _map);
            CLog.d(TAG, "transliterate() responseBeanTransliterate: " + responseBeanTransliterate);
            if (responseBeanTransliterate.isSuccess()) {
                // A successful reply is parsed as a top-level JSON array whose element 0 is a
                // status string.
                JSONArray _receivedTransliterateResult = new JSONArray((String) responseBeanTransliterate.getData());
                if (_receivedTransliterateResult.length() > 0) {
                    String _transliterateStatus = _receivedTransliterateResult.getString(0);
                    if ("SUCCESS".equalsIgnoreCase(_transliterateStatus)) {
                        //success process the tranliteration
                        JSONArray _transliterateResultsWithScore = _receivedTransliterateResult.getJSONArray(1).getJSONArray(0).getJSONArray(1);
                        // If the status is not SUCCESS or the candidate list is empty, the default
                        // failure bean is returned unchanged.
                        if (_transliterateResultsWithScore != null && _transliterateResultsWithScore.length() > 0) {
                            _tempResponse.setSuccess(true);
                            _tempResponse.setCode(IStatusCode.SUCCESS);
                            _tempResponse.setMessage("Transliteration completed.");
                            _tempResponse.setData(_transliterateResultsWithScore.get(0));
                        }
                    }
                } else {
                    //failed condition
                    _tempResponse.setMessage("Transliteration failed..");
                }
            } else {
                // A failed HTTP call is passed back as is, keeping that call's own message and
                // code.
                return responseBeanTransliterate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _tempResponse;
    }

    public ResponseBean translate(Context context, String aSourceText, String aSourceLanguage, String aDestinationLanguage) {
        CLog.d(TAG, "translate() sourceText: " + aSourceText + " sourceTextLanguage: " + aSourceLanguage + " convertIntoLanguage: " + aDestinationLanguage);
        ResponseBean _responseBean = new ResponseBean(false, "Something went wrong.", null);
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("key", "YOUR_GOOGLE_API_KEY");

            //setting the request body
            JSONObject body = new JSONObject();
            // The body carries a single string as "q", for example
            // {"source":"hi","target":"en","format":"text","q":"text"}.
            body.put("source", aSourceLanguage);//source language
            body.put("target", aDestinationLanguage);//convert into language
            body.put("format", "text");//format
            body.put("q", aSourceText);//q

            // No query parameters are sent, and the key travels as a request header.
            ResponseBean _responseBeanTranslation = mCommunicationUtil.postApiCall(mContext, mGoogleTranslateUrl, null, headers, body.toString());

            if (_responseBeanTranslation.isSuccess()) {
                String receivedResStr = (String) _responseBeanTranslation.getData();
                Log.d(TAG, "**translate() receivedResStr: " + receivedResStr);

                // A successful call with an empty body leaves success false and keeps the
                // "Something went wrong." message.
                if (AppUtil.isNotNullNotEmpty(receivedResStr)) {

                    JSONObject _jsonObject = new JSONObject(receivedResStr);

                    JSONObject _jsonDataObject = _jsonObject.getJSONObject("data");

                    JSONArray _jsonTranslationsArray = _jsonDataObject.getJSONArray("translations");

                    // Only the first translation is used, since the request sent a single string.
                    JSONObject _jsonTranslation = _jsonTranslationsArray.getJSONObject(0);

                    String _receivedTranslatedText = _jsonTranslation.getString("translatedText");

                    GTranslateBean _gTranslateBean = new GTranslateBean();
                    _gTranslateBean.setSourceText(aSourceText);
                    _gTranslateBean.setTranslatedText(_receivedTranslatedText);

                    Log.d(TAG, "**translate() gTranslateBean: " + _gTranslateBean);
                    _responseBean.setSuccess(true);
                    _responseBean.setData(_gTranslateBean);
                }
            } else {
                _responseBean.setMessage(mContext.getString(R.string.failed_to_translate));
            }
        } catch (IOException e) {
            e.printStackTrace();
            _responseBean.setMessage(context.getResources().getString(R.string.failed_to_translate_slow_internet));
        } catch (Exception aException) {
            // JSON errors, such as a missing "data" or "translations" key, keep the generic
            // failure message.
            aException.printStackTrace();
        }
        return _responseBean;
    }


    public ResponseBean translateMultipleTextValues(List<String> aSourceTexts, String aSourceLanguage, String aDestinationLanguage) {
        CLog.d(TAG, "translateMultipleTextValues() sourceTextList: " + aSourceTexts + " sourceTextLanguage: " + aSourceLanguage + " convertIntoLanguage: " + aDestinationLanguage);
        ResponseBean _responseBean = new ResponseBean(false, "Something went wrong.", null);

        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("key", "YOUR_GOOGLE_API_KEY");

            //setting the request body
            JSONObject _requestBody = new JSONObject();
            _requestBody.put("source", aSourceLanguage);//source language
            _requestBody.put("target", aDestinationLanguage);//convert into language
            _requestBody.put("format", "text");//format
            // The texts go out as a JSON array in "q", for example ["a","b"], so one request
            // covers the whole list.
            JSONArray _queryStringArray = new JSONArray();
            for (String tempStr : aSourceTexts) {
                _queryStringArray.put(tempStr);
            }
            _requestBody.put("q", _queryStringArray);//q

            ResponseBean _responseBeanTranslation = mCommunicationUtil.postApiCall(mContext, mGoogleTranslateUrl, null, headers, _requestBody.toString());

            if (_responseBeanTranslation.isSuccess()) {
                String _receivedResStr = (String) _responseBeanTranslation.getData();
                Log.d(TAG, "**translate() receivedResStr: " + _receivedResStr);

                if (AppUtil.isNotNullNotEmpty(_receivedResStr)) {

                    JSONObject _jsonObject = new JSONObject(_receivedResStr);

                    JSONObject _jsonDataObject = _jsonObject.getJSONObject("data");

                    JSONArray _jsonTranslationsArray = _jsonDataObject.getJSONArray("translations");

                    // An empty translations array leaves the bean as a failure, even though the
                    // HTTP call succeeded.
                    if (_jsonTranslationsArray != null && _jsonTranslationsArray.length() > 0) {
                        List<GTranslateBean> _gTranslateBeansList = new ArrayList<>();

                        for (int i = 0; i < _jsonTranslationsArray.length(); i++) {
                            String _receivedTranslatedText = _jsonTranslationsArray.getJSONObject(i).getString("translatedText");

                            GTranslateBean _gTranslateBean = new GTranslateBean();
                            // Replies are paired with inputs by position, so translations[0] is
                            // matched with the first text in the list.
                            _gTranslateBean.setSourceText(aSourceTexts.get(i));
                            _gTranslateBean.setTranslatedText(_receivedTranslatedText);

                            _gTranslateBeansList.add(_gTranslateBean);
                        }

                        _responseBean.setSuccess(true);
                        _responseBean.setData(_gTranslateBeansList);
                    }
                }
            } else {
                _responseBean.setMessage(mContext.getString(R.string.failed_to_translate));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _responseBean;
    }

    /**
     * Translates the text from the app language into English; the result holds the source text
     * and the translated text in a {@link GTranslateBean}
     *
     * @param context     the context used to get the app language
     * @param aSourceText text to be translated
     */
    public ResponseBean translate(Context context, String aSourceText) {
        CLog.d(TAG, "translate() sourceText: " + aSourceText);
        ResponseBean _responseBean = new ResponseBean(false, "Something went wrong.", null);

        try {
            String sourceLanguage = LocaleHelper.getLanguage(context);
            // This overload's result is returned directly, so its success, data and failure
            // messages pass through unchanged.
            _responseBean = translate(context, aSourceText, sourceLanguage, "en");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _responseBean;
    }

}
