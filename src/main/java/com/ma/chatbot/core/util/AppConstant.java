package com.ma.chatbot.core.util;

/**
 * This class has many interfaces for common constant values.
 */

public class AppConstant {

    private static final String TAG = AppConstant.class.getSimpleName();

    // Which Client Chat SDK is related to
    public static final String CLIENT = "SIMPLY_SAVE";

    // Threshold before the speech stop button is shown
    public static final int THRESHOLD_TO_SHOW_SPEECH_STOP_BUTTON = 250;

    // Default "Sorry. I didn't get that" message
    public static final String MSG_SORRY_I_DID_NOT_GET_THAT = "Sorry. I didn't get that";


    // *** Language of AI Backend ***
    public static final String LANGUAGE_OF_AI_BACKEND = "en";

    // API KEY for communicating with Google Translate API
    public static final String API_KEY_GOOGLE_TRANSLATE_API = "YOUR_GOOGLE_TRANSLATE_API_KEY";

    // Indian Rupee Symbol
    public static final String RUPEES_SYMBOL = "\u20b9";

    // How many milli seconds of SILENCE GAP to put
    public static final long TTS_SILENCE_GAP_DURATION = 500l;
    // Separator marking a SILENCE GAP in TTS text
    public static final String TTS_SILENCE_GAP_SEPERATOR = "##@##";
    // Language Code for Dialogflow Version 2.0
    public static final String LANGUAGE_CODE_DIALOGFLOW_V2 = "en";

    public interface IMessages {
        String SDK_NOT_ACTIVE = "SDK not active.";
    }

    /**
     * The integer codes are grouped by hundreds: 100s status, 200s actions, 600s requests, 700s
     * responses and 800s errors. Keep a new code inside its group so it cannot be confused with
     * another kind.
     */
    public interface IErrorCode {
        int SDK_NOT_ACTIVE = 801;
    }

    public interface IRequestCode {
        /**
         * Kept outside the 700 range used by IResponseCode.
         */
        int GRANT_PERMISSION = 601;
    }

    public interface IResponseCode {
        int PERMISSION_GRANTED = 701;
        int PERMISSION_DENIED = 702;
        int PERMISSION_GRANTING_STARTED = 703;
    }

    /**
     * The values are not in declaration order. QUERY_TO_DIALOGFLOW is 200, FETCH_CHAT_HISTORY is
     * 201, and 202 is unused. Each value must stay distinct, because a reused number cannot be
     * told apart from the original.
     */
    public interface IActionCode {
        int FETCH_CHAT_HISTORY = 201;
        int QUERY_TO_DIALOGFLOW = 200;
        int TTS_START = 203;
        int TTS_STOP = 204;
        int TTS_QUEUE_UP = 205;
        int STT_START = 206;
        int STT_STOP = 207;
        int DEACTIVATE = 208;
        int STT_START_BUT_QUERY_SENDING_NOT_ALLOWED = 209;
        int MEDIA_PLAYER = 210;
        int REFRESH = 211;
    }

    public interface IStatusCode {
        /**
         * Status codes sit in the 100 range, clear of the 200-range action codes.
         */
        int SUCCESS = 100;
        int FAILED = 101;
    }

    public interface ISharedPref {
        /**
         * Preferences are stored under this value, not under the constant name. Changing the value
         * leaves earlier saved data behind under the old name.
         */
        String SHARED_PREF_MAHINDRA_CHATBOT = "BIGBASKET_CHATBOT";
        String LOGGED_IN_USER = "LOGGED_IN_USER";
    }

    public interface IUrl {
        /**
         * Ends with a slash so that paths appended to it fall under v2/.
         */
        String DIALOGFLOW_V2 = "https://dialogflow.googleapis.com/v2/";
    }

    public interface IQueryType {
        // Keyboard typed query
        int KEYBOARD_TYPED_QUERY = 1;
        // Non Keyboard typed query like STT, Media Player, Suggestion Click Query etc
        int NON_KEYBOARD_TYPED_QUERY = 2;
        // Suggestion Click Query type
        int SUGGESTION_CLICK_QUERY = 3;
    }

    public interface ITarget {
        String MEDIA_AGILITY = "mediaagility";
    }

    /**
     * These are two-letter ISO 639-1 codes. ENGLISH has the same value as LANGUAGE_OF_AI_BACKEND
     * and LANGUAGE_CODE_DIALOGFLOW_V2.
     */
    public interface ILanguageCode {
        String HINDI = "hi";
        String TELUGU = "te";
        String ENGLISH = "en";
    }

    public interface ITextToSpeechVoice {
        String MALE_1 = "male_1";
        String MALE_2 = "male_2";
        String FEMALE_1 = "female_1";
        String FEMALE_2 = "female_2";
    }

    /**
     * Each key must stay distinct so that every extra can be read back on its own.
     */
    public interface IExtraKey {
        String IMAGE = "IMAGE";
        String IMAGE_URL = "IMAGE_URL";
        String IMAGE_BEAN = "IMAGE_BEAN";
    }

    // All Usable Keys in JsonObject convertion from Server Response
    public interface IKeys {

        /**
         * Keys are matched exactly against server JSON, so spelling and case must follow the
         * response. Most keys are snake_case, but statusMsg, selectedLang, payloadForHost,
         * iconUrl, closingMsg and schemeName are camelCase.
         */
        String KEY_RICH_RESPONSE = "rich_response";
        String KEY_PAYLOAD = "payload";
        String KEY_STATUS_MSG = "statusMsg";
        String KEY_SELECTED_LANG = "selectedLang";
        String KEY_GOOGLE = "google";
        String KEY_TARGET = "target";

        //Game
        String KEY_MESSAGES = "messages";
        String KEY_SPEECH = "speech";
        String KEY_ICON_URL = "iconUrl";

        //OKAY button
        String KEY_BUTTONS = "buttons";

        //Payload For Host
        String KEY_PAYLOAD_FOR_HOST ="payloadForHost";


        /**
         * {
         * "simple_response": {
         * "formatted_text": "I did not get that",
         * "text_to_speech": "I did not get that"
         * }
         * }
         */
        String KEY_SIMPLE_RESPONSE = "simple_response";
        /**
         * Per the simple_response shape above, the displayed text and the spoken text are separate
         * fields and may differ.
         */
        String KEY_FORMATTED_TEXT = "formatted_text";
        String KEY_TEXT_TO_SPEECH = "text_to_speech";
        String KEY_TEXT = "text";
        String KEY_DISPLAY_TEXT = "display_text";

        /**
         * "rich_response": {
         * "items": []
         * },
         */
        String KEY_ITEMS = "items";

        /**
         * {
         * "basic_card": {
         * "title": "Trip to Stockholm",
         * "subtitle": "New York, NY to Stockholm, Sweden",
         * "image": {
         * <p>
         * },
         * "buttons": [
         * {
         * "title": "book a rideshare",
         * "open_url_action": {
         * "url": "https://www.android.com"
         * }
         * }
         * ]
         * }
         * }
         * <p>
         * OR
         * <p>
         * {
         * "basic_card": {
         * "title": "Trip to Stockholm",
         * "subtitle": "New York, NY to Stockholm, Sweden",
         * "image": {
         * <p>
         * },
         * "buttons": [
         * {
         * "title": "book a rideshare",
         * "system_intent": {
         * "intent": "android.reservation.intent.action.BOOK_RIDESHARE",
         * "data": {
         * "@type": "type.googleapis.com/google.actions.reservations.BookRideshareValueSpec",
         * "fromLocation": "New York, NY",
         * "toLocation": "Stockholm, Sweden"
         * },
         * "extras": {
         * "EXTRA_KEY_1": "A string value for extra 1",
         * "EXTRA_KEY_2": "A string value for extra 2"
         * }
         * }
         * }
         * ]
         * }
         * }
         */
        String KEY_BASIC_CARD = "basic_card";

        String KEY_TITLE = "title";
        String KEY_SUBTITLE = "subtitle";
        String KEY_IMAGE = "image";
        String KEY_ALT = "alt";
        String KEY_TYPE = "type";
        String KEY_ACCESSIBILITY_TEXT = "accessibility_text";
        String KEY_OPEN_URL_ACTION = "open_url_action";
        String KEY_URL = "url";
        String KEY_SYSTEM_INTENT = "system_intent";
        String KEY_ACTION = "action";

        /**
         * {
         * "suggestions": [
         * {
         * "title": "Message me"
         * },
         * {
         * "title": "Send an email"
         * }
         * ]
         * }
         */
        String KEY_SUGGESTIONS = "suggestions";

        /**
         * {
         * "link_out_suggestion": {
         * "destination_name": "destination name",
         * "uri": "https://www.android.com"
         * }
         * }
         */
        String KEY_LINK_OUT_SUGGESTION = "link_out_suggestion";
        String KEY_DESTINATION_NAME = "destination_name";

        /**
         * This value follows neither the snake_case nor the camelCase style of the other keys;
         * match it exactly as written.
         */
        String KEY_OKAY = "Button-Okay";


        /**
         * {
         * "carousel_select": {
         * "items": [
         * {
         * "title": "let me catch the first flight",
         * "description": "at 1302test hours",
         * "image": {
         * "url": "",
         * "alt": "alt text"
         * },
         * "option_info": {
         * "key": "first_key_time_2",
         * "syn":[]
         * }
         * },
         * {
         * "title": "second flight",
         * "description": "1402 test hours",
         * "image": {
         * "url": "https://upload.wikimedia.org/wikipedia/commons/thumb/4/45/OrientBlueFM.jpg/250px-OrientBlueFM.jpg",
         * "alt": "alt text"
         * },
         * "option_info": {
         * "key": "second_key_time_2",
         * "syn":[]
         * }
         * },
         * {
         * "title": "third flight",
         * "description": "1502 test hours",
         * "image": {
         * "url": "",
         * "alt": "alt text"
         * },
         * "option_info": {
         * "key": "third_key_time_2",
         * "syn":[]
         * }
         * }
         * ]
         * }
         * }
         */
        String KEY_CAROUSEL_SELECT = "carousel_select";

        /**
         * {
         * "views": [
         * {
         * "title": "Authentication successful",
         * "subtitle": "You will be notified once approved",
         * "icon": {
         * "url": "https://cdn-icons-png.flaticon.com/512/148/148822.png"
         * }
         * }
         * ]
         * }
         */
        String KEY_VIEWS = "views";

        String KEY_CLOSING_MSG = "closingMsg";
        String KEY_SOUND_FILE_URL = "soundFileUrl";

        /*@{
            "analyticsEvents": {
                "start":"start cbf205c0-aa9b-4ee6-91c1-de2824da68b1",
                "mid":"mid cbf205c0-aa9b-4ee6-91c1-de2824da68b1",
                "end":"end cbf205c0-aa9b-4ee6-91c1-de2824da68b1"
            }
        }*/
        String KEY_ANALYTICS_EVENTS = "analyticsEvents";

        /*
                {
                    "name": "c6ac1140cdb3461f9977a7cec2d01299",
                    "schemeName": "Liquid Plus - Fund A"
                }
         */
        String KEY_NAME = "name";
        String KEY_SCHEME_NAME = "schemeName";

        // Used in Link Out Suggestion, Carousel
        String KEY_DESCRIPTION = "description";

        // Used in google->data of Carousel
        String KEY_OPTION_VALUE_SPEC = "option_value_spec";
        String KEY_SPEC = "spec";
        String KEY_DATA = "data";

        // Used in this as dummy key
        String KEY_ID = "id";
        /**
         * The JSON field is partnerCode. Search by that value, not by the constant name, when
         * tracing where the server uses it.
         */
        String KEY_PARENT_CODE = "partnerCode";

        // Used in assigning amount
        String KEY_AMOUNT = "amount";
    }

    // Message Type Constant for Chat View
    public interface IChatMsgType {
        // Chat Server Response Type
        String SIMPLE_RESPONSE = "SIMPLE_RESPONSE";
        /**
         * These strings tag messages and are compared as text. Every stored or compared copy must
         * use the exact spelling, including SUGESTIONS with one G.
         */
        String PAYLOAD_FOR_HOST = "PAYLOAD_FOR_HOST";
        String SUGESTIONS = "SUGESTIONS";
        String LINK_OUT_SUGGESTION = "LINK_OUT_SUGGESTION";
        String BASIC_CARD = "BASIC_CARD";
        String IMAGE_LIST = "IMAGE_LIST";
        String CUSTOM_PAYLOAD = "CUSTOM_PAYLOAD";
        String PLAY_SOUND = "PLAY_SOUND";
        String CHANGE_LANGUAGE = "CHANGE_LANGUAGE";
        String SUGGESTION_LIST = "SUGGESTION_LIST";
        String VIDEO_LIST = "VIDEO_LIST";
        String TEXT = "TEXT";
        String ANALYTICS_EVENT = "ANALYTICS_EVENT";
    }

    // Message Type Constant for RSS Chat View
    public interface IRssChatMsgType {
        // Chat Server Response Type
        String WELCOME_CARD = "WELCOME_CARD";
        /**
         * None of these values collides with IChatMsgType, so the two sets can be told apart by
         * string.
         */
        String STATUS_CARD = "STATUS_CARD";
        String CURRENT_VALUE = "CURRENT_VALUE";
        String INVEST = "INVEST";
        String REDEEM = "REDEEM";
        String CONFIRMATION = "CONFIRMATION";
    }

    // In case view type are identified (Text Mine, Text Other, ImageList etc)
    public interface IViewType {

        // Model -> TextType
        int VT_TEXT_MINE = 0;

        // Model -> ImageList
        int VT_IMAGE_LIST = 1;

        // Model -> VideoList
        int VT_VIDEO_LIST = 2;

        // Model -> Suggestion List
        int VT_SUGGESTION_LIST = 3;

        // Model -> BasicCard
        int VT_BASIC_CARD = 4;

        // Model -> Text Other
        int VT_TEXT_OTHER = 5;

        // Model -> Link-Out Suggestion
        int VT_LINK_OUT_SUGGESTION = 6;
    }

    /**
     * These values start at 10, clear of the IViewType values that feed the same list.
     */
    public interface IRssViewType {

        int VT_STATUS_CARD = 14;
        int VT_WELCOME_CARD = 10;
        int VT_CURRENT_VALUE = 11;
        int VT_REDEEM = 12;
        int VT_CONFIRMATION = 13;
    }

    /**
     * These are camelCase action values. They are distinct from the upper-case IChatMsgType
     * strings with similar names, so match each against its own source.
     */
    public interface ICustomPayloadAction {
        String CHANGE_LANGUAGE = "changeLanguage";
        String SHOW_CUSTOM_VIEWS = "showCustomViews";
        String PLAY_SOUND = "playSound";
    }
}
