/*
 * Static helpers shared across the chat client. They cover null and empty checks used throughout
 * this class, small UI helpers (toasts, snackbars, keyboard, underlined text, image loading with a
 * progress bar), and permission and connectivity checks. They also build Dialogflow request beans
 * from a BotRequest, in both the older AIContext/AIEvent form and the v2 protobuf QueryInput form.
 * Lists of ChatMsgBean are filtered and inspected by their type string to decide what is
 * displayed, spoken or played. No state is kept between calls apart from the log tag, so each
 * method depends only on its arguments and the device state it queries.
 */
package com.ma.chatbot.core.util;

import ai.api.model.AIContext;
import ai.api.model.AIEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.cloud.dialogflow.v2.EventInput;
import com.google.cloud.dialogflow.v2.QueryInput;
import com.google.cloud.dialogflow.v2.TextInput;
import com.google.protobuf.NullValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;
import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.DialogflowRequestBean;
import com.ma.chatbot.core.beans.DialogflowV2RequestBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.helper.LocaleHelper;
import com.ma.chatbot.core.persistence.dbBeans.DateConverter;
import com.ma.chatbot.core.util.AppConstant.IStatusCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Utility methods
 */
public class AppUtil {

    private static final String TAG = AppUtil.class.getSimpleName();

    public static boolean isNotNullNotEmpty(String text) {
        return (text != null && !text.isEmpty());
    }

    public static boolean isNullOrEmpty(String text) {
        return (text == null || text.isEmpty());
    }

    public static boolean isNotNullNotEmpty(Collection<?> collection) {
        return (collection != null && !collection.isEmpty());
    }

    /**
     * Emptiness is tested through a fresh iterator rather than a size, so any Iterable works. A
     * List argument resolves to the Collection overload above because that type is more specific.
     */
    public static boolean isNotNullNotEmpty(Iterable<?> collection) {
        return (collection != null && collection.iterator().hasNext());
    }

    /**
     * This is the only non-String isNullOrEmpty overload, so List arguments elsewhere in this
     * class, such as in getFullSpeechFromChatMessages, land here. An empty list gives true.
     */
    public static boolean isNullOrEmpty(Iterable<?> collection) {
        return (collection == null || !collection.iterator().hasNext());
    }

    /**
     * Builds a failure ResponseBean with status FAILED and the localized generic retry message as
     * its text, and null as the last argument.
     */
    public static ResponseBean getSomethingWentWrongResponseBean(Context context) {
        return new ResponseBean(false, IStatusCode.FAILED,
                context.getString(R.string.something_went_wrong_try_again_later), null);
    }

    public static void showShortToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts density-independent pixels with the display's metrics and truncates the float
     * result toward zero. For example, 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5,
     * which becomes 4.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Formats the current time as 24-hour hours and minutes, so a quarter past two in the
     * afternoon becomes "14:15".
     */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    /**
     * The progress bar is hidden whether the load succeeds or fails. Both listener methods return
     * false, so Glide still applies the result (the image or its failure handling) to the
     * ImageView after the bar is hidden.
     */
    public static void loadGlideImage(Context context, final String url, ImageView imageView, final ProgressBar progressBar) {
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * This check and isTranslationRequired compare the LocaleHelper language with "en" and are
     * exact complements. The v2 request builders below likewise tag all text as "en".
     */
    public static boolean isUserLangSameAsAIBackendLang(Context context) {
        return LocaleHelper.getLanguage(context).equals("en");
    }

    public static boolean isTranslationRequired(Context context) {
        return !LocaleHelper.getLanguage(context).equals("en");
    }

    public static String getUniqueId() {
        // Creates a random UUID (Universally Unique Identifier)
        return UUID.randomUUID().toString();
    }

    /**
     * Renders a drawable resource, including a vector drawable, into a new ARGB_8888 bitmap at the
     * drawable's intrinsic size. Below Lollipop the drawable is first wrapped and mutated through
     * DrawableCompat so the shared cached instance is not altered.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // The intrinsic width and height must be positive, because createBitmap rejects
        // non-positive sizes, and a drawable with no intrinsic size reports -1.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * True only for non-empty messages whose length is at least
     * AppConstant.THRESHOLD_TO_SHOW_SPEECH_STOP_BUTTON characters.
     */
    public static boolean isStopSpeechButtonRequired(String msg) {
        return (isNotNullNotEmpty(msg) && msg.length() >= AppConstant.THRESHOLD_TO_SHOW_SPEECH_STOP_BUTTON);
    }

    /**
     * Appends a single space after every string, so the result ends with a space: ["hi", "there"]
     * gives "hi there ". A null or empty list gives an empty string, and a null element is
     * appended as "null".
     */
    public static String getConcatinatedString(List<String> list) {
        if (isNotNullNotEmpty(list)) {
            StringBuilder result = new StringBuilder();
            for (String str : list) {
                result.append(str);
                result.append(" ");
            }
            return result.toString();
        } else
            return "";
    }

    /**
     * Drops null callbacks so callers can pass optional ones straight through. A null varargs
     * array or no arguments yields an empty mutable ArrayList, never null.
     */
    public static List<IProcessStatusCallback> getProcessStatusCallbackList(IProcessStatusCallback... processStatusCallbacks) {
        List<IProcessStatusCallback> list = new ArrayList<>();
        if (processStatusCallbacks != null) {
            for (IProcessStatusCallback processStatusCallback : processStatusCallbacks) {
                if (processStatusCallback != null)
                    list.add(processStatusCallback);
            }
        }

        return list;
    }

    /**
     * Both keyboard helpers ignore a null view and catch any exception from the input method
     * service, printing its stack trace instead of throwing.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void showKeyboard(View view) {
        if (view == null)
            return;

        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the active network is consulted: true when it exists and is connected or connecting,
     * false when there is no active network or no connectivity service.
     */
    public static boolean isInternetConnectionAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Scans characters and stops at the first one in the Unicode Devanagari block. For example,
     * "ab" followed by a Devanagari letter returns true at index 2. Null, empty or all-Latin text
     * returns false.
     */
    public static boolean isHindiCharacterPresent(String str) {
        boolean flag = false;
        if (isNotNullNotEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(str.charAt(i));
                if (Character.UnicodeBlock.DEVANAGARI.equals(unicodeBlock)) {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * The suffix is picked by the last digit, except when the last two digits are 11 to 13, which
     * always take "th". So 1 gives "1st", 22 gives "22nd", 112 gives "112th" and 103 gives
     * "103rd".
     */
    public static String ordinal(int i) {
        String[] sufixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];

        }
    }

    /**
     * Underlines the whole text with one span covering index 0 to its length. Null or empty text
     * clears the view instead.
     */
    public static void underlineText(TextView tv, String text) {
        if (text == null || text.isEmpty()) {
            tv.setText("");
            return;
        }

        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        tv.setText(spanString);
    }

    /**
     * Hands the URL to whichever activity handles ACTION_VIEW. A null or empty URL is ignored, and
     * a failure such as no activity matching the intent is caught and printed rather than thrown.
     */
    public static void openUrl(Context context, String url) {
        CLog.d(TAG, "openUrl() url: " + url);
        try {
            if (!isNotNullNotEmpty(url))
                return;

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false at the first permission not granted. A null array counts as all granted, and
     * so does an empty one, since the loop never runs.
     */
    public static boolean isPermissionGranted(Context context, String[] permissions) {
        if (permissions == null)
            return true;

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * True as soon as any permission in the array should show a rationale. The array must be
     * non-null because it is iterated directly.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // If you check the permission without requesting then it always return false
            // If you denied a permission and check the status then also it return false
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // user rejected the permission
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike isPermissionGranted, a null or empty result array counts as not granted, so a request
     * that came back with no results is treated as a denial.
     */
    public static boolean isAllPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1)
            return false;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    /**
     * Joins each message's translated text with "##@##" after every entry, skipping CUSTOM_PAYLOAD
     * messages and blank translations. For example, "Hi" and "Bye" give "Hi##@##Bye##@##". A null
     * or empty list returns null, but a list where every message is skipped returns an empty
     * string.
     */
    public static String getFullSpeechFromChatMessages(List<ChatMsgBean> chatMsgBeans) {
        if (isNullOrEmpty(chatMsgBeans))
            return null;

        StringBuilder result = new StringBuilder();
        for (ChatMsgBean chatMsgBean : chatMsgBeans) {
            if (chatMsgBean.getType().equals("CUSTOM_PAYLOAD") || isNullOrEmpty(chatMsgBean.getTranslatedMessage()))
                continue;

            result.append(chatMsgBean.getTranslatedMessage());
            result.append("##@##");
        }

        return result.toString();
    }

    /**
     * Mutes or unmutes the music stream, using adjustStreamVolume from API 23 and setStreamMute
     * below it. If that throws, the method tries once to unmute, so a failure leaves the stream
     * audible rather than muted. A null manager, or a null mute flag failing on unboxing, also
     * reaches the catch, and a null manager then just returns.
     */
    public static void muteAudio(AudioManager audioManager, Boolean mute) {
        try {
            // Flags 0: no system volume UI is shown while changing the stream
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            }
        } catch (Exception ex) {
            if (audioManager == null)
                return;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                else
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Builds the opening request whose query is the localized hello string. The other BotRequest
     * fields keep their defaults.
     */
    public static BotRequest getFirstHelloChatQuery(Context context) {
        BotRequest botRequest = new BotRequest();
        botRequest.setQuery(context.getString(R.string.hello));
        return botRequest;
    }

    /**
     * Matches when the trimmed, lower-cased text contains any non-empty keyword, also lower-cased,
     * anywhere as a substring. So keyword "hey bot" matches "  Hey Bot, help". Null or empty text,
     * or a null or empty keyword list, returns false.
     */
    public static boolean isWakeUpCommand(List<String> wakeUpKeywords, String str) {
        if (!isNotNullNotEmpty(str))
            return false;

        if (isNotNullNotEmpty(wakeUpKeywords)) {
            String cleanedText = str.trim().toLowerCase();
            for (String keyword : wakeUpKeywords) {
                if (isNotNullNotEmpty(keyword) && cleanedText.contains(keyword.toLowerCase()))
                    return true;
            }
        }

        return false;
    }

    /**
     * Shows an error snackbar with no action button.
     */
    public static Snackbar showErrorSnackbar(Activity activity, String msg) {
        return showErrorSnackbarWithAction(activity, msg, null, null);
    }

    /**
     * Attaches to the activity's content view and adds the action only when both the text and the
     * listener are given. It recolors the background, message and action, and lets the message
     * wrap to five lines. Any failure, such as a missing support-library view id, is printed and
     * null is returned, so callers must handle null.
     */
    public static Snackbar showErrorSnackbarWithAction(Activity activity, String msg, String actionBtnText, View.OnClickListener onClickListener) {
        try {
            Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
            if (actionBtnText != null && onClickListener != null)
                snackbar.setAction(actionBtnText, onClickListener);

            // Changing background, message text and action button colors
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#D32F2F"));
            TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
            View snackbarActionView = sbView.findViewById(android.support.design.R.id.snackbar_action);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setSingleLine(false);
            textView.setMaxLines(5);
            snackbarActionView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            snackbar.setActionTextColor(Color.parseColor("#D32F2F"));
            snackbar.show();

            snackbar.show();
            return snackbar;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the request's context params in a single AIContext named "app_context". The list from
     * Arrays.asList is fixed-size, and a null request gives null.
     */
    public static List<AIContext> prepareAIContextList(BotRequest botRequest) {
        if (botRequest != null) {
            AIContext aiContext = new AIContext("app_context");
            aiContext.setParameters(botRequest.getContextParams());

            return Arrays.asList(aiContext);
        }

        return null;
    }

    /**
     * Builds a plain text-query bean for the older API. No contexts or events are set.
     */
    public static DialogflowRequestBean prepareDialogflowRequestBean(String query, boolean isTranslationRequired) {
        DialogflowRequestBean dialogflowRequestBean = new DialogflowRequestBean();
        dialogflowRequestBean.setQuery(query);
        dialogflowRequestBean.setTranslationRequired(isTranslationRequired);

        return dialogflowRequestBean;
    }

    /**
     * An app-event request carries no query text, only the "app_event" AIEvent; both kinds get the
     * app_context list. botRequest must be non-null, since it is read before the null check in
     * prepareAIContextList.
     */
    public static DialogflowRequestBean prepareDialogflowRequestBean(BotRequest botRequest) {
        DialogflowRequestBean dialogflowRequestBean = new DialogflowRequestBean();
        if (!botRequest.isAppEvent())
            dialogflowRequestBean.setQuery(botRequest.getQuery());

        dialogflowRequestBean.setRequiredToDisplayOnUI(botRequest.isRequiredToDisplayQueryOnUI());
        dialogflowRequestBean.setAiContextList(prepareAIContextList(botRequest));

        if (botRequest.isAppEvent()) {
            dialogflowRequestBean.setAiEvent(new AIEvent("app_event"));
        }

        return dialogflowRequestBean;
    }

    /**
     * A null or empty query leaves both the query and queryInput unset, so the bean carries only
     * the translation flag.
     */
    public static DialogflowV2RequestBean prepareDialogflowV2RequestBean(String query, boolean isTranslationRequired) {
        DialogflowV2RequestBean dialogflowRequestBean = new DialogflowV2RequestBean();
        dialogflowRequestBean.setTranslationRequired(isTranslationRequired);

        if (isNotNullNotEmpty(query)) {
            dialogflowRequestBean.setQuery(query);
            dialogflowRequestBean.setQueryInput(prepareDialogflowV2QueryInput(query));
        }

        return dialogflowRequestBean;
    }

    /**
     * The text is always tagged as English, whatever the user's language. Returns null for a null
     * or empty query.
     */
    public static QueryInput prepareDialogflowV2QueryInput(String query) {
        if (isNullOrEmpty(query))
            return null;

        TextInput textInput = TextInput.newBuilder().setText(query).setLanguageCode("en").build();
        return QueryInput.newBuilder().setText(textInput).build();
    }

    /**
     * Builds one QueryInput that may be given the query text, the "app_event" event, or both.
     * QueryInput holds text and event as alternatives of a protobuf oneof, so when both are set
     * the later setEvent replaces the text. botRequest must be non-null.
     */
    public static DialogflowV2RequestBean prepareDialogflowV2RequestBean(BotRequest botRequest) {
        DialogflowV2RequestBean dialogflowRequestBean = new DialogflowV2RequestBean();
        dialogflowRequestBean.setRequiredToDisplayOnUI(botRequest.isRequiredToDisplayQueryOnUI());
        QueryInput.Builder queryInputBuilder = QueryInput.newBuilder();

        if (isNotNullNotEmpty(botRequest.getQuery())) {
            dialogflowRequestBean.setQuery(botRequest.getQuery());
            queryInputBuilder.setText(TextInput.newBuilder().setText(botRequest.getQuery()).setLanguageCode("en").build());
        }

        if (botRequest.isAppEvent()) {
            EventInput.Builder eventInputBuilder = EventInput.newBuilder();
            eventInputBuilder.setName("app_event");
            eventInputBuilder.setLanguageCode("en");

            // Context params are sent to the event as protobuf string values, a missing one as a
            // protobuf null value.
            if (botRequest.getContextParams() != null && !botRequest.getContextParams().isEmpty()) {
                // For example, params {"a":"x","b":null} become a Struct with field a as the
                // string "x" and field b as a null value.
                Struct.Builder builder = Struct.newBuilder();
                for (Map.Entry<String, String> contextParamEntry : botRequest.getContextParams().entrySet()) {
                    Value.Builder value = Value.newBuilder();
                    builder.putFields(contextParamEntry.getKey(), contextParamEntry.getValue() == null
                            ? value.setNullValue(NullValue.NULL_VALUE).build() : value.setStringValue(contextParamEntry.getValue()).build());
                }

                eventInputBuilder.setParameters(builder.build());
            }

            queryInputBuilder.setEvent(eventInputBuilder.build());
        }

        dialogflowRequestBean.setQueryInput(queryInputBuilder.build());
        return dialogflowRequestBean;
    }

    /**
     * Drops messages whose type is one of the four listed types that are not shown on screen. A
     * null or empty input is returned as is, so the result may be the same list or null rather
     * than a new list.
     */
    public static List<ChatMsgBean> getDisplayableChatBeanList(List<ChatMsgBean> list) {
        if (!isNotNullNotEmpty(list))
            return list;

        List<ChatMsgBean> result = new ArrayList<>();
        List<String> invisibleMsgTypes = Arrays.asList("PAYLOAD_FOR_HOST", "CHANGE_LANGUAGE", "PLAY_SOUND", "ANALYTICS_EVENT");

        for (ChatMsgBean bean : list) {
            if (invisibleMsgTypes.contains(bean.getType()))
                continue;

            result.add(bean);
        }

        return result;
    }

    /**
     * True when any message has type PAYLOAD_FOR_HOST, and the outcome is logged.
     */
    public static boolean havePayloadForHost(List<ChatMsgBean> chatMsgBeanList) {
        boolean flag = false;
        if (AppUtil.isNotNullNotEmpty(chatMsgBeanList)) {
            for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
                if (chatMsgBean.getType().equals("PAYLOAD_FOR_HOST")) {
                    flag = true;
                    break;
                }
            }
        }

        CLog.d(TAG, "havePayloadForHost() flag: " + flag);
        return flag;
    }

    // Contract: the payload's "data" field is a JSON string holding a "soundFileUrl" to play
    public static boolean doesCustomPayloadHasMediaToPlay(List<ChatMsgBean> chatMsgBeanList) {
        // Looks for a CUSTOM_PAYLOAD message whose data is a JSONObject with the expected target
        // and a data string that parses to an object with a non-empty soundFileUrl. A payload that
        // throws, for example with data of another class or unparsable JSON, ends the whole scan
        // with false, even if a later message would have matched.
        try {
            if (isNullOrEmpty(chatMsgBeanList))
                return false;

            for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
                if (chatMsgBean.getType().equals("CUSTOM_PAYLOAD")) {
                    JSONObject payloadObj = (JSONObject) chatMsgBean.getData();
                    if ("mediaagility".equals(payloadObj.optString("target"))) {
                        if (payloadObj.optString("action") != null) {
                            String strData = payloadObj.optString("data");
                            if (isNullOrEmpty(strData))
                                continue;

                            JSONObject dataObj = new JSONObject(strData);
                            String soundFileUrl = dataObj.optString("soundFileUrl");
                            if (isNotNullNotEmpty(soundFileUrl))
                                return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Checks only for a message of type PLAY_SOUND, with no parsing of payload data, unlike the
     * scan above.
     */
    public static boolean doesHaveMediaToPlay(List<ChatMsgBean> chatMsgBeanList) {
        if (isNullOrEmpty(chatMsgBeanList))
            return false;

        for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
            if (chatMsgBean.getType().equals("PLAY_SOUND"))
                return true;
        }

        return false;
    }

    /**
     * A date on the same day gets "Today, " plus a time-only pattern, and other dates use the
     * date-and-time pattern. Both the year and the day-of-year must match, so the same calendar
     * day a year earlier is not today. A null date or a formatting error gives an empty string.
     */
    public static String formatToToday(Date date) {
        try {
            if (date == null)
                return "";

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            Calendar today = Calendar.getInstance();
            if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                return "Today, " + DateConverter.formatDate(date, DateConverter.PATTERN_HH_mm);
            } else {
                return DateConverter.formatDate(date, DateConverter.PATTERN_dd_MMM_yyyy_HH_mm);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }
}
