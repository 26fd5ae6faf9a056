/*
 * Checks the contacts tab, main tab 2, with its two child lists, My likes and Liked me, against
 * likes made on the server before the screen opens. Users are made and liked through AppHost.api.
 * The tab is then opened, and the lists' visible cells are read: each row holds up to two cells,
 * and the names, New marks and badges come from those cells. Tests cover which users each list
 * holds, the new-like counts and how opening a card clears one, the empty views, and pages of
 * twenty with load-more and a refresh on returning to the tab.
 */
package com.torvolor.date.video.chat.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.contacts.entity.ContactUserInfo;
import com.elvirio.library.adapter.GeneralRecyclerAdapter;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 the contacts tab: "My likes" and "Liked me", their new marks, paging and the empty lists. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTabsListWhomILikedAndWhoLikedMe() {
        JsonObject me = AppHost.newUser("Contact" + id(), 2);
        JsonObject mine = AppHost.newUser("Liked" + id(), 1), both = AppHost.newUser("Mutual" + id(), 1);
        JsonObject fan = AppHost.newUser("Fan" + id(), 1);
        // Only the fan uses a boost, so only her cell should carry a badge.
        AppHost.api("api/person/center/use/boost", "{}", token(fan));
        like(me, mine);
        like(me, both);
        like(both, me);
        like(fan, me);
        Activity main = openContacts(me);
        Fragment myLikes = child(main, 0), likedMe = child(main, 1);
        assertTrue(AppHost.waitFor(() -> names(myLikes).size() == 2));
        assertEquals(Set.of(nick(both), nick(mine)), new HashSet<>(names(myLikes)));

        AppHost.tap(main.findViewById(R.id.contacts_fragment_liked_me_tv));
        assertTrue(AppHost.waitFor(() -> names(likedMe).size() == 2));
        // fan and both liked me, and both marks are new.
        assertEquals(Set.of(nick(fan), nick(both)), new HashSet<>(names(likedMe)));
        assertEquals(2, newMarks(likedMe));
        // The count of new likes shows on the "Liked me" tab and on the main tab.
        assertTrue(AppHost.visibleTexts(main).contains("2"));

        // Opening one of them shows their card and takes away its new mark.
        AppHost.tap(cell(likedMe, nick(fan)));
        // Tapping a cell starts a UserDetail deep link that carries the fan's id.
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals("UserDetail", card.getData().getPathSegments().get(0));
        assertEquals(fan.get("userId").getAsString(), card.getData().getQueryParameter("userId"));
        // One new mark is left, both in the cells and in the count text, and the server's
        // likeNewNum agrees.
        assertTrue(AppHost.waitFor(() -> newMarks(likedMe) == 1 && AppHost.visibleTexts(main).contains("1")));
        assertEquals(1, AppHost.api("api/contacts/statistic_newflag", "{}", token(me)).getAsJsonObject("data").get("likeNewNum").getAsInt());

        // A newer like takes the boosted fan's cell on the next load, without her badge.
        assertNotNull(badge(cell(likedMe, nick(fan))));
        JsonObject plain = AppHost.newUser("Plain" + id(), 1);
        like(plain, me);
        // Leaving the tab and coming back reloads the list with the newer like.
        AppHost.tap(tab(main, 0));
        AppHost.tap(tab(main, 2));
        assertTrue(AppHost.waitFor(() -> names(likedMe).size() == 3));
        // plain is listed first, so the newest like leads the list.
        assertEquals(nick(plain), names(likedMe).get(0));
        assertNull(badge(cell(likedMe, nick(plain))));
        assertNotNull(badge(cell(likedMe, nick(fan))));
    }

    /** The badge at the end of the cell's name, or null. */
    private static Drawable badge(View cell) {
        // Index 2 of getCompoundDrawablesRelative is the end side of the name.
        return ((TextView) cell.findViewById(R.id.contacts_child_item_name_tv)).getCompoundDrawablesRelative()[2];
    }

    @Test
    public void emptyListsShowTheirEmptyView() {
        Activity main = openContacts(AppHost.newUser("Lonely" + id(), 1));
        Fragment myLikes = child(main, 0), likedMe = child(main, 1);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(myLikes.getView()).contains(app.getString(R.string.lab_empty_my_likes_des))));
        AppHost.tap(main.findViewById(R.id.contacts_fragment_liked_me_tv));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(likedMe.getView()).contains(app.getString(R.string.lab_empty_liked_me_des))));
        assertTrue(names(likedMe).isEmpty());
    }

    @Test
    public void pagesOfTwentyLoadMoreAtTheEndAndARefreshStartsAgain() {
        JsonObject me = AppHost.newUser("Popular" + id(), 2);
        List<String> fans = new ArrayList<>();
        // Twenty-five fans, more than one page of twenty.
        for (int i = 0; i < 25; i++) {
            JsonObject fan = AppHost.newUser("Pager" + i + "-" + id(), 1);
            like(fan, me);
            fans.add(nick(fan));
        }
        Activity main = openContacts(me);
        AppHost.tap(main.findViewById(R.id.contacts_fragment_liked_me_tv));
        Fragment likedMe = child(main, 1);
        RecyclerView list = likedMe.getView().findViewById(R.id.general_refresh_x_recycler_view);
        GeneralRecyclerAdapter<?, ?> adapter = (GeneralRecyclerAdapter<?, ?>) list.getAdapter();
        // Twenty objects fill ten rows, at two cells to a row.
        assertTrue(AppHost.waitFor(() -> adapter.getObjCount() == 20));
        assertEquals(10, adapter.getItemCount());
        // Scrolling to the end loads the second page, with the first likes.
        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        assertTrue(AppHost.waitFor(() -> adapter.getObjCount() == 25));
        // Twenty-five objects need 13 rows: 12 full rows and one with a single cell.
        assertEquals(13, adapter.getItemCount());
        Set<String> listed = new HashSet<>();
        for (Object contact : adapter.getObjects()) {
            listed.add(((ContactUserInfo) contact).getUserInfo().getNickName());
        }
        assertEquals(new HashSet<>(fans), listed);
        // Coming back to the tab refreshes from the first page.
        AppHost.tap(tab(main, 0));
        AppHost.tap(tab(main, 2));
        // The refresh replaces the 25 objects with the first page of 20 again.
        assertTrue(AppHost.waitFor(() -> adapter.getObjCount() == 20));
    }

    private Activity openContacts(JsonObject me) {
        AppHost.locationOn(app);
        Activity main = AppHost.openMain(app, me);
        assertNotNull(main);
        AppHost.tap(tab(main, 2));
        return main;
    }

    /** The main screen's tab icon: each sits in a frame with its badge. */
    private static View tab(Activity main, int index) {
        ViewGroup bar = main.findViewById(R.id.main_activity_tabs_bar_layout);
        return ((ViewGroup) bar.getChildAt(index)).getChildAt(0);
    }

    /** The contacts tab's child list: 0 "My likes", 1 "Liked me". */
    private static Fragment child(Activity main, int index) {
        // Fragment 2 of the activity is the contacts tab, which holds the two lists.
        Fragment contacts = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(2);
        return contacts.getChildFragmentManager().getFragments().get(index);
    }

    /** The names in the list's cells, in order. */
    private static List<String> names(Fragment child) {
        List<String> names = new ArrayList<>();
        for (View cell : cells(child)) {
            names.add(((TextView) cell.findViewById(R.id.contacts_child_item_name_tv)).getText().toString());
        }
        return names;
    }

    private static int newMarks(Fragment child) {
        int count = 0;
        for (View cell : cells(child)) {
            // A cell counts when its visible texts include "New".
            count += AppHost.visibleTexts(cell).contains("New") ? 1 : 0;
        }
        return count;
    }

    private static View cell(Fragment child, String name) {
        for (View cell : cells(child)) {
            if (name.equals(((TextView) cell.findViewById(R.id.contacts_child_item_name_tv)).getText().toString())) {
                return cell;
            }
        }
        // Only cells currently laid out are searched, so a name scrolled out of view is reported
        // as not listed.
        throw new AssertionError(name + " not listed");
    }

    /** The shown cells, two to a row. */
    private static List<View> cells(Fragment child) {
        List<View> cells = new ArrayList<>();
        RecyclerView list = child.getView().findViewById(R.id.general_refresh_x_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.search_twin_item_left_view, R.id.search_twin_item_right_view}) {
                View cell = list.getChildAt(i).findViewById(id);
                // Skips a missing or hidden cell, such as the empty right half of an odd last row.
                if (cell != null && cell.getVisibility() == View.VISIBLE) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    private static void like(JsonObject from, JsonObject to) {
        AppHost.api("api/contacts/do_like", "{\"userId\":\"" + to.get("userId").getAsString() + "\",\"likeFlag\":true}", token(from));
    }

    private static String nick(JsonObject user) {
        return user.get("nickName").getAsString();
    }

    private static String token(JsonObject user) {
        return user.get("token").getAsString();
    }

    private static String id() {
        // Nanoseconds modulo one million in base 36: a short suffix that varies from call to call.
        return Long.toString(System.nanoTime() % 1000000, 36);
    }
}
