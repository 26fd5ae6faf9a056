/*
 * Robolectric test of the messages tab against the local server, driven as a signed-in user whose
 * likes are mutual with two other users. The test reads the new-matches strip through its
 * MatchesAdapter. It checks each step in three places: the adapter's objects, the server's
 * new-match list and the visible texts. A chat sent to one match takes that match out of the
 * strip. Tapping the remaining match starts a chat intent. Removing a conversation from the list
 * deletes that match on the server. The helpers call the server with other users' tokens through
 * AppHost.api.
 */
package com.torvolor.date.video.chat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.message.adapter.MatchesAdapter;
import com.elvirio.message.entity.MatchUserInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 the messages tab: the new-matches strip, its reads and deletes, and the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /**
     * The Robolectric application for this test; AppHost reads the activities this test starts
     * from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newMatchesStayInTheStripUntilTheirChatStartsOrIsRemoved() {
        // The app's own user has gender 2 and both others gender 1, following the gender codes in
        // AppHost.newUser.
        JsonObject me = AppHost.newUser("Messager" + id(), 2);
        JsonObject first = AppHost.newUser("Matched" + id(), 1), second = AppHost.newUser("Matcher" + id(), 1);
        for (JsonObject other : new JsonObject[]{first, second}) {
            // Each other user likes first, so the app user's like answers "2", which the test
            // expects once both sides have liked.
            like(other, me);
            assertEquals("2", like(me, other));
        }
        Activity main = AppHost.openMain(app, me);
        assertNotNull(main);
        AppHost.tap(tab(main, 1));
        // The fragment at index 1 is taken to be the messages page, matching tab index 1.
        Fragment messages = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(1);
        RecyclerView strip = messages.getView().findViewById(R.id.fragment_message_new_matches_rv);
        MatchesAdapter adapter = (MatchesAdapter) strip.getAdapter();
        // The boost tile comes first, then each new match with its new mark.
        assertTrue(AppHost.waitFor(() -> adapter.getItemCount() == 3));
        assertEquals(Set.of(uid(first), uid(second)), matched(adapter));
        assertTrue(AppHost.visibleTexts(strip).contains("New"));

        // A chat started with the first (as the chat screen sends) takes them out of the strip
        // and reads their match; their conversation is listed.
        send(first, "Hi there");
        // Switching to another tab and back is what the test relies on to show the strip's new
        // state.
        AppHost.tap(tab(main, 0));
        AppHost.tap(tab(main, 1));
        // Two items are the boost tile and the second match, since the first has left the strip.
        assertTrue(AppHost.waitFor(() -> adapter.getItemCount() == 2));
        assertEquals(Set.of(uid(second)), matched(adapter));
        // The read goes out beside the strip's update, so the server may take it a moment later.
        assertTrue(AppHost.waitFor(() -> newMatches(me).equals(List.of(uid(second)))));
        assertTrue(AppHost.visibleTexts(messages.getView()).contains("Hi there"));

        // Tapping the other opens their chat, marked as a chat started from a match.
        AppHost.tap(strip.findViewHolderForAdapterPosition(1).itemView);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(uid(second), chat.getData().getQueryParameter("targetId"));
        assertEquals("true", chat.getData().getQueryParameter("chatFlag"));

        // Removing a conversation deletes that match on the server.
        send(second, "Hello");
        ListView conversations = find(messages.getView(), ListView.class);
        // After both sends there are two conversation rows, one for each matched user.
        assertTrue(AppHost.waitFor(() -> conversations.getChildCount() == 2));
        // The top row holds the latest message, "Hello", so it is the second user's conversation.
        View row = conversations.getChildAt(0);
        assertTrue(AppHost.visibleTexts(row).contains("Hello"));
        ((ViewGroup) row).getChildAt(0).performLongClick();
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press dialog is the remove choice.
        shadowOf(remove).clickOnItem(0);
        // Both must hold: the row is gone and the server lists no new matches, because the first
        // was read and the second was deleted.
        assertTrue(AppHost.waitFor(() -> conversations.getChildCount() == 1 && newMatches(me).isEmpty()));
        AppHost.tap(tab(main, 0));
        AppHost.tap(tab(main, 1));
        // Only the boost tile is left in the strip.
        assertTrue(AppHost.waitFor(() -> adapter.getItemCount() == 1));
    }

    /**
     * Sends through RongIM as the app's signed-in user, as the chat screen does, with no
     * callbacks.
     */
    private static void send(JsonObject to, String text) {
        RongIM.getInstance().sendMessage(Message.obtain(uid(to), Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)), null, null, null);
    }

    /**
     * Collects the user id of each MatchUserInfo in the adapter into a set, so the order in the
     * strip does not matter.
     */
    private static Set<String> matched(MatchesAdapter adapter) {
        Set<String> ids = new HashSet<>();
        for (MatchUserInfo match : adapter.getObjects()) {
            ids.add(match.getUserInfo().getUserId());
        }
        return ids;
    }

    /** The user ids of the new matches the server lists for the user. */
    private static List<String> newMatches(JsonObject user) {
        List<String> ids = new ArrayList<>();
        // Posts with the user's own token and takes userInfo.userId from each row of the
        // response's data array.
        for (JsonElement row : AppHost.api("api/contacts/list_new_match", "{}", user.get("token").getAsString()).getAsJsonArray("data")) {
            ids.add(row.getAsJsonObject().getAsJsonObject("userInfo").get("userId").getAsString());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main screen's tab icon: each sits in a frame with its badge. */
    private static View tab(Activity main, int index) {
        ViewGroup bar = main.findViewById(R.id.main_activity_tabs_bar_layout);
        return ((ViewGroup) bar.getChildAt(index)).getChildAt(0);
    }

    private static String like(JsonObject from, JsonObject to) {
        // Builds the JSON by hand, so uid must not contain quotes.
        return AppHost.api("api/contacts/do_like", "{\"userId\":\"" + uid(to) + "\",\"likeFlag\":true}",
                from.get("token").getAsString()).get("data").getAsString();
    }

    private static String uid(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static String id() {
        // Keeps the last six decimal digits of nanoTime and writes them in base 36, which is at
        // most four characters; for 123456 that gives "2n9c". The result makes nicknames differ
        // between runs.
        return Long.toString(System.nanoTime() % 1000000, 36);
    }
}
