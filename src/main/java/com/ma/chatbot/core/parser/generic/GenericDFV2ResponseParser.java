/*
 * Turns the custom payload of a V2 response into chat messages that carry data rather than text. A
 * payload whose target is the reserved value and whose action is changeLanguage or playSound
 * yields one message holding the selected language or the sound file URL from its 'data' object;
 * any other action yields nothing. A payload with any other target is passed on whole as a host
 * payload. getNonDisplayableChatMsgTypes lists exactly the three types this parser emits, so every
 * message it produces is reported as non-displayable.
 */
package com.ma.chatbot.core.parser.generic;

import android.app.Activity;

import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.parser.BaseDFV2ResponseParser;
import com.ma.chatbot.core.util.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GenericDFV2ResponseParser extends BaseDFV2ResponseParser {

    private static final String TAG =   "GenericDFV2ResponseParser";

    public GenericDFV2ResponseParser(Activity mActivity) {
        super(mActivity);
    }

    @Override
    protected List<ChatMsgBean> parseCustomPayload(JSONObject payloadJSON) {
        CLog.d(TAG, "parseCustomPayload() payloadJSON: " + payloadJSON);

        List<ChatMsgBean> chatMessageList = new ArrayList<>();

        try {

            String target = payloadJSON.optString("target");

            if ("mediaagility".equals(target)) {

                String action = payloadJSON.optString("action");
                JSONObject jsonData = payloadJSON.optJSONObject("data");

                ChatMsgBean chatMsg;

                switch (action) {

                    case "changeLanguage":
                        chatMsg = new ChatMsgBean(false, "CHANGE_LANGUAGE", "");
                        chatMsg.setData(jsonData.optString("selectedLang"));

                        chatMessageList.add(chatMsg);
                        break;

                    case "playSound":
                        chatMsg = new ChatMsgBean(false, "PLAY_SOUND", "");
                        chatMsg.setData(jsonData.optString("soundFileUrl"));

                        chatMessageList.add(chatMsg);
                        break;

                    default:
                        break;
                }

            } else {
                ChatMsgBean chatMsg = new ChatMsgBean(false, "PAYLOAD_FOR_HOST", "");
                chatMsg.setData(payloadJSON);

                chatMessageList.add(chatMsg);
            }

        } catch (Exception exception) {
            // Exceptions are only printed, so a failure such as a missing 'data' object with a
            // known action leaves the caller with an empty list instead of an error.
            exception.printStackTrace();
        }

        return chatMessageList;

    }

    @Override
    protected List<String> getNonDisplayableChatMsgTypes() {
        return Arrays.asList("PAYLOAD_FOR_HOST",
                "CHANGE_LANGUAGE",
                "PLAY_SOUND");
    }

}
