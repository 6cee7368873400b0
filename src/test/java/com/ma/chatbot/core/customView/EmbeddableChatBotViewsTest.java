/*
 * Tests the embeddable chat views. MaChatBotScreenView and MaChatBotView must apply attributes
 * built with Robolectric's attribute-set builder, and each of the RSS, generic and Upay screen
 * views must supply its own list and input view types. A second test adds a text message and a
 * video list to MaChatBotScreenView, checking that both are inserted and that the video list is
 * bound by ChatMsgImageListVH. It also checks that a fade-in KeyboardAnimationListener leaves its
 * view visible when the animation ends.
 */
package com.ma.chatbot.core.customView;

import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.activity.IciciPruChatBotActivity;
import com.ma.chatbot.core.animation.listeners.KeyboardAnimationListener;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ImageBean;
import com.ma.chatbot.core.customView.generic.GenericChatBotScreenView;
import com.ma.chatbot.core.customView.generic.GenericChatListView;
import com.ma.chatbot.core.customView.generic.GenericQueryInputView;
import com.ma.chatbot.core.customView.rss.RssChatBotScreenView;
import com.ma.chatbot.core.customView.rss.RssChatListView;
import com.ma.chatbot.core.customView.rss.RssQueryInputView;
import com.ma.chatbot.core.customView.upay.UpayChatBotScreenView;
import com.ma.chatbot.core.customView.upay.UpayChatListView;
import com.ma.chatbot.core.customView.upay.UpayQueryInputView;
import com.ma.chatbot.core.util.AppConfigInitializer;
import com.ma.chatbot.core.util.MABotInitializer;
import com.ma.chatbot.core.viewHolder.ChatMsgImageListVH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmbeddableChatBotViewsTest {

    @Test
    public void viewsInflateTheirLayoutsAndTakeTheirXmlAttributes() {
        // A set-up host activity serves as the context for every view built below.
        Activity host = Robolectric.buildActivity(IciciPruChatBotActivity.class).setup().get();

        // Colors are given as hex strings. #FF0000 and #00FF00 are compared below as Color.RED and
        // Color.GREEN.
        MaChatBotScreenView screen = new MaChatBotScreenView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showSTTResults, "false")
                .addAttribute(R.attr.sttResultsTextColor, "#FF0000")
                .addAttribute(R.attr.screenBackgroundColor, "#00FF00")
                .addAttribute(R.attr.screenBackgroundImage, "@drawable/cb_ic_bot")
                .build());
        // Configured with the app config looked up for the host, before its child views are read.
        screen.configureView(AppConfigInitializer.getAppConfig(host, "SIMPLY_SAVE"));
        TextView partial = screen.findViewById(R.id.tv_speech_to_text_partial_results);
        assertEquals(View.GONE, partial.getVisibility());
        assertEquals(Color.RED, partial.getCurrentTextColor());
        // The cast requires the main container's background to be a plain ColorDrawable.
        assertEquals(Color.GREEN, ((ColorDrawable) screen.findViewById(R.id.fl_main_container).getBackground()).getColor());
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_screen_background)).getDrawable());

        MaChatBotView bot = new MaChatBotView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showSTTResultsBeforeWakeUp, "false")
                .addAttribute(R.attr.sttResultsTextColor, "#0000FF")
                .addAttribute(R.attr.speechProgressBarColor, "#FF00FF")
                .build());
        assertEquals(View.GONE, bot.findViewById(R.id.tv_stt_results_before_wakeup).getVisibility());
        assertEquals(Color.BLUE, ((TextView) bot.findViewById(R.id.tv_stt_results)).getCurrentTextColor());
        // #FF00FF reads back as Color.MAGENTA.
        assertEquals(Color.MAGENTA, bot.getSpeechProgressBarColor());
        assertNotNull(bot.getSpeechProgressView());

        // A null attribute set builds each screen with its defaults.
        RssChatBotScreenView rss = new RssChatBotScreenView(host, null);
        assertTrue(rss.getChatListView() instanceof RssChatListView);
        assertTrue(rss.getQueryInputView() instanceof RssQueryInputView);
        GenericChatBotScreenView generic = new GenericChatBotScreenView(host, null);
        assertTrue(generic.getChatListView() instanceof GenericChatListView);
        assertTrue(generic.getQueryInputView() instanceof GenericQueryInputView);
        UpayChatBotScreenView upay = new UpayChatBotScreenView(host, null);
        assertTrue(upay.getChatListView() instanceof UpayChatListView);
        assertTrue(upay.getQueryInputView() instanceof UpayQueryInputView);
        // The Upay input view also carries its own speech progress view.
        assertNotNull(upay.getQueryInputView().getSpeechProgressView());
    }

    @Test
    public void screenViewShowsEachAddedMessage_aVideoListAsMediaCards() throws Exception {
        freshChatBotState();
        Activity host = Robolectric.buildActivity(IciciPruChatBotActivity.class).setup().get();
        MABotInitializer.init(host);
        MaChatBotScreenView screen = new MaChatBotScreenView(host);
        screen.initChatMsgAdapter(host, null);
        host.setContentView(screen);
        RecyclerView list = screen.findViewById(R.id.rv_chat_message);
        // A one-element array, so the anonymous observer can add to the count.
        final int[] inserted = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        ChatMsgBean videos = new ChatMsgBean(false, "VIDEO_LIST", "Watch");
        ImageBean video = new ImageBean();
        video.setUrl("https://example.com/intro.mp4");
        videos.setDataList(Arrays.asList(video));
        // Both messages go in one call. The observer sums item counts, so the check holds whether
        // they arrive as one range or two.
        screen.addChatMsgIntoRecycler(Arrays.asList(new ChatMsgBean(false, "TEXT", "Hello"), videos));
        // Runs the posted work so the inserted rows are laid out as children.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, inserted[0]);
        assertEquals(2, list.getChildCount());
        // Child 1 is the VIDEO_LIST message, which is bound by ChatMsgImageListVH.
        assertTrue(list.getChildViewHolder(list.getChildAt(1)) instanceof ChatMsgImageListVH);

        // the keyboard icon stays shown after its fade-in
        ImageView keyboard = new ImageView(host);
        // Called directly with a null animation. The test relies on the listener acting only on
        // the view it was given.
        new KeyboardAnimationListener(KeyboardAnimationListener.FADE_IN, keyboard).onAnimationEnd(null);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
    }
}
