/*
 * Covers chat, saying hi and the mutual match popup under Robolectric, and supplies helpers that
 * CallTest reuses. Each test creates two users on the server through AppHost, signs one in with
 * startMain and drives real views: clicks, typed text, and screens picked up by
 * AppHost.followNext. Outcomes are checked against screen texts, the latest toast, the chat
 * client's local message store and the server log. The view helpers walk the decor view tree
 * parent-first. sleepPastDoubleClick must come between two clicks on a guarded view made within a
 * second of each other.
 */
package com.torvolor.date.video.chat.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.elvirio.card.entity.LikeChooseInfo;
import com.elvirio.card.service.MatchService;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.main.activity.LikeEachOtherActivity;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12 chat, J15 say hi, J16 the mutual match popup. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatOpensFromMessagesTabAndSends() {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("ChatMe" + System.nanoTime() % 100000, 2);
        JsonObject her = AppHost.newUser("ChatHer" + System.nanoTime() % 100000, 1);
        // Liking each other makes her a match, so she appears in the new-matches strip.
        match(me, her);
        Activity main = startMain(app, me);
        // Tab index 1 is the messages tab.
        tab(main, 1).performClick();
        RecyclerView strip = main.findViewById(R.id.fragment_message_new_matches_rv);
        // The test waits for a second child in the strip and opens that one, not child 0.
        assertTrue(AppHost.waitFor(() -> strip.getChildCount() > 1));
        strip.getChildAt(1).performClick();
        Activity chat = AppHost.followNext(app);
        assertTrue(String.valueOf(chat), chat instanceof ConversationChatActivity);
        // The match card from the server, drawn by CustomizeMessageItemProvider.
        String name = her.get("nickName").getAsString();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(chat).contains(name + ", " + age())));

        EditText input = first(chat, EditText.class);
        Button send = button(chat, "Send");
        // Sends a whitespace-only text before the real one; the exact count of two checked below
        // pins down what the conversation holds after both clicks.
        input.setText("   ");
        send.performClick();
        input.setText("Hello there");
        send.performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(chat).contains("Hello there")));
        assertEquals(2, RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, her.get("userId").getAsString()).size());
        // The sent message must also be recorded on the server.
        assertTrue(AppHost.waitFor(() -> AppHost.server().log().contains("POST api/message/record -> 200")));

        // Back on the messages tab the conversation is listed and opens the chat again.
        chat.finish();
        ListView conversations = first(main, ListView.class);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("Hello there")));
        // Clicks the first row of the conversation list at position 0.
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        Activity again = AppHost.followNext(app);
        assertTrue(String.valueOf(again), again instanceof ConversationChatActivity);
        // Reopening the chat shows the earlier message.
        assertTrue(AppHost.visibleTexts(again).contains("Hello there"));
    }

    @Test
    public void sayHiFromTheirCardThenChat() {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("HiMe" + System.nanoTime() % 100000, 2);
        JsonObject her = AppHost.newUser("HiHer" + System.nanoTime() % 100000, 1);
        startMain(app, me);
        String herId = her.get("userId").getAsString();
        UIHelper.startUserDetailActivity(herId, null, null);
        Activity card = AppHost.followNext(app);
        assertTrue(String.valueOf(card), card instanceof UserVisitingCardActivity);
        // Waits for the card request to succeed and the content layout to be filled before using
        // the say-hi button.
        assertTrue(AppHost.waitFor(() -> AppHost.server().log().contains("POST api/user/search/single/user_card -> 200")));
        ViewGroup content = card.findViewById(R.id.activity_user_visiting_card_content_layout);
        assertTrue(AppHost.waitFor(() -> content.getChildCount() > 0));
        card.findViewById(R.id.activity_user_visiting_sayhi_view).performClick();
        Activity hi = AppHost.followNext(app);
        assertTrue(String.valueOf(hi), hi instanceof SayHiActivity);
        String name = her.get("nickName").getAsString();
        // Before saying hi, the hint is the not-said-hi text with her name.
        assertTrue(AppHost.visibleTexts(hi).contains(app.getString(R.string.lab_not_say_hi_hint, name)));
        hi.findViewById(R.id.activity_say_hi_operate_bt).performClick();
        // After the click the hint switches and the button is hidden; the server read that follows
        // confirms sayHi was recorded.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(hi).contains(app.getString(R.string.lab_say_hi_hint, name))));
        assertEquals(View.GONE, hi.findViewById(R.id.activity_say_hi_operate_bt).getVisibility());
        JsonObject seen = AppHost.api("api/user/search/single/user_card", "{\"param\":\"" + herId + "\"}", me.get("token").getAsString());
        assertTrue(seen.getAsJsonObject("data").get("sayHi").getAsBoolean());

        hi.findViewById(R.id.activity_say_hi_start_bt).performClick();
        Activity chat = AppHost.followNext(app);
        assertTrue(String.valueOf(chat), chat instanceof ConversationChatActivity);
        assertTrue(AppHost.visibleTexts(chat).contains(name));
    }

    @Test
    public void mutualMatchPopupSendsTheTypedText() {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("PopMe" + System.nanoTime() % 100000, 2);
        JsonObject her = AppHost.newUser("PopHer" + System.nanoTime() % 100000, 1);
        // She likes him first, so his side completes a mutual match.
        AppHost.api("api/contacts/do_like", "{\"userId\":\"" + me.get("userId").getAsString() + "\",\"likeFlag\":true}", her.get("token").getAsString());
        startMain(app, me);
        String herId = her.get("userId").getAsString();
        // Builds the extra that MatchService reads under "likeChooseInfo", for her and with the
        // flag set to true.
        LikeChooseInfo info = new LikeChooseInfo(herId, true);
        info.setNickName(her.get("nickName").getAsString());
        info.setGender(1);
        info.setAvatarUrl(her.get("avatar").getAsString());
        // handleIntent runs the service's work on the test thread, so the popup is already queued
        // when followNext looks.
        Robolectric.buildIntentService(MatchService.class, new Intent(app, MatchService.class).putExtra("likeChooseInfo", info)).create().handleIntent();
        Activity popup = AppHost.followNext(app);
        assertTrue(String.valueOf(popup), popup instanceof LikeEachOtherActivity);

        View send = popup.findViewById(com.elvirio.main.R.id.activity_like_each_other_send_now_bt);
        send.performClick();
        // An empty send shows the toast, keeps the popup open and stores no message.
        assertEquals(app.getString(R.string.not_submit_content), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isFinishing());
        assertEquals(0, RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, herId).size());
        ((EditText) popup.findViewById(com.elvirio.main.R.id.activity_like_each_other_content_et)).setText("We matched!");
        sleepPastDoubleClick();
        send.performClick();
        // A send with text closes the popup and stores the typed text as the conversation's first
        // message.
        assertTrue(popup.isFinishing());
        List<Message> sent = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, herId);
        assertEquals("We matched!", ((TextMessage) sent.get(0).getContent()).getContent());
    }

    static void match(JsonObject a, JsonObject b) {
        AppHost.api("api/contacts/do_like", "{\"userId\":\"" + b.get("userId").getAsString() + "\",\"likeFlag\":true}", a.get("token").getAsString());
        // Likes in both directions, each made with the liker's own token.
        AppHost.api("api/contacts/do_like", "{\"userId\":\"" + a.get("userId").getAsString() + "\",\"likeFlag\":true}", b.get("token").getAsString());
    }

    /** Lets the double-click guard (NoDoubleClickListener, one second of wall time) pass. */
    static void sleepPastDoubleClick() {
        try {
            // 1100 ms leaves a margin over the guard's one second.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    static int age() {
        // Full years from the fixed birthday the tests expect to see in shown ages, counted the
        // same way the app does.
        return java.time.Period.between(java.time.LocalDate.of(1990, 3, 15), java.time.LocalDate.now()).getYears();
    }

    /**
     * Signs the user in and starts the app from its launcher, up to the main screen, with location
     * on and permitted (the cards tab asks for it).
     */
    static Activity startMain(Application app, JsonObject user) {
        // Location is turned on before signing in, because the cards tab asks for it.
        AppHost.locationOn(app);
        Activity main = AppHost.openMain(app, user);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return main;
    }

    /** The icon of main tab i (a badge view wraps each icon). */
    static View tab(Activity main, int i) {
        View tab = ((ViewGroup) main.findViewById(com.elvirio.main.R.id.main_activity_tabs_bar_layout)).getChildAt(i);
        // Unwraps the badge view to return the icon inside it; a tab with no wrapper is returned
        // as it is.
        return tab instanceof ViewGroup ? ((ViewGroup) tab).getChildAt(0) : tab;
    }

    /**
     * Returns the first view of the type in parent-first order; a missing view throws
     * AssertionError, so it fails like an assertion.
     */
    static <T extends View> T first(Activity activity, Class<T> type) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Button button(Activity activity, String text) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            // contentEquals compares the button's CharSequence text exactly, whatever its concrete
            // type.
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Adds each parent before its children, which gives the order that first and button search in.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
