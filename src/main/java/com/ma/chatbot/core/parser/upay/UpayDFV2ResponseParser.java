package com.ma.chatbot.core.parser.upay;

import android.app.Activity;

import com.ma.chatbot.core.parser.generic.GenericDFV2ResponseParser;

/**
 * Parser of the Upay screens. They show replies through the generic ChatMsgAdapter, so the
 * messages and custom payloads are read as the generic parser reads them.
 */
public class UpayDFV2ResponseParser extends GenericDFV2ResponseParser {

    public UpayDFV2ResponseParser(Activity activity) {
        super(activity);
    }
}
