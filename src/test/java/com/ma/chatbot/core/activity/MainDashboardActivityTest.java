/*
 * Tests MainDashboardActivity under Robolectric, resetting chat state before each test. Tests seed
 * stored history, open the screen with the microphone granted, and then check the toolbar styling,
 * loading and clearing history, switching language through ChangeLanguageDialogFragment, and
 * reading a bot message aloud. The last test denies the microphone and follows the snackbar's
 * Grant action to app settings. History, dialogs and speech all finish asynchronously, so each
 * step waits on a condition before asserting.
 */
package com.ma.chatbot.core.activity;

import static com.ma.chatbot.core.ChatScreensTestSupport.botText;
import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static com.ma.chatbot.core.ChatScreensTestSupport.storeHistory;
import static com.ma.chatbot.core.ChatScreensTestSupport.storedMessages;
import static com.ma.chatbot.core.ChatScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.helper.LocaleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainDashboardActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Run before every test so that the counts asserted later depend only on what each test
        // itself stores.
        freshChatBotState();
    }

    private ActivityController<MainDashboardActivity> openWithMicrophone() {
        // Granted before setup, so onCreate makes no microphone request. The denial test below
        // shows the request the screen makes otherwise.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(MainDashboardActivity.class).setup();
    }

    @Test
    public void opensWithConfigAndHistory_clearChatEmptiesIt() throws Exception {
        ChatMsgBean mine = new ChatMsgBean(true, "TEXT", "Hi");
        mine.setTranslatedMessage("Hi");
        // Two stored messages, so the adapter should reach exactly two items once history has
        // loaded.
        storeHistory(mine, botText("Hello, how can I help?"));

        MainDashboardActivity activity = openWithMicrophone().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("SimplySave", toolbar.getTitle());
        // The cast requires the toolbar background to be a plain ColorDrawable, and both colors
        // are compared as packed ints from parseColor.
        assertEquals(Color.parseColor("#0D47A1"), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(Color.parseColor("#0A2F6B"), activity.getWindow().getStatusBarColor());
        final RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        // History loads asynchronously. Waiting here means the clear below acts on the loaded list
        // and not on one still filling.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        shadowOf(activity).clickMenuItem(R.id.clear_chat);
        // The adapter empties at once on the menu click, while the stored messages are removed
        // later, hence the wait that follows.
        assertEquals(0, list.getAdapter().getItemCount());
        waitUntil(() -> storedMessages().isEmpty());
    }

    @Test
    public void changeLanguageSavesItAndRecreatesTheScreenInIt() throws Exception {
        ActivityController<MainDashboardActivity> controller = openWithMicrophone();
        MainDashboardActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.change_language);
        // The dialog fragment is added through a transaction, so it is looked up by tag only after
        // it appears.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ChangeLanguageDialogFragment") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChangeLanguageDialogFragment")).getView();
        RecyclerView languages = dialog.findViewById(R.id.rv_language);
        // Waits for the three language rows to be laid out before searching them by their
        // displayed name.
        waitUntil(() -> languages.getChildCount() == 3);
        for (int i = 0; i < languages.getChildCount(); i++) {
            View row = languages.getChildAt(i);
            // contentEquals compares against the CharSequence as shown, which may be spanned text
            // rather than a String.
            if ("हिन्दी".contentEquals(((TextView) row.findViewById(R.id.tv_lang_name)).getText()))
                row.performClick();
        }
        dialog.findViewById(R.id.tv_save_button).performClick();
        // Recreating the screen swaps the controller's activity instance, so a new instance shows
        // the recreate happened.
        waitUntil(() -> controller.get() != activity);

        assertEquals("hi", LocaleHelper.getLanguage(app));
        // Checks both the saved language and the locale the recreated activity actually runs in.
        assertEquals("hi", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void speakButtonReadsTheBotMessageAndTurnsToStop() throws Exception {
        storeHistory(botText("Your balance is ready"));
        MainDashboardActivity activity = openWithMicrophone().get();
        final RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        // Waits for a laid-out child row, not just an adapter count, because the click below needs
        // a real row view.
        waitUntil(() -> list.getChildCount() == 1);

        ImageView speak = list.getChildAt(0).findViewById(R.id.fab_start_or_stop_speech);
        speak.performClick();
        waitUntil(() -> "Your balance is ready".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
        // The button's icon switching to the volume-off drawable is what marks it as a stop button
        // now.
        assertEquals(R.drawable.ic_volume_off_white_20dp, shadowOf(speak.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deniedMicrophoneWarnsWithGrantAndStillBuildsTheChat() throws Exception {
        // Denied before setup, so onCreate requests the microphone. The code it uses is read back
        // on the next line.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainDashboardActivity activity = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        assertEquals(1153, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Robolectric does not deliver permission results, so the test feeds the denial to the
        // callback itself.
        activity.onRequestPermissionsResult(1153, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Permissions denied, Please grant requested permission.",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        TextView grant = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Grant", grant.getText().toString());
        grant.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        // The chat list is still given its adapter even though the microphone was refused.
        assertNotNull(list.getAdapter());
    }
}
