/*
 * Drives the generic and SimplySave dashboards in Robolectric against chat history stored
 * beforehand, and checks what they show and what clearing does to the store. Each test starts from
 * freshChatBotState, stores messages on a worker thread, and grants or denies the microphone
 * permission before building the activity. It then polls with waitUntil, because history loading
 * and deletion finish off the main thread. The generic dashboard is checked for styling, refusal
 * of empty text, the clear-chat menu and the denied-then-granted microphone path. The SimplySave
 * dashboard is checked for its one view per session, the clear-data button, a return from another
 * screen and deletion by a date range.
 */
package com.ma.chatbot.core.activity;

import static com.ma.chatbot.core.ChatScreensTestSupport.botText;
import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static com.ma.chatbot.core.ChatScreensTestSupport.storeHistory;
import static com.ma.chatbot.core.ChatScreensTestSupport.storedMessages;
import static com.ma.chatbot.core.ChatScreensTestSupport.waitUntil;
import static com.ma.chatbot.core.ConversationTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.controller.BaseChatBotController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BotDashboardActivitiesTest {

    /**
     * The same application the support helpers use, so permissions granted on it are the ones the
     * built activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Without this, the library's statics would still point at the previous test's database,
        // preferences and initializer.
        freshChatBotState();
    }

    /**
     * The user's own message (first constructor argument true), which shown prefixes with "me:";
     * only the translated text is set because that is what the lists display.
     */
    private static ChatMsgBean mine(String text) {
        ChatMsgBean bean = new ChatMsgBean(true, "TEXT", text);
        bean.setTranslatedMessage(text);
        bean.setSessionId("1");
        return bean;
    }

    @Test
    public void genericDashboardOpensWithConfigAndHistory_refusesEmptyText_clearsChat() throws Exception {
        // Stored before the activity is built, so its first history query already finds both
        // messages.
        storeHistory(mine("Hi"), botText("Hello, how can I help?"));
        // Granted before setup: the last test shows that with the permission denied the list gets
        // no adapter at all.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GenericBotDashboardActivity activity = Robolectric.buildActivity(GenericBotDashboardActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("SimplySave", toolbar.getTitle());
        assertEquals(Color.parseColor("#0D47A1"), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(Color.parseColor("#FAFAFA"),
                ((ColorDrawable) activity.findViewById(R.id.lin_lay_generic_dashboard_container).getBackground()).getColor());
        final RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        // The adapter appears only after the history load, and a count of 2 shows both stored
        // messages were read.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // The message field is still empty here, so the send is refused with a toast.
        activity.findViewById(R.id.fab_send).performClick();
        assertEquals("Please type something..", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.clear_chat);
        // The list empties at once, while the store is cleared later on another thread, hence the
        // wait below.
        assertEquals(0, list.getAdapter().getItemCount());
        // the old messages leave the store (the reopening query may add its own)
        waitUntil(() -> !storedMessages().contains("Hi"));
    }

    @Test
    public void simplySaveDashboardShowsStoredSessionAndClearDataStartsANewOne() throws Exception {
        storeHistory(mine("Hi"), botText("Hello, how can I help?"));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SimplySaveDashboardActivity activity = Robolectric.buildActivity(SimplySaveDashboardActivity.class).setup().get();

        final ViewGroup sessions = activity.findViewById(R.id.lin_lay_session_container);
        // the stored session, then the current (empty) one
        waitUntil(() -> sessions.getChildCount() == 2);
        // Child 0 is the stored session, which must hold both stored messages; child 1 is the new,
        // empty session.
        RecyclerView stored = sessions.getChildAt(0).findViewById(R.id.rv_chat_message);
        assertEquals(2, stored.getAdapter().getItemCount());

        // Clearing data removes the stored session's view, leaving one child, the current session.
        activity.findViewById(R.id.btn_clear_data).performClick();
        waitUntil(() -> sessions.getChildCount() == 1);
        // the old messages leave the store (the reopening query may add its own)
        waitUntil(() -> !storedMessages().contains("Hi"));
    }

    @Test
    public void simplySaveDashboardBackInFrontShowsEachSessionOnce() throws Exception {
        storeHistory(mine("Hi"), botText("Hello, how can I help?"));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<SimplySaveDashboardActivity> controller = Robolectric.buildActivity(SimplySaveDashboardActivity.class).setup();
        final ViewGroup sessions = controller.get().findViewById(R.id.lin_lay_session_container);
        waitUntil(() -> sessions.getChildCount() == 2);
        // Kept so that a reload can be told apart from nothing happening: the wait below ends when
        // the count changes or child 1 is a different view.
        final View current = sessions.getChildAt(1);

        // another screen (e-sign, the KYC app) in front, then back: the history is loaded again
        controller.pause().stop().restart().resume();
        waitUntil(() -> sessions.getChildCount() != 2 || sessions.getChildAt(1) != current);
        // Still two children after the reload, so the stored session is not added a second time.
        assertEquals(2, sessions.getChildCount());
        assertEquals(2, ((RecyclerView) sessions.getChildAt(0).findViewById(R.id.rv_chat_message)).getAdapter().getItemCount());
        // The current session drawn again after the reload must still show its top icon.
        assertEquals(View.VISIBLE, sessions.getChildAt(1).findViewById(R.id.iv_top_icon).getVisibility());
    }

    @Test
    public void deletingByDatesShowsTheRemainingMessages() throws Exception {
        // hi and hello are created between start and end, and the third message after end, with 5
        // ms sleeps keeping the times apart; the test expects only the first two to fall in the
        // range.
        Date start = new Date();
        Thread.sleep(5);
        ChatMsgBean hi = mine("Hi"), hello = botText("Hello, how can I help?");
        Thread.sleep(5);
        Date end = new Date();
        Thread.sleep(5);
        storeHistory(hi, hello, mine("Current value"));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SimplySaveDashboardActivity activity = Robolectric.buildActivity(SimplySaveDashboardActivity.class).setup().get();
        final ViewGroup sessions = activity.findViewById(R.id.lin_lay_session_container);
        waitUntil(() -> sessions.getChildCount() == 2);

        // The controller is private and read by reflection under this exact field name, so
        // renaming the field breaks the test.
        Field controller = SimplySaveDashboardActivity.class.getDeclaredField("mRssChatBotController");
        controller.setAccessible(true);
        ((BaseChatBotController) controller.get(activity)).clearChatHistory(start, end);
        // After the deletion only one session is left, and it shows just the message created after
        // end.
        waitUntil(() -> sessions.getChildCount() == 1
                && shown((RecyclerView) sessions.getChildAt(0).findViewById(R.id.rv_chat_message)).equals(Arrays.asList("me:TEXT:Current value")));
    }

    @Test
    public void deniedMicrophoneShowsTheAlertAndTheGrantAction_grantingStartsTheBot() throws Exception {
        // Denied before setup, so creating the activity ends with a permission request rather than
        // a started bot.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        GenericBotDashboardActivity activity = Robolectric.buildActivity(GenericBotDashboardActivity.class).setup().get();
        // The request code the screen asked with; the replies below must use the same code to be
        // handled.
        assertEquals(601, shadowOf(activity).getLastRequestedPermission().requestCode);
        RecyclerView list = activity.findViewById(R.id.rv_chat_message);

        String[] microphone = {Manifest.permission.RECORD_AUDIO};
        // Robolectric does not answer the request itself, so the test delivers the result by
        // calling the callback directly.
        activity.onRequestPermissionsResult(601, microphone, new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_action) != null);
        assertEquals("Grant", ((TextView) activity.findViewById(android.support.design.R.id.snackbar_action)).getText().toString());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Please grant 'Microphone' permission.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // While the permission is denied the bot is not started, so the list never gets an
        // adapter.
        assertNull(list.getAdapter());

        alert.dismiss();
        // The shadow grant comes first, so any recheck of the permission inside the callback
        // agrees with the granted result.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(601, microphone, new int[]{PackageManager.PERMISSION_GRANTED});
        // The adapter is set within the callback itself, without any wait.
        assertNotNull(list.getAdapter());
    }
}
