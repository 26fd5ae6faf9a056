/*
 * Exercises video calls under Robolectric: calling from a deck card until the coins run out, the
 * random match screen, a call the server refuses, and calling from a conversation. Users are
 * created and set up with AppHost.api requests made directly to the server. ChatTest.startMain
 * opens the app, and AppHost.followNext picks up each screen it starts. Results are checked
 * against visible texts, toasts, the server's request log and follow-up reads such as coins.
 * passAllBut and card are public and cardCallView is package-visible, so other tests can reuse
 * them.
 */
package com.torvolor.date.video.chat.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.card.adapter.MatchCardAdapter;
import com.elvirio.library.utils.UIHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.host.AppHost;

import io.rong.callkit.RongCallKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 video calls (from a card, from the chat) and J14 the random video match. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    @Test
    public void callFromACardThenCoinsRunShort() {
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime % 100000 appends up to five digits, so names differ from one test to the next.
        JsonObject me = AppHost.newUser("CallMe" + System.nanoTime() % 100000, 2);
        JsonObject her = AppHost.newUser("CallHer" + System.nanoTime() % 100000, 1);
        String token = me.get("token").getAsString(), herId = her.get("userId").getAsString();
        // An earlier call leaves 100 coins, enough for one more.
        AppHost.api("api/user/search/match_result", "{\"roomId\":\"earlier-" + token + "\",\"userId\":\"" + herId + "\"}", token);
        // Re-reads the profile after the earlier match_result, so the user handed to startMain
        // carries the balance that call left.
        me = AppHost.api("api/person/center/base_info", "{}", token).getAsJsonObject("data");
        // Leaves her card as the only one the deck can still offer.
        passAllBut(token, herId);
        Activity main = ChatTest.startMain(app, me);
        // A one-element array lets the lambda store the found view, since captured locals must be
        // effectively final.
        View[] call = new View[1];
        assertTrue(AppHost.waitFor(() -> (call[0] = cardCallView(main, herId)) != null));
        call[0].performClick();
        Activity single = AppHost.followNext(app);
        assertTrue(String.valueOf(single), single instanceof SingleCallActivity);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(single).contains(her.get("nickName").getAsString())));
        // Waits until the server has logged a successful match_result and the coins dialog has
        // been added under its tag.
        assertTrue(AppHost.waitFor(() -> AppHost.server().log().contains("POST api/user/search/match_result -> 200")
                && ((FragmentActivity) single).getSupportFragmentManager().findFragmentByTag("callCoinsDialog") != null));
        // The second call used up the 100 coins the earlier one left.
        assertEquals(0, coins(token));
        // Hanging up with no coins left leads to InsufficientBalanceActivity, whose button goes on
        // to the coin store.
        single.findViewById(R.id.rc_voip_hang_up_bt).performClick();
        Activity balance = AppHost.followNext(app);
        assertTrue(String.valueOf(balance), balance instanceof InsufficientBalanceActivity);
        balance.findViewById(R.id.activity_insufficient_balance_submit_bt).performClick();
        assertCoinStore(AppHost.followNext(app));

        // Without the wait, a second click within a second would be swallowed by the double-click
        // guard.
        ChatTest.sleepPastDoubleClick();
        call[0].performClick();
        // With a zero balance, the same call icon now opens the coin store directly.
        assertCoinStore(AppHost.followNext(app));
    }

    @Test
    public void randomMatchShowsAFoundUserAndCalls() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("RandMe" + System.nanoTime() % 100000, 1);
        JsonObject him = AppHost.newUser("RandHim" + System.nanoTime() % 100000, 2);
        Activity main = ChatTest.startMain(app, me);
        // Tab index 3 holds the random match start view clicked below.
        ChatTest.tab(main, 3).performClick();
        AppHost.api("api/person/center/base_info", "{}", him.get("token").getAsString());
        main.findViewById(R.id.fragment_random_match_start_view).performClick();
        // The start intent is taken off the queue and built by hand with a controller, so the test
        // can pause and resume the activity.
        assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        ActivityController<RandomVideoActivity> random =
                Robolectric.buildActivity(RandomVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Left within its three seconds, it looks for no one.
        random.pause();
        // Pausing inside its three seconds and then advancing the main looper five seconds runs
        // any delayed search task while the activity is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A real-time sleep followed by idle also lets work from background threads post back and
        // run before checking that nothing was started.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Resuming is what lets the search go ahead and open CardVideoCallActivity.
        random.resume();
        Activity found = AppHost.followNext(app);
        assertTrue(String.valueOf(found), found instanceof CardVideoCallActivity);
        assertTrue(AppHost.visibleTexts(found).contains(him.get("nickName").getAsString()));
        TextView age = found.findViewById(R.id.activity_card_video_call_age_tv);
        assertEquals(String.valueOf(ChatTest.age()), age.getText().toString());
        // His gender shows, not a woman's.
        assertEquals(R.drawable.man_bg_style, shadowOf(age.getBackground()).getCreatedFromResId());
        found.findViewById(R.id.activity_card_video_call_submit_view).performClick();
        Activity single = AppHost.followNext(app);
        assertTrue(String.valueOf(single), single instanceof SingleCallActivity);
        // Starting the call also finishes the found-user screen.
        assertTrue(found.isFinishing());
    }

    @Test
    public void aCallTheServerRefusesIsReportedThreeTimesMore() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("RefusedMe" + System.nanoTime() % 100000, 2);
        JsonObject her = AppHost.newUser("GoneHer" + System.nanoTime() % 100000, 1);
        ChatTest.startMain(app, me);
        // Her account is gone when the call connects, so the server refuses to start it.
        AppHost.api("api/person/center/cancellation_account", "{}", her.get("token").getAsString());
        // Only refusals logged after this point count, since the log is shared with earlier tests.
        int before = refusals();
        // Starts the call directly through RongCallKit, bypassing the card and coin checks.
        RongCallKit.startSingleCall(app, her.get("userId").getAsString(), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
        assertTrue(AppHost.followNext(app) instanceof SingleCallActivity);
        // One refusal plus three repeats makes four; the sleep and idle that follow give a fifth
        // time to appear, and the exact check rules it out.
        assertTrue(AppHost.waitFor(() -> refusals() - before >= 4));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, refusals() - before);
    }

    @Test
    public void callFromTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("ChatCallMe" + System.nanoTime() % 100000, 2);
        JsonObject her = AppHost.newUser("ChatCallHer" + System.nanoTime() % 100000, 1);
        ChatTest.match(me, her);
        ChatTest.startMain(app, me);
        UIHelper.startChatActivity(her.get("userId").getAsString(), null, her.get("nickName").getAsString(), null);
        Activity chat = AppHost.followNext(app);
        assertTrue(String.valueOf(chat), chat instanceof ConversationChatActivity);
        // The header's right-hand icon in the chat is the call button.
        View call = chat.findViewById(com.elvirio.message.R.id.header_layout_right_operate_view);
        call.performClick();
        Activity single = AppHost.followNext(app);
        assertTrue(String.valueOf(single), single instanceof SingleCallActivity);

        // Once she has blocked me, the server says she is offline.
        AppHost.api("api/setting/lock", "{\"userId\":\"" + me.get("userId").getAsString() + "\"}", her.get("token").getAsString());
        ChatTest.sleepPastDoubleClick();
        call.performClick();
        // After the block, a click shows the offline toast and starts no call screen.
        assertTrue(AppHost.waitFor(() -> app.getString(com.elvirio.message.R.string.conversation_chat_user_offline).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void assertCoinStore(Activity activity) {
        assertNotNull(activity);
        // Any activity whose class name starts with com.elvirio.pay.activity.Coins counts as the
        // coin store.
        assertTrue(activity.getClass().getName(), activity.getClass().getName().startsWith("com.elvirio.pay.activity.Coins"));
    }

    /** The match_result calls the server has refused so far. */
    private static int refusals() {
        // Log lines read "METHOD path -> status", so this prefix counts only match_result requests
        // answered with 400.
        return (int) AppHost.server().log().stream().filter(line -> line.startsWith("POST api/user/search/match_result -> 400")).count();
    }

    private static int coins(String token) {
        return AppHost.api("api/person/center/whole_user_info", "{}", token).getAsJsonObject("data").get("coins").getAsInt();
    }

    /** Passes (as on the server) every card the user is offered but the one of keep. */
    public static void passAllBut(String token, String keep) {
        // Fetches the offered cards again after each round that passed someone, and stops at the
        // first round where every card is keep or no card is offered.
        for (boolean passed = true; passed; ) {
            passed = false;
            for (JsonElement card : AppHost.api("api/user/search/recommend_card", "{}", token).getAsJsonArray("data")) {
                String id = card.getAsJsonObject().getAsJsonObject("baseInfo").get("userId").getAsString();
                if (!id.equals(keep)) {
                    // likeFlag false records a pass rather than a like.
                    AppHost.api("api/contacts/do_like", "{\"userId\":\"" + id + "\",\"likeFlag\":false}", token);
                    passed = true;
                }
            }
        }
    }

    /** The say-hi / call icon of the user's card in the deck, or null while it is not shown. */
    static View cardCallView(Activity main, String userId) {
        // Searches the whole window from the decor view; the holder's say-hi view is the one used
        // for calls.
        MatchCardAdapter.ViewHolder holder = card(main.getWindow().getDecorView(), userId);
        return holder == null ? null : holder.getSayHiView();
    }

    /** The holder of the user's card shown among the views under view, or null. */
    public static MatchCardAdapter.ViewHolder card(View view, String userId) {
        // Card holders are kept as view tags; isShown skips cards that are hidden or not yet
        // attached.
        if (view.getTag() instanceof MatchCardAdapter.ViewHolder && view.isShown()) {
            MatchCardAdapter.ViewHolder holder = (MatchCardAdapter.ViewHolder) view.getTag();
            // The name view's tag holds the card's user id.
            if (userId.equals(holder.getNameTv().getTag())) {
                return holder;
            }
        }
        // Depth-first search that returns the first matching holder in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MatchCardAdapter.ViewHolder found = card(((ViewGroup) view).getChildAt(i), userId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
