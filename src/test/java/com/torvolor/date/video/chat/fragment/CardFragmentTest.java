/*
 * Exercises the card deck on the main screen's first tab against the test server. Users are made
 * through AppHost, and swipes are real touch drags dispatched to the CardSlidePanel. Boosted users
 * are made first so that they lead the deck. Each swipe waits for the top card to change and then
 * runs exactly one started service, so likes and passes reach the server before the next check.
 * Tests cover likes, passes and a returned like that opens the match screen, rounds of five cards,
 * the profile checks made by the next-round button, the upgrade panel at a like limit of zero, and
 * a boost's use and countdown, with its start read in Los Angeles time.
 */
package com.torvolor.date.video.chat.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.card.view.CardSlidePanel;
import com.elvirio.main.activity.LikeEachOtherActivity;
import com.elvirio.message.adapter.MatchesAdapter;
import com.elvirio.pay.activity.BoostPayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.activity.CallTest;
import com.torvolor.date.video.chat.activity.EditAboutMeActivity;
import com.torvolor.date.video.chat.activity.EditInterestsActivity;
import com.torvolor.date.video.chat.activity.MainActivity;
import com.torvolor.date.video.chat.activity.PerfectExtraActivity;
import com.torvolor.date.video.chat.entity.UserDetailInfo;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 cards (likes, passes, a mutual like, rounds, the profile gate, 6100) and J9 boost use, on the main screen's first tab. */
@RunWith(RobolectricTestRunner.class)
public class CardFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cardsShowOthersAndALikeReturnedOpensTheMatch() {
        JsonObject me = AppHost.newUser("Carder" + id(), 2);
        List<JsonObject> others = boostedUsers("Cardee", 3);
        JsonObject liker = others.get(1);
        // The liker likes me before my deck loads, so my right swipe on them is the returned like
        // that opens the match screen.
        AppHost.api("api/contacts/do_like", like(me, true), token(liker));
        Activity main = openMain(me);
        CardSlidePanel panel = panel(main);
        assertTrue(AppHost.waitFor(() -> panel.getObject() != null));

        // Swipe through the deck: right on the first and second of them, left on everyone else.
        List<String> seen = new ArrayList<>();
        // Runs until the panel has no top card. Cards not among the three made here are passed, so
        // only others[0] and the liker get a like.
        while (panel.getObject() != null) {
            String top = ((UserDetailInfo) panel.getObject()).getBaseInfo().getNickName();
            // The card text starts with the nickname followed by ", ", so matching on that prefix
            // ties the visible card to the panel's object.
            assertTrue(AppHost.visibleTexts(main).stream().anyMatch(text -> text.startsWith(top + ", ")));
            seen.add(top);
            boolean right = top.equals(nick(others.get(0))) || top.equals(nick(liker));
            swipe(panel, right);
            // Only the liker's like is returned, so only that swipe opens LikeEachOtherActivity.
            // Finishing it puts the main screen back on top for the rest of the deck.
            if (top.equals(nick(liker))) {
                Activity match = AppHost.followNext(app);
                assertTrue(String.valueOf(match), match instanceof LikeEachOtherActivity);
                assertEquals(uid(liker), match.getIntent().getData().getQueryParameter("userId"));
                match.finish();
            }
        }
        for (JsonObject other : others) {
            assertTrue(seen + " lacks " + nick(other), seen.contains(nick(other)));
        }
        // The match waits in the messages tab's strip, after the boost tile.
        ViewGroup bar = main.findViewById(R.id.main_activity_tabs_bar_layout);
        // Tab 1 of the bar; the first child of each tab's frame is the tappable icon.
        AppHost.tap(((ViewGroup) bar.getChildAt(1)).getChildAt(0));
        RecyclerView strip = main.findViewById(R.id.fragment_message_new_matches_rv);
        // The count of two is the boost tile plus the single match.
        assertTrue(AppHost.waitFor(() -> strip.getAdapter().getItemCount() == 2));
        assertEquals(uid(liker), ((MatchesAdapter) strip.getAdapter()).getItemObj(0).getUserInfo().getUserId());
        // The like and the pass are stored: the liked one finds me among who liked them, the
        // passed one does not, and no card of them comes again.
        assertTrue(likedMe(others.get(0)).contains(uid(me)));
        assertFalse(likedMe(others.get(2)).contains(uid(me)));
        for (JsonElement card : AppHost.api("api/user/search/recommend_card", "{}", token(me)).getAsJsonArray("data")) {
            String userId = card.getAsJsonObject().getAsJsonObject("baseInfo").get("userId").getAsString();
            for (JsonObject other : others) {
                assertFalse(userId.equals(uid(other)));
            }
        }
    }

    @Test
    public void roundsOfFiveThenTheProfileGate() {
        JsonObject me = AppHost.newUser("Rounder" + id(), 1);
        // Eleven boosted users, one more than the ten passed over two rounds, so the final round
        // still has a card not yet seen.
        boostedUsers("Roundee", 11);
        Activity main = openMain(me);
        CardSlidePanel panel = panel(main);
        View nextRound = main.findViewById(R.id.fragment_card_content_next_round_layout);
        List<String> seen = new ArrayList<>();
        // Round 0 comes from opening the screen; round 1 is loaded by the button.
        for (int round = 0; round < 2; round++) {
            // The first tap on "next round" loads new cards.
            if (round > 0) {
                AppHost.tap(main.findViewById(R.id.fragment_card_content_next_round_bt));
            }
            assertTrue(AppHost.waitFor(() -> panel.getObject() != null));
            for (int i = 0; i < 5; i++) {
                assertFalse(nextRound.isShown());
                String top = ((UserDetailInfo) panel.getObject()).getBaseInfo().getUserId();
                // No card may repeat across rounds; each id is added to seen as it is passed.
                assertFalse(seen.contains(top));
                seen.add(top);
                swipe(panel, false);
            }
            // After the fifth card the next round is offered.
            assertTrue(nextRound.isShown());
        }
        // Later taps check my own profile first: details, then interests, then "looking for".
        View nextRoundBt = main.findViewById(R.id.fragment_card_content_next_round_bt);
        // The third tap meets the profile check instead. This new user has none of the details, so
        // PerfectExtraActivity opens with these five undone ids, in this order.
        AppHost.tap(nextRoundBt);
        Activity perfect = AppHost.followNext(app);
        assertTrue(String.valueOf(perfect), perfect instanceof PerfectExtraActivity);
        assertArrayEquals(new int[]{23, 6, 22, 24, 41}, perfect.getIntent().getIntArrayExtra("undoneDetailIds"));
        perfect.finish();
        JsonArray details = new JsonArray();
        // Sets each of the five detail codes to "1" in one batch call, so that the next tap moves
        // on to the interests check.
        for (int code : new int[]{23, 6, 22, 24, 41}) {
            JsonObject detail = new JsonObject();
            detail.addProperty("code", code);
            detail.addProperty("value", "1");
            details.add(detail);
        }
        AppHost.api("api/person/center/batch/set/person_detail", details.toString(), token(me));
        AppHost.tap(nextRoundBt);
        Activity interests = AppHost.followNext(app);
        assertTrue(String.valueOf(interests), interests instanceof EditInterestsActivity);
        interests.finish();
        // Setting detail 43 satisfies the interests check, as the next tap reaching
        // EditAboutMeActivity shows.
        AppHost.api("api/person/center/set/person_detail", "{\"code\":43,\"value\":\"1,2\"}", token(me));
        AppHost.tap(nextRoundBt);
        Activity aboutMe = AppHost.followNext(app);
        assertTrue(String.valueOf(aboutMe), aboutMe instanceof EditAboutMeActivity);
        assertEquals(app.getString(R.string.lab_edit_looking_for), aboutMe.getIntent().getStringExtra("title"));
        aboutMe.finish();
        // With the profile complete the tap loads the next round.
        AppHost.api("api/person/center/introduction/update", "{\"lookingFor\":\"Friends\",\"introduceMyself\":\"Hi\"}", token(me));
        AppHost.tap(nextRoundBt);
        // Waits for both a new top card and the next-round layout to be hidden.
        assertTrue(AppHost.waitFor(() -> panel.getObject() != null && !nextRound.isShown()));
        assertFalse(seen.contains(((UserDetailInfo) panel.getObject()).getBaseInfo().getUserId()));
    }

    @Test
    public void outOfLikesShowsTheUpgradePanel() {
        JsonObject me = AppHost.newUser("Capped" + id(), 2);
        // A like limit of zero leaves the user out of likes from the start. The finally block puts
        // the limit back to 50, so later tests start with that value.
        AppHost.server().setLikeLimit(0);
        try {
            Activity main = openMain(me);
            View premium = main.findViewById(R.id.fragment_card_content_match_premium_layout);
            assertTrue(AppHost.waitFor(premium::isShown));
            AppHost.tap(main.findViewById(R.id.fragment_card_content_premium_go_bt));
            // The premium button starts a deep link whose first path segment is GooglePlay and
            // whose eventName names the card upgrade.
            Intent upgrade = shadowOf(app).getNextStartedActivity();
            assertEquals("GooglePlay", upgrade.getData().getPathSegments().get(0));
            assertEquals("Card_upgrade_success", upgrade.getData().getQueryParameter("eventName"));
        } finally {
            AppHost.server().setLikeLimit(50);
        }
    }

    @Test
    public void aBoostIsUsedAndCountsDown() {
        JsonObject me = AppHost.newUser("Booster" + id(), 2);
        Activity main = openMain(me);
        // Fragment 0 of the activity is the card tab; the boost dialogs are added to its child
        // fragment manager.
        Fragment card = tabFragment(main, 0);
        View ring = main.findViewById(R.id.fragment_card_progress_bar);
        assertFalse(ring.isShown());
        AppHost.tap(main.findViewById(R.id.fragment_card_boos_lottie_view));
        DialogFragment finish = dialog(card, "boostFinishDialog");
        // A new user's finish dialog must show lab_boost_frequency filled with 1.
        assertTrue(texts(finish).contains(app.getString(R.string.lab_boost_frequency, 1)));
        AppHost.tap(finish.getDialog().findViewById(R.id.dialog_boost_finish_super_boost_view));
        // Using the boost must close the dialog and show the ring. The server then reports no
        // boosts left and a boost start date.
        assertTrue(AppHost.waitFor(() -> !finish.isAdded() && ring.isShown()));
        JsonObject boostInfo = AppHost.api("api/person/center/base_info", "{}", token(me)).getAsJsonObject("data").getAsJsonObject("boostInfo");
        assertEquals(0, boostInfo.get("remainingTimes").getAsInt());
        assertTrue(boostInfo.has("boostStartDate"));

        // With a boost running, the same button opens boostingDialog instead.
        AppHost.tap(main.findViewById(R.id.fragment_card_boos_lottie_view));
        DialogFragment boosting = dialog(card, "boostingDialog");
        int left = remainingSeconds(boosting);
        // A 30-minute boost that has just started: anything above 28 minutes allows for the time
        // spent since it began.
        assertTrue(String.valueOf(left), left > 28 * 60 && left <= 30 * 60);
        // Idling the main looper through 10 s of clock time must move the countdown down by 10,
        // within a delta of 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(left - 10, remainingSeconds(boosting), 1);
        // Closed, the dialog's countdown stops.
        TextView downTime = boosting.getDialog().findViewById(R.id.dialog_boosting_down_time_tv);
        AppHost.tap(boosting.getDialog().findViewById(R.id.dialog_boosting_close_view));
        // The text is read after the dialog is closed; it must stay the same through another 10 s
        // of idling.
        String shown = downTime.getText().toString();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(shown, downTime.getText().toString());
    }

    @Test
    public void aPlainCardAfterBoostedOnesShowsNoBadge() {
        JsonObject me = AppHost.newUser("Plainer" + id(), 2);
        JsonObject plain = AppHost.newUser("Plain" + id(), 1);
        // plain is the user expected on the first card after the round of five boosted ones.
        CallTest.passAllBut(token(me), uid(plain));
        boostedUsers("Badged", 5);
        Activity main = openMain(me);
        CardSlidePanel panel = panel(main);
        // A round of the five boosted cards, each with its badge; the next round reuses their card views.
        for (int i = 0; i < 5; i++) {
            assertTrue(AppHost.waitFor(() -> panel.getObject() != null));
            assertNotNull(badge(main, panel));
            swipe(panel, false);
        }
        AppHost.tap(main.findViewById(R.id.fragment_card_content_next_round_bt));
        assertTrue(AppHost.waitFor(() -> panel.getObject() != null));
        assertEquals(uid(plain), ((UserDetailInfo) panel.getObject()).getBaseInfo().getUserId());
        // The reused card view must lose the badge it had for a boosted user.
        assertNull(badge(main, panel));
    }

    @Test
    public void boostTimeLeftIsReadFromTheStartInLosAngelesTime() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is Tokyo, several hours ahead of Los Angeles, so a start time read in
        // the device zone would give a different time left. The finally block restores the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // A boost that ended ten minutes ago: no ring, and a tap offers the next boost.
            Activity main = startMainWithBoost(40, 1);
            assertFalse(main.findViewById(R.id.fragment_card_progress_bar).isShown());
            AppHost.tap(main.findViewById(R.id.fragment_card_boos_lottie_view));
            dialog(tabFragment(main, 0), "boostFinishDialog");
            // With none left the tap goes to the boost shop.
            main = startMainWithBoost(40, 0);
            AppHost.tap(main.findViewById(R.id.fragment_card_boos_lottie_view));
            assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
            assertEquals(BoostPayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // A boost started ten minutes ago has twenty left, and its end hides the ring.
            main = startMainWithBoost(10, 0);
            View ring = main.findViewById(R.id.fragment_card_progress_bar);
            assertTrue(ring.isShown());
            AppHost.tap(main.findViewById(R.id.fragment_card_boos_lottie_view));
            int left = remainingSeconds(dialog(tabFragment(main, 0), "boostingDialog"));
            assertTrue(String.valueOf(left), left > 18 * 60 && left <= 20 * 60);
            // Twenty-one minutes of clock time pass the boost's end, which must hide the ring.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
            assertFalse(ring.isShown());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A main screen whose stored user has a 30-minute boost started minutesAgo, as a sign-in stores it. */
    private Activity startMainWithBoost(int minutesAgo, int remaining) {
        JsonObject me = AppHost.newUser("Timer" + id(), 2);
        JsonObject boost = me.getAsJsonObject("boostInfo");
        boost.addProperty("remainingTimes", remaining);
        // Written into boostInfo before signIn, so MainActivity reads this start time when it
        // starts.
        boost.addProperty("boostStartDate", ZonedDateTime.now(ZoneId.of("America/Los_Angeles")).minusMinutes(minutesAgo)
                .format(DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss")));
        AppHost.server();
        AppHost.signIn(me);
        Activity main = AppHost.start(app, new Intent(app, MainActivity.class));
        // Idles the main looper so the card tab has applied the boost state before the caller
        // checks the ring.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private Activity openMain(JsonObject me) {
        AppHost.locationOn(app);
        Activity main = AppHost.openMain(app, me);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return main;
    }

    /** Others who each use their boost, so they come first among the cards. */
    private List<JsonObject> boostedUsers(String name, int count) {
        List<JsonObject> users = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The second argument alternates 1, 2, 1… through i % 2 + 1, and the id() suffix keeps
            // nicknames apart.
            JsonObject user = AppHost.newUser(name + i + "-" + id(), i % 2 + 1);
            AppHost.api("api/person/center/use/boost", "{}", token(user));
            users.add(user);
        }
        return users;
    }

    /** The badge at the end of the top card's name, or null. */
    private static Drawable badge(Activity main, CardSlidePanel panel) {
        String userId = ((UserDetailInfo) panel.getObject()).getBaseInfo().getUserId();
        // Index 2 of getCompoundDrawablesRelative is the end side: the order is start, top, end,
        // bottom.
        return CallTest.card(main.getWindow().getDecorView(), userId).getNameTv().getCompoundDrawablesRelative()[2];
    }

    private static CardSlidePanel panel(Activity main) {
        return main.findViewById(R.id.fragment_card_content_card_panel_view);
    }

    /** Drags the top card a third of the panel's width to the right or left, then lets the like service run. */
    private void swipe(CardSlidePanel panel, boolean right) {
        Object top = panel.getObject();
        // A press at the panel's centre is dragged a third of its width; on a panel 900 wide, dx
        // is ±300, reached in two moves of 150.
        float x = panel.getWidth() / 2f, y = panel.getHeight() / 2f, dx = (right ? 1 : -1) * panel.getWidth() / 3f;
        long down = SystemClock.uptimeMillis();
        // Down, two moves, then up, all with the same downTime, so the panel sees them as one
        // gesture.
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dx / 2}, {MotionEvent.ACTION_MOVE, dx}, {MotionEvent.ACTION_UP, dx}}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) step[0], x + step[1], y, 0);
            panel.dispatchTouchEvent(event);
            event.recycle();
        }
        // An identity check: the swipe is done once the panel's top object is a different one.
        assertTrue(AppHost.waitFor(() -> panel.getObject() != top));
        // Each swipe must have started exactly one service, and that service is run here.
        assertEquals(1, AppHost.runStartedServices(app));
    }

    private static Fragment tabFragment(Activity main, int index) {
        // Indexes the activity's fragments in the order they were added; index 0 is the card tab.
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(index);
    }

    private static DialogFragment dialog(Fragment host, String tag) {
        // First waits for the tag to be added, then for the dialog to exist and be showing, since
        // both happen after the tap.
        assertTrue(AppHost.waitFor(() -> host.getChildFragmentManager().findFragmentByTag(tag) != null));
        DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
        assertTrue(AppHost.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing()));
        return dialog;
    }

    private static List<String> texts(DialogFragment dialog) {
        return AppHost.visibleTexts(dialog.getDialog().getWindow().getDecorView());
    }

    /** The "mm:ss Remaining" the boosting dialog shows, in seconds. */
    private static int remainingSeconds(DialogFragment boosting) {
        String text = ((TextView) boosting.getDialog().findViewById(R.id.dialog_boosting_down_time_tv)).getText().toString();
        assertTrue(text, text.endsWith(" Remaining"));
        // Folds each colon-separated part into the total; "28:45 Remaining" gives 28 * 60 + 45 =
        // 1725.
        String[] parts = text.replace(" Remaining", "").split(":");
        int seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds;
    }

    private static List<String> likedMe(JsonObject user) {
        List<String> ids = new ArrayList<>();
        // Reads only the first page of up to 50 of the user's LikedMe entries.
        JsonObject page = AppHost.api("api/contacts/like_paging", "{\"pageIndex\":1,\"pageSize\":50,\"contactsTabType\":\"LikedMe\"}", token(user)).getAsJsonObject("data");
        for (JsonElement row : page.getAsJsonArray("dataList")) {
            ids.add(row.getAsJsonObject().getAsJsonObject("userInfo").get("userId").getAsString());
        }
        return ids;
    }

    private static String like(JsonObject user, boolean like) {
        // Builds, for example, {"userId":"abc","likeFlag":true}.
        return "{\"userId\":\"" + uid(user) + "\",\"likeFlag\":" + like + "}";
    }

    private static String uid(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static String nick(JsonObject user) {
        return user.get("nickName").getAsString();
    }

    private static String token(JsonObject user) {
        return user.get("token").getAsString();
    }

    private static String id() {
        // Takes nanoseconds modulo one million, written in base 36, so the suffix has at most four
        // characters; 999999 gives lflr.
        return Long.toString(System.nanoTime() % 1000000, 36);
    }
}
