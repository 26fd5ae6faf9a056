/*
 * End-to-end tests that drive the settings, blocked-members, feedback and avatar screens against a
 * replacement server through AppHost. Each test first creates and signs in a fresh user, then taps
 * real views and checks both what the screens show and what the server stored. The feedback and
 * avatar tests send plain HTTP through the replacement server with proxy properties, and the
 * @After method clears them so later tests connect directly.
 */
package com.elvirio.main.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elvirio.library.activity.NetWebActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.sign.activity.SplashActivity;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21-J24: settings, blocked members, feedback and the forced avatar, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private JsonObject user;
    private String token;

    @Before
    public void signIn() {
        // Waits until App.gaId is set before creating the user, so sign-up never runs before that
        // value exists.
        AppHost.waitFor(() -> App.gaId != null);
        // System.nanoTime() % 100000000 keeps at most eight digits, for example "Set12345678", so
        // names differ between runs.
        user = AppHost.newUser("Set" + System.nanoTime() % 100000000, 1);
        token = user.get("token").getAsString();
        AppHost.signIn(user);
    }

    @After
    public void directAgain() {
        // Removes the proxy set by the feedback and avatar tests. Without this, later tests would
        // keep routing HTTP through the server replacement.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void logOutReturnsToSplash() {
        Activity settings = openFromMe(R.id.activity_me_detail_setting_view);
        settings.findViewById(R.id.activity_setting_sign_out_bt).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.want_to_log_out), shadowOf(dialog).getMessage().toString());
        // The positive button is the one that confirms logging out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity splash = AppHost.followNext(app);
        assertTrue(String.valueOf(splash), splash instanceof SplashActivity);
        assertTrue(AppHost.waitFor(settings::isFinishing));
        // After logging out the stored token must be null or empty.
        assertTrue(AppUserManager.Instance().getToken() == null || AppUserManager.Instance().getToken().isEmpty());
    }

    @Test
    public void deleteAccountRemovesTheUser() {
        Activity settings = openFromMe(R.id.activity_me_detail_setting_view);
        settings.findViewById(R.id.activity_setting_delete_account_tv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // On this dialog the negative button is the one that deletes the account.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity splash = AppHost.followNext(app);
        assertTrue(String.valueOf(splash), splash instanceof SplashActivity);
        // The old token now gets code 8502, the same code that sends the app to the splash screen.
        assertEquals(8502, AppHost.api("api/person/center/base_info", "{}", token).get("code").getAsInt());
        JsonObject login = new JsonObject();
        login.addProperty("identityType", 6);
        login.addProperty("identity", user.get("identity").getAsString());
        // Logging in again with the deleted identity and type 6 must answer 10201.
        assertEquals(10201, AppHost.api("api/auth/login", login.toString(), null).get("code").getAsInt());
    }

    @Test
    public void settingsShowTheBoostAreaAndOpenTheTermsAndPrivacyPages() {
        FragmentActivity settings = (FragmentActivity) openFromMe(R.id.activity_me_detail_setting_view);
        List<String> texts = AppHost.visibleTexts(settings);
        // The boost area shows "1" and "TIME" along with the version label while no boost is
        // running.
        assertTrue(texts.toString(), texts.containsAll(List.of("1", "TIME", "V1.2.4")));
        settings.findViewById(R.id.setting_finish_boost_item_bt).performClick();
        // The dialog is added asynchronously, so the test waits for its fragment tag.
        assertTrue(AppHost.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("boostFinishDialog") != null));

        TextView terms = settings.findViewById(R.id.activity_setting_terms_tv);
        terms.performClick();
        Activity page = AppHost.followNext(app);
        assertTrue(String.valueOf(page), page instanceof NetWebActivity);
        // The web page's header repeats the link text that was tapped.
        assertTrue(AppHost.visibleTexts(page).contains(terms.getText().toString()));
        assertEquals("http://image.app.example/terms.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.activity_net_web_view)).getLastLoadedUrl());
        settings.findViewById(R.id.activity_setting_privacy_tv).performClick();
        page = AppHost.followNext(app);
        assertEquals("http://image.app.example/privacy.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.activity_net_web_view)).getLastLoadedUrl());

        // With a boost running the area counts down the time left instead.
        AppHost.api("api/person/center/use/boost", "{}", token);
        // Signs in again with the fresh base info so the app's stored user carries the running
        // boost.
        AppHost.signIn(AppHost.api("api/person/center/base_info", "{}", token).getAsJsonObject("data"));
        Activity boosting = AppHost.start(app, new Intent(app, SettingActivity.class));
        String left = ((TextView) boosting.findViewById(R.id.setting_boosting_item_remaining_tv)).getText().toString();
        // Accepts "29:ss" or "30:00", with an optional "00:" in front, for example "29:58" or
        // "00:30:00", so a few seconds may pass before the screen reads its timer.
        assertTrue(left, left.matches("(00:)?(29:\\d\\d|30:00)"));
        assertTrue(AppHost.visibleTexts(boosting).containsAll(List.of("0", "TIME")));
    }

    @Test
    public void aBlockedUserIsListedAndUnblocked() {
        // The nick name is built from the first user's id so it is unique for each run.
        JsonObject other = AppHost.newUser("Blocked" + user.get("userId").getAsString(), 2);
        AppHost.api("api/setting/lock", "{\"userId\":\"" + other.get("userId").getAsString() + "\"}", token);
        Activity settings = openFromMe(R.id.activity_me_detail_setting_view);
        settings.findViewById(R.id.activity_setting_block_list_tv).performClick();
        Activity blocked = AppHost.followNext(app);
        String nick = other.get("nickName").getAsString();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(blocked).contains(nick)));

        // findViewById returns the first match, so this taps the unblock button of the first
        // listed row.
        blocked.findViewById(R.id.blocked_members_item_unblock_view).performClick();
        // This confirm dialog is the androidx AlertDialog, not the platform one used on the
        // settings screen.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> !AppHost.visibleTexts(blocked).contains(nick)));
        // The server's list must also be empty, so the unblock was stored and not only hidden on
        // screen.
        JsonObject page = AppHost.api("api/setting/lock/paging", "{\"pageIndex\":1,\"pageSize\":20}", token).getAsJsonObject("data");
        assertEquals(0, page.getAsJsonArray("dataList").size());
    }

    @Test
    public void feedbackWithTextAndPictureIsStoredAndEmptyFeedbackIsRefused() throws Exception {
        URL base = new URL(AppHost.server().baseUrl());
        System.setProperty("http.proxyHost", base.getHost());
        // Plain HTTP to any host now goes through the replacement server, so uploads land there
        // and appear in its log.
        System.setProperty("http.proxyPort", String.valueOf(base.getPort()));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity feedback = (FragmentActivity) openFromMe(R.id.activity_me_detail_feedback_view);
        // Snapshot of the log size, so since(requests) shows only the requests made after this
        // point.
        int requests = AppHost.server().log().size();
        quiet();
        feedback.findViewById(R.id.activity_feed_back_submit_view).performClick();
        assertEquals(app.getString(R.string.not_submit_content), ShadowToast.getTextOfLatestToast());
        // An empty submission is refused on the device: the toast appears and no feedback request
        // reaches the server.
        assertFalse(since(requests).contains("feed_back"));

        feedback.findViewById(R.id.activity_feed_back_add_photo_ib).performClick();
        // "shot.png" gets the non-JPEG bytes from pickPhoto, and the feedback must still be sent
        // with its upload url.
        pickPhoto(feedback, "shot.png");
        ((EditText) feedback.findViewById(R.id.activity_feed_back_content_et)).setText("The video froze twice.");
        quiet();
        feedback.findViewById(R.id.activity_feed_back_submit_view).performClick();
        assertTrue(AppHost.waitFor(feedback::isFinishing));
        assertEquals(app.getString(R.string.lab_success), ShadowToast.getTextOfLatestToast());
        // orElse("") makes a missing log line fail the next assertion with an empty message
        // instead of throwing.
        String stored = AppHost.server().log().stream().filter(l -> l.startsWith("feedback from " + user.get("userId").getAsString()))
                .findFirst().orElse("");
        assertTrue(stored, stored.contains("\"content\":\"The video froze twice.\""));
        assertTrue(stored, stored.contains("\"url\":\"" + AppHost.server().baseUrl() + "oss/torvolor/Android/"));
    }

    @Test
    public void forcedAvatarPassesTheFaceCheckWithAnImageAndStaysWithoutOne() throws Exception {
        URL base = new URL(AppHost.server().baseUrl());
        System.setProperty("http.proxyHost", base.getHost());
        System.setProperty("http.proxyPort", String.valueOf(base.getPort()));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen is handed a face-check token that has since expired.
        ARouter.getInstance().build("/app/UploadAvatarActivity").withString("accountToken", "expired").navigation();
        FragmentActivity upload = (FragmentActivity) AppHost.followNext(app);
        // The forced avatar screen must stay open when back is pressed.
        upload.onBackPressed();
        assertFalse(upload.isFinishing());
        int requests = AppHost.server().log().size();
        View error = upload.findViewById(R.id.activity_upload_avatar_error_iv);
        // With the expired token each pick, JPEG or PNG, ends with the error view shown and the
        // screen still open.
        for (String photo : new String[]{"face.jpg", "face.png"}) {
            AppHost.tap(upload.findViewById(R.id.activity_upload_avatar_submit_ib));
            pickPhoto(upload, photo);
            assertTrue(AppHost.waitFor(error::isShown));
            assertFalse(upload.isFinishing());
        }
        // None of the failed tries may upload the picture, save the avatar or set the face flag.
        assertFalse(since(requests), since(requests).matches("(?s).*(PUT object|single/upset|faceFlag).*"));

        AppHost.tap(upload.findViewById(R.id.activity_upload_avatar_submit_ib));
        pickPhoto(upload, "face.jpg");
        // The same face.jpg must pass on this later try, after which the screen closes.
        assertTrue(AppHost.waitFor(upload::isFinishing));
        JsonObject me = AppHost.api("api/person/center/base_info", "{}", token).getAsJsonObject("data");
        assertTrue(me.toString(), me.get("avatar").getAsString().startsWith(base + "oss/torvolor/Android/"));
        // The server must now hold an uploaded avatar and faceFlag 1.
        assertEquals(1, me.get("faceFlag").getAsInt());
    }

    /**
     * Opens the Me detail screen, taps the given row and returns the screen that tap started.
     */
    private Activity openFromMe(int row) {
        ARouter.getInstance().build("/app/MeDetailActivity").navigation();
        Activity me = AppHost.followNext(app);
        me.findViewById(row).performClick();
        return AppHost.followNext(app);
    }

    /** The server's log lines after the first n, as one text. */
    private static String since(int n) {
        List<String> log = AppHost.server().log();
        return String.join("\n", log.subList(n, log.size()));
    }

    /** Picks a photo file in the gallery the photo dialog opens: a JPEG image for a .jpg name, else a damaged PNG. */
    private void pickPhoto(FragmentActivity activity, String name) throws IOException {
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("resourceSelectDialog") != null);
        // The pick dialog is found by its fragment tag, so renaming the tag in the app breaks
        // every photo pick here.
        DialogFragment select = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("resourceSelectDialog");
        select.getView().findViewById(R.id.dialog_resource_select_album_view).performClick();
        // The gallery request has to be captured first so that receiveResult can answer it.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".jpg")) {
                // A blank 8 by 8 RGB image encoded as JPEG.
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
            } else {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0});
            }
        }
        // Answers the gallery request with the file's uri, as a real gallery pick would.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Lets the toasts' quiet time (two seconds of wall time, UIHelper) pass, so the next toast shows. */
    private static void quiet() throws InterruptedException {
        // 2100 ms gives a 100 ms margin over the two-second quiet time.
        Thread.sleep(2100);
    }
}
