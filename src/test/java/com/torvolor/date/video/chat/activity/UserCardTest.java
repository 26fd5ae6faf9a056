/*
 * Tests another user's card screen and the two photo viewers against the AppHost server
 * replacement. The first test PUTs three photos into the server's object store with upload() and
 * sets them as the other user's album. It then checks that a card for a missing user shows a
 * failed view and ignores other taps, opens the real card and its second photo, and sends a
 * report. The second test makes the other user the only card left, opens her card from the deck
 * and blocks her. It passes the card's result back to the main screen and checks through the API
 * that she left the recommendations and entered the block list. The third test starts the local
 * photo viewer directly and deletes the shown photo.
 */
package com.torvolor.date.video.chat.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elvirio.card.view.CardSlidePanel;
import com.elvirio.library.activity.NativeResourceCheckActivity;
import com.elvirio.library.activity.NetWorkResourceCheckActivity;
import com.elvirio.library.fragment.ImageCheckFragment;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.ConstrainImageView;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.entity.UserDetailInfo;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 someone's card: photos, report and block. */
@RunWith(RobolectricTestRunner.class)
public class UserCardTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Test
    public void cardShowsPhotosAndAReportReachesTheServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("CardMe" + System.nanoTime() % 100000, 2);
        JsonObject her = AppHost.newUser("CardHer" + System.nanoTime() % 100000, 1);
        String herId = her.get("userId").getAsString();
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each key contains her id, so uploads from different runs use different keys.
            photos.add(upload("card-" + herId + "-" + i + ".png"));
        }
        // The first photo is sent as the main photo and the other two as the list, giving three
        // photos on the card.
        AppHost.api("api/album/batch/up_set", "{\"mainUrl\":\"" + photos.get(0) + "\",\"urlList\":[\"" + photos.get(1)
                + "\",\"" + photos.get(2) + "\"]}", her.get("token").getAsString());
        // ChatTest.startMain signs this user in and opens the main screen, and UIHelper starts the
        // card from there.
        ChatTest.startMain(app, me);
        // A card that fails to load shows the failed view, whose tap loads again; nothing else acts.
        UIHelper.startUserDetailActivity("no-such-user", null, null);
        Activity missing = AppHost.followNext(app);
        View failed = missing.findViewById(com.elvirio.library.R.id.data_interaction_item_loading_failed_view);
        assertTrue(AppHost.waitFor(() -> failed.getVisibility() == View.VISIBLE));
        // The say-hi and menu taps are made on the failed card and must start no activity and add
        // no fragment.
        missing.findViewById(R.id.activity_user_visiting_sayhi_view).performClick();
        missing.findViewById(R.id.header_layout_right_operate_view).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(((FragmentActivity) missing).getSupportFragmentManager().getFragments().isEmpty());
        failed.performClick();
        // Collections.frequency matches whole log lines, so exactly two 404 lines are needed: the
        // first load and the reload from tapping the failed view.
        assertTrue(AppHost.waitFor(() -> Collections.frequency(AppHost.server().log(), "POST api/user/search/single/user_card -> 404 User not found.") == 2));

        UIHelper.startUserDetailActivity(herId, null, null);
        Activity card = AppHost.followNext(app);
        assertTrue(String.valueOf(card), card instanceof UserVisitingCardActivity);
        ViewGroup content = card.findViewById(R.id.activity_user_visiting_card_content_layout);
        assertTrue(AppHost.waitFor(() -> content.getChildCount() > 0));
        assertTrue(AppHost.visibleTexts(card).contains(her.get("nickName").getAsString() + ", " + ChatTest.age()));
        List<View> photoViews = new ArrayList<>();
        // Only ConstrainImageView children count as photos, and other content in the layout is
        // skipped.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ConstrainImageView) {
                photoViews.add(content.getChildAt(i));
            }
        }
        assertEquals(3, photoViews.size());
        // Opens the second photo, so the viewer counts from 1 and shows "2/3".
        photoViews.get(1).performClick();
        Activity viewer = AppHost.followNext(app);
        assertTrue(String.valueOf(viewer), viewer instanceof NetWorkResourceCheckActivity);
        assertTrue(AppHost.visibleTexts(viewer).contains("2/3"));
        // The fragment at index 1 in the viewer's manager is taken as the page whose loading state
        // is checked.
        ImageCheckFragment page = (ImageCheckFragment) ((FragmentActivity) viewer).getSupportFragmentManager().getFragments().get(1);
        ProgressBar progress = page.getView().findViewById(com.elvirio.library.R.id.fragment_image_check_pr);
        // Both the progress bar and the loading image must be gone once the photo from the object
        // store has loaded.
        assertTrue(AppHost.waitFor(() -> progress.getVisibility() == View.GONE));
        assertEquals(View.GONE, page.getView().findViewById(com.elvirio.library.R.id.fragment_image_check_loading_iv).getVisibility());

        card.findViewById(R.id.header_layout_right_operate_view).performClick();
        dialog(card, "operateSelectDialog").findViewById(com.elvirio.library.R.id.dialog_operate_select_report_view).performClick();
        View reason = dialog(card, "userReportDialog").findViewById(com.elvirio.library.R.id.dialog_user_report_2_bt);
        reason.performClick();
        assertTrue(AppHost.waitFor(() -> card.isFinishing()));
        assertTrue(AppHost.server().log().contains("POST api/setting/report -> 200"));
        assertEquals(30012, shadowOf(card).getResultCode());
    }

    @Test
    public void blockFromTheDeckTakesTheUserOutOfTheCards() {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("BlockMe" + System.nanoTime() % 100000, 2);
        JsonObject her = AppHost.newUser("BlockHer" + System.nanoTime() % 100000, 1);
        String herId = her.get("userId").getAsString(), token = me.get("token").getAsString();
        // Only the top card can be tapped: I have passed everyone else before.
        CallTest.passAllBut(token, herId);
        Activity main = ChatTest.startMain(app, me);
        assertTrue(AppHost.waitFor(() -> CallTest.card(main.getWindow().getDecorView(), herId) != null));
        CardSlidePanel deck = main.findViewById(com.elvirio.card.R.id.fragment_card_content_card_panel_view);
        // The top card of the deck must be her before the card is tapped.
        assertEquals(herId, ((UserDetailInfo) deck.getObject()).getBaseInfo().getUserId());
        CallTest.card(main.getWindow().getDecorView(), herId).getItemView().performClick();
        // The intent recorded by the tap is started by hand and kept, so that receiveResult on the
        // main screen can match it further down.
        Intent request = shadowOf(app).getNextStartedActivity();
        Activity card = AppHost.start(app, new Intent(request));
        assertTrue(String.valueOf(card), card instanceof UserVisitingCardActivity);
        assertTrue(AppHost.waitFor(() -> ((ViewGroup) card.findViewById(R.id.activity_user_visiting_card_content_layout)).getChildCount() > 0));

        card.findViewById(R.id.header_layout_right_operate_view).performClick();
        dialog(card, "operateSelectDialog").findViewById(com.elvirio.library.R.id.dialog_operate_select_block_view).performClick();
        dialog(card, "userBlockDialog").findViewById(com.elvirio.library.R.id.dialog_user_block_confirm_bt).performClick();
        assertTrue(AppHost.waitFor(() -> card.isFinishing()));
        assertTrue(AppHost.server().log().contains("POST api/setting/lock -> 200"));
        // The card's result code is passed back to the main screen with no data, which should
        // remove her card from the deck.
        shadowOf(main).receiveResult(request, shadowOf(card).getResultCode(), null);
        assertTrue(AppHost.waitFor(() -> CallTest.card(main.getWindow().getDecorView(), herId) == null));
        // The id is matched with its quotes, so it cannot match inside a longer id.
        assertFalse(AppHost.api("api/user/search/recommend_card", "{}", token).get("data").toString().contains("\"" + herId + "\""));
        assertTrue(AppHost.api("api/setting/lock/paging", "{}", token).get("data").toString().contains("\"" + herId + "\""));
    }

    @Test
    public void ownPhotoViewerDeletesTheShownPhoto() {
        Application app = RuntimeEnvironment.getApplication();
        // Position 1 is b.png, so the viewer shows "2/3" and the delete removes b.png.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png"));
        // As EditUserActivity opens it for the album's third cell.
        Intent intent = new Intent(app, NativeResourceCheckActivity.class).putStringArrayListExtra("resourceUris", photos).putExtra("position", 1);
        Activity viewer = AppHost.start(app, intent);
        assertTrue(AppHost.visibleTexts(viewer).contains("2/3"));
        viewer.findViewById(com.elvirio.library.R.id.activity_image_check_delete_ib).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(viewer::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The result list, read under "resourceUrls", keeps the other two paths in their order.
        assertEquals(Arrays.asList("/sdcard/a.png", "/sdcard/c.png"), shadowOf(viewer).getResultIntent().getStringArrayListExtra("resourceUrls"));
    }

    /** The view of the dialog fragment shown under the tag. */
    private static View dialog(Activity activity, String tag) {
        AppHost.waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // The assertion fails with the tag as its message when the fragment is missing or is not a
        // DialogFragment.
        assertTrue(tag, fragment instanceof DialogFragment);
        return fragment.getView();
    }

    /** Puts a photo in the server's object store, as the OSS upload does; returns its URL. */
    private static String upload(String key) throws IOException {
        // The object is stored at the server's base URL plus "oss/" plus the key, and this URL is
        // returned for the album API.
        String url = AppHost.server().baseUrl() + "oss/" + key;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "image/png");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(PNG);
        }
        // The PUT must return 200, or the test stops before the URL is used.
        assertEquals(200, connection.getResponseCode());
        return url;
    }
}
