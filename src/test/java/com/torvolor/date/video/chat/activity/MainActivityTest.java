/*
 * Tests the main screen against the AppHost server replacement, and counts the POST lines in the
 * server log to prove that a tab sent a request when it was shown. The first test opens the main
 * screen for a new user, then taps through a fixed order of tabs, checking the pager page, which
 * tab is selected and whether a new request was logged. The second test starts the main screen
 * with a coins extra, closes the coins popup, confirms a boost from the messages tab and expects
 * to land back on the cards tab. The tab() and requests() helpers read the tab bar and the server
 * log.
 */
package com.torvolor.date.video.chat.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J7 the main screen: its four tabs, each loading when shown, the coins popup, and tab switches the app asks for. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both tests start their activities from this Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fourTabsEachLoadWhenShown() {
        AppHost.locationOn(app);
        // The count is taken before the screen opens, so the wait below passes only on a
        // recommend_card request sent after this point.
        int cards = requests("recommend_card");
        Activity main = AppHost.openMain(app, AppHost.newUser("Tabber" + id(), 2));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        ViewGroup bar = main.findViewById(R.id.main_activity_tabs_bar_layout);
        ViewPager pager = main.findViewById(R.id.main_activity_tabs_view_pager);
        assertEquals(4, bar.getChildCount());
        assertTrue(tab(main, 0).isSelected());
        assertTrue(AppHost.waitFor(() -> requests("recommend_card") > cards));
        // Each tab shows its page; messages and contacts ask the server again each time they show.
        String[] loads = {null, "list_new_match", "like_paging", null};
        // Tabs 1 and 2 are visited twice, so their second showing must also send a request. For
        // example, on the second tap of tab 1, before already holds the count after the first
        // visit, so only a further list_new_match request passes. The walk ends on tab 0.
        for (int index : new int[]{1, 2, 3, 1, 2, 0}) {
            int before = loads[index] == null ? 0 : requests(loads[index]);
            AppHost.tap(tab(main, index));
            assertEquals(index, pager.getCurrentItem());
            // Exactly one tab may be selected: the one just tapped.
            for (int i = 0; i < 4; i++) {
                assertEquals(i == index, tab(main, i).isSelected());
            }
            if (loads[index] != null) {
                assertTrue(loads[index], AppHost.waitFor(() -> requests(loads[index]) > before));
            }
        }
    }

    @Test
    public void newCoinsPopUpAndABoostFromTheMessagesTabGoesBackToTheCards() {
        JsonObject me = AppHost.newUser("Coiner" + id(), 1);
        AppHost.locationOn(app);
        AppHost.signIn(me);
        // The register wizard opens the main screen with the coins the new user got.
        Activity main = AppHost.start(app, new Intent(app, MainActivity.class).putExtra("coins", 200));
        Activity coins = AppHost.followNext(app);
        assertTrue(String.valueOf(coins), coins instanceof GetCoinsActivity);
        assertTrue(AppHost.visibleTexts(coins).contains("+200"));
        AppHost.tap(coins.findViewById(R.id.activity_get_coins_cancel_view));
        assertTrue(coins.isFinishing());

        AppHost.tap(tab(main, 1));
        RecyclerView strip = main.findViewById(R.id.fragment_message_new_matches_rv);
        // The wait passes only when the new-match strip holds exactly one entry.
        assertTrue(AppHost.waitFor(() -> strip.getChildCount() == 1));
        AppHost.tap(strip.getChildAt(0));
        DialogFragment boost = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("boostFinishDialog");
        AppHost.tap(boost.getDialog().findViewById(R.id.dialog_boost_finish_super_boost_view));
        View ring = main.findViewById(R.id.fragment_card_progress_bar);
        // One wait covers three results of the super boost: the dialog is removed, the cards tab
        // is selected and the card progress ring is shown.
        assertTrue(AppHost.waitFor(() -> !boost.isAdded() && tab(main, 0).isSelected() && ring.isShown()));
        assertFalse(main.isFinishing());
    }

    /**
     * Counts the log lines that start with "POST api/" and contain "/" + path + " ". For example,
     * "POST api/setting/report -> 200" counts for "report". The leading slash and the trailing
     * space keep a path from matching a longer path that contains it.
     */
    private static int requests(String path) {
        int count = 0;
        for (String line : AppHost.server().log()) {
            count += line.startsWith("POST api/") && line.contains("/" + path + " ") ? 1 : 0;
        }
        return count;
    }

    /** The tab icon: each sits in a frame with its badge. */
    private static View tab(Activity main, int index) {
        ViewGroup bar = main.findViewById(R.id.main_activity_tabs_bar_layout);
        // Child 0 of the frame at the tab's index is the icon whose selected state the tests
        // check.
        return ((ViewGroup) bar.getChildAt(index)).getChildAt(0);
    }

    private static String id() {
        // Takes nanoTime modulo 1,000,000 in base 36, which is at most four characters. For
        // example, 123456 becomes "2n9c". It only varies user names between runs.
        return Long.toString(System.nanoTime() % 1000000, 36);
    }
}
