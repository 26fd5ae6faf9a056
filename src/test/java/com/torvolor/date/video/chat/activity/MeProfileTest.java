/*
 * Tests the user's own profile screen, the edit screen with its editors, and the preferences
 * screen against the AppHost server replacement. Before each test, a fresh user is created and
 * signed in. Editors are reached with followNext, and back() hands each editor's result to the
 * edit screen by hand. Saves are checked by counting log lines ending in "-> 200" against a
 * baseline, by calling the API directly, and by reopening the screens and reading their visible
 * texts. The photo upload test routes plain HTTP through the server with proxy properties, and
 * directAgain clears them after every test.
 */
package com.torvolor.date.video.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.donkingliang.labels.LabelsView;
import com.elvirio.library.application.App;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.adapter.EditAlbumsAdapter;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18-J20: the own profile, its editors and the preferences, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew before every test; the tests read its token, userId and nickName.
     */
    private JsonObject user;

    @Before
    public void signIn() {
        // Waits without asserting until App.gaId is set, then goes on whether or not the wait
        // succeeded.
        AppHost.waitFor(() -> App.gaId != null);
        // The suffix is nanoTime modulo 100,000,000, up to eight decimal digits, so each test gets
        // its own user name.
        user = AppHost.newUser("Me" + System.nanoTime() % 100000000, 2);
        AppHost.signIn(user);
    }

    @After
    public void directAgain() {
        // Runs after every test, so the proxy set in twoAlbumPhotosAreUploadedAndListed does not
        // carry into later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void profileFromTheCardsTabShowsTheStoredUser() {
        String token = user.get("token").getAsString();
        // The address is stored through the API before the app starts, so the detail screen has
        // "Austin" to show once it loads.
        AppHost.api("api/person/center/set/base_info",
                "{\"countryName\":\"United States\",\"stateName\":\"Texas\",\"cityName\":\"Austin\"}", token);
        AppHost.start(app, new Intent(Intent.ACTION_MAIN).setClass(app, LauncherActivity.class));
        Activity main = AppHost.followNext(app);
        main.findViewById(R.id.header_layout_left_operate_view).performClick();
        Activity me = AppHost.followNext(app);
        assertTrue(String.valueOf(me), me instanceof MeDetailActivity);
        TextView address = me.findViewById(R.id.activity_me_detail_address_tv);
        assertTrue(AppHost.waitFor(() -> address.getText().toString().contains("Austin")));
        List<String> texts = AppHost.visibleTexts(me);
        // The expected text is the nickname, a comma and the whole years since 03-15-1990 counted
        // from today, so the assertion does not depend on when the test runs.
        assertTrue(texts.toString(), texts.contains(user.get("nickName").getAsString() + ", " + age("03-15-1990")));
        assertTrue(texts.toString(), texts.contains("200 coins"));
    }

    @Test
    public void editsAreSavedAndShownAfterReopening() {
        // Baseline of successful saves, so the wait further down counts only this test's saves.
        long saves = saved("set/base_info -> 200") + saved("set/person_detail -> 200");
        Activity edit = openEditUser();
        ViewGroup details = edit.findViewById(R.id.register_edit_user_detail_layout);

        // Children of the details layout as used here: 0 opens the nickname editor, 1 the date
        // picker and 3 the height list.
        details.getChildAt(0).performClick();
        Activity nick = AppHost.followNext(app);
        ((EditText) nick.findViewById(R.id.activity_edit_data_content_et)).setText("Edited " + user.get("userId").getAsString());
        nick.findViewById(R.id.activity_edit_data_confirm_bt).performClick();
        // Robolectric does not return an activity's result to its caller, so each editor's result
        // is passed on by back() before the next edit.
        back(edit, nick);

        details.getChildAt(1).performClick();
        DialogFragment picker = dialog(edit, "datePickerDialog");
        ((DatePicker) picker.getView().findViewById(R.id.view_date_choose_picker)).updateDate(1992, 5, 20);
        picker.getView().findViewById(R.id.dialog_date_picker_confirm_bt).performClick();

        details.getChildAt(3).performClick();
        DialogFragment height = dialog(edit, "dataSelectDialog");
        ViewGroup choices = (ViewGroup) ((ViewGroup) height.getView().findViewById(R.id.dialog_data_select_content_view)).getChildAt(0);
        // Choice 8 in the height list is expected to show as "170 cm" after reopening.
        choices.getChildAt(8).performClick();
        height.getView().findViewById(R.id.dialog_data_select_confirm_bt).performClick();

        edit.findViewById(R.id.activity_edit_user_about_me_tv).performClick();
        Activity about = AppHost.followNext(app);
        ((EditText) about.findViewById(R.id.activity_edit_about_content_et)).setText("I like long walks by the sea.");
        about.findViewById(R.id.activity_edit_about_continue_view).performClick();
        back(edit, about);

        edit.findViewById(R.id.activity_edit_user_interests_label_view).performClick();
        Activity interests = AppHost.followNext(app);
        LabelsView labels = interests.findViewById(R.id.activity_edit_user_interests_label_view);
        labels.getChildAt(1).performClick();
        labels.getChildAt(3).performClick();
        interests.findViewById(R.id.activity_edit_interests_continue_view).performClick();
        back(edit, interests);
        // Waits until at least four more successful saves of either kind than the baseline are
        // logged.
        assertTrue(AppHost.waitFor(() -> saved("set/base_info -> 200") + saved("set/person_detail -> 200") >= saves + 4));

        Activity reopened = openEditUser();
        List<String> texts = AppHost.visibleTexts(reopened);
        String newNick = "Edited " + user.get("userId").getAsString();
        // Labels 1 and 3 that were tapped must show as "Music" and "Sports", while "Travel" must
        // not be shown.
        assertTrue(texts.toString(), texts.containsAll(List.of(newNick, "06-20-1992", "170 cm", "I like long walks by the sea.", "Music", "Sports")));
        assertFalse(texts.toString(), texts.contains("Travel"));
        reopened.findViewById(R.id.activity_edit_user_interests_label_view).performClick();
        LabelsView again = AppHost.followNext(app).findViewById(R.id.activity_edit_user_interests_label_view);
        // Exactly two interests are selected when the interests editor opens again.
        assertEquals(2, again.getSelectLabelDatas().size());
    }

    @Test
    public void twoAlbumPhotosAreUploadedAndListed() throws IOException, InterruptedException {
        URL base = new URL(AppHost.server().baseUrl());
        // Points the JVM's HTTP proxy at the server, so plain HTTP requests to any host, such as
        // the photo upload, reach it.
        System.setProperty("http.proxyHost", base.getHost());
        System.setProperty("http.proxyPort", String.valueOf(base.getPort()));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity edit = (FragmentActivity) openEditUser();
        GridView albums = edit.findViewById(R.id.activity_edit_user_albums_gv);
        long saves = saved("batch/up_set -> 200");
        for (int i = 1; i <= 2; i++) {
            // The grid drops a tap within a second (wall time) of the last one.
            Thread.sleep(1100);
            // The last grid cell is the add cell. For example, with one photo the count is 2 and
            // the add cell is at index 1.
            int add = albums.getAdapter().getCount() - 1;
            albums.performItemClick(null, add, add);
            pickPhoto(edit, "photo" + i + ".png");
            // After upload i the count must be at least baseline + i, so each round waits for its
            // own upload.
            long uploads = saves + i;
            // Also waits until no dialog fragment is left, so the next round finds the new photo
            // dialog and not the old one.
            assertTrue(AppHost.waitFor(() -> saved("batch/up_set -> 200") >= uploads
                    && !edit.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment)));
        }
        // The edit screen is finished so that openEditUser builds a fresh one that reads the album
        // again.
        edit.finish();
        GridView listed = openEditUser().findViewById(R.id.activity_edit_user_albums_gv);
        List<String> urls = ((EditAlbumsAdapter) listed.getAdapter()).getObjects();
        assertEquals(urls.toString(), 3, urls.size());
        // Items 1 and 2 are the two uploads, stored under the server's object store path.
        assertTrue(urls.get(1).startsWith(AppHost.server().baseUrl() + "oss/torvolor/Android/"));
        assertTrue(urls.get(2).startsWith(AppHost.server().baseUrl() + "oss/torvolor/Android/"));
    }

    @Test
    public void preferencesAreSavedAndShownAfterReopening() {
        Activity prefs = openPreferences();
        prefs.findViewById(R.id.activity_preferences_show_me_women_rb).performClick();
        prefs.findViewById(R.id.activity_preferences_age_range_view).performClick();
        DialogFragment range = dialog(prefs, "sectionSelectDialog");
        ((NumberPicker) range.getView().findViewById(R.id.dialog_section_select_min_np)).setValue(2);
        ((NumberPicker) range.getView().findViewById(R.id.dialog_section_select_max_np)).setValue(12);
        range.getView().findViewById(R.id.dialog_section_select_confirm_bt).performClick();
        TextView ageRange = prefs.findViewById(R.id.activity_preferences_age_range_tv);
        // Picker values 2 and 12 must show as "20 - 30".
        assertEquals("20 - 30", ageRange.getText().toString());
        prefs.findViewById(R.id.header_layout_right_operate_view).performClick();
        assertTrue(AppHost.waitFor(prefs::isFinishing));
        JsonObject stored = AppHost.api("api/person/center/base_info", "{}", user.get("token").getAsString())
                .getAsJsonObject("data").getAsJsonObject("preference");
        // The stored preference is compared as an exact JSON string, so field order and any extra
        // field make this fail. Gender "1" is the value stored for women here.
        assertEquals("{\"gender\":\"1\",\"ageRange\":\"20,30\"}", stored.toString());

        Activity reopened = openPreferences();
        assertTrue(((RadioButton) reopened.findViewById(R.id.activity_preferences_show_me_women_rb)).isChecked());
        assertEquals("20 - 30", ((TextView) reopened.findViewById(R.id.activity_preferences_age_range_tv)).getText().toString());
    }

    @Test
    public void editorsRefuseWhatTheirRulesForbid() throws InterruptedException {
        Activity edit = openEditUser();
        ((ViewGroup) edit.findViewById(R.id.register_edit_user_detail_layout)).getChildAt(0).performClick();
        Activity nick = AppHost.followNext(app);
        EditText name = nick.findViewById(R.id.activity_edit_data_content_et);
        // A five-letter name must leave confirm disabled.
        name.setText("Short");
        assertFalse(nick.findViewById(R.id.activity_edit_data_confirm_bt).isEnabled());
        // A second user takes a name built from this user's id. Entering that name must be refused
        // with a toast while the editor stays open.
        name.setText(AppHost.newUser("Taken" + user.get("userId").getAsString(), 1).get("nickName").getAsString());
        // Waits out the toast quiet time before each toast the test reads, or the toast would not
        // be shown.
        quiet();
        nick.findViewById(R.id.activity_edit_data_confirm_bt).performClick();
        assertTrue(AppHost.waitFor(() -> "This name has been used.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(nick.isFinishing());

        quiet();
        edit.findViewById(R.id.activity_edit_user_about_me_tv).performClick();
        Activity about = AppHost.followNext(app);
        ((EditText) about.findViewById(R.id.activity_edit_about_content_et)).setText("Nineteen characters");
        about.findViewById(R.id.activity_edit_about_continue_view).performClick();
        assertEquals(app.getString(R.string.lab_20_characters), ShadowToast.getTextOfLatestToast());
        assertFalse(about.isFinishing());

        // Only requests logged after this point are searched for "preference".
        int requests = AppHost.server().log().size();
        Activity prefs = openPreferences();
        prefs.findViewById(R.id.activity_preferences_show_me_men_rb).performClick();
        prefs.findViewById(R.id.header_layout_right_operate_view).performClick();
        // Runs the posted main-thread work first, so the assertion that the screen did not finish
        // is not made too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isFinishing());
        assertFalse(AppHost.server().log().subList(requests, AppHost.server().log().size()).toString().contains("preference"));
    }

    /** Lets the toasts' quiet time (two seconds of wall time, UIHelper) pass, so the next toast shows. */
    private static void quiet() throws InterruptedException {
        // 2100 ms leaves a 100 ms margin over the two-second quiet time.
        Thread.sleep(2100);
    }

    private Activity openEditUser() {
        ARouter.getInstance().build("/app/MeDetailActivity").navigation();
        Activity me = AppHost.followNext(app);
        // Waits, without asserting, for a positive coin count as a sign the profile has loaded
        // before the edit button is tapped.
        AppHost.waitFor(() -> ((MeDetailActivity) me).getCoins() > 0);
        me.findViewById(R.id.activity_me_detail_edit_avatar_ib).performClick();
        return AppHost.followNext(app);
    }

    private Activity openPreferences() {
        ARouter.getInstance().build("/app/MeDetailActivity").navigation();
        Activity me = AppHost.followNext(app);
        me.findViewById(R.id.activity_me_detail_preferences_view).performClick();
        return AppHost.followNext(app);
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        // If the wait times out, the lookup below returns null and the cast lets it through.
        AppHost.waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the child screen to close and hands its result to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        assertTrue(AppHost.waitFor(child::isFinishing));
        ShadowActivity shadow = shadowOf(child);
        // Robolectric matches the child's intent to the request the parent started for a result,
        // so the parent's onActivityResult receives the child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Picks a photo file in the gallery the photo dialog opens. */
    private void pickPhoto(FragmentActivity activity, String name) throws IOException {
        DialogFragment select = dialog(activity, "resourceSelectDialog");
        select.getView().findViewById(R.id.dialog_resource_select_album_view).performClick();
        // Tapping the album button starts an ACTION_PICK for a result, and the test answers it
        // with a file in the cache directory.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** How many of the server's log lines so far contain the text. */
    private static long saved(String text) {
        // Counts over the whole log of the run, so callers compare the result with a baseline
        // taken earlier.
        return AppHost.server().log().stream().filter(l -> l.contains(text)).count();
    }

    private static int age(String birthday) {
        java.time.LocalDate born = java.time.LocalDate.parse(birthday, java.time.format.DateTimeFormatter.ofPattern("MM-dd-yyyy"));
        // Counts whole years only. For example, on any day before 15 March, the age is one less
        // than the difference in years.
        return java.time.Period.between(born, java.time.LocalDate.now()).getYears();
    }
}
