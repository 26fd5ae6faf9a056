/*
 * Runs the splash screen's sign-in routes in Robolectric against the AppServer that AppHost
 * provides, and checks the rules of the e-mail and code fields. Tests start the launcher through
 * launch and take each newly started activity with AppHost.followNext. Verification codes are read
 * from the server log by codeFor, and several users are created directly through AppHost.api.
 * State shared between the app and the tests lives in preferences, AppUserManager and App.gaId.
 * Real-time pauses are needed before repeated clicks and asserted toasts because the app drops
 * them inside its time windows, while countdowns are advanced on the main looper clock.
 */
package com.elvirio.sign.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.Tools;
import com.elvirio.sign.R;
import com.elvirio.sign.entity.DistBasicInfo;
import com.elvirio.sign.fragment.RegisterAvatarSelectFragment;
import com.elvirio.sign.fragment.RegisterAvatarUploadFragment;
import com.elvirio.sign.fragment.RegisterBirthDayFragment;
import com.elvirio.sign.fragment.RegisterGenderFragment;
import com.elvirio.sign.fragment.RegisterLocationFragment;
import com.elvirio.sign.fragment.RegisterNickFragment;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.activity.LauncherActivity;
import com.torvolor.date.video.chat.activity.MainActivity;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.Calendar;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in jobs J2-J6 from the splash screen, against the server replacement, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** J2: a long click on the splash opens the server address screen, whose address the app then uses. */
    @Test
    public void serverAddressIsSetByALongClickOnTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        AppServer server = AppHost.server();
        // Clears the stored server address before the splash starts.
        Tools.updateDataSp("domainName", "");
        Activity splash = launch(app);
        splash.findViewById(android.R.id.content).performLongClick();
        Activity link = AppHost.followNext(app);
        assertTrue(String.valueOf(link), link instanceof UpdateLinkActivity);
        ((EditText) link.findViewById(R.id.activity_update_link_url_et)).setText(server.baseUrl().replace("/torvolor/", ""));
        link.findViewById(R.id.activity_update_link_save_bt).performClick();
        assertTrue(link.isFinishing());
        assertEquals(server.baseUrl(), Tools.getCompleteUrl(""));
    }

    /** J3: an unknown device goes to the register wizard; once registered, the same button signs it in. */
    @Test
    public void aVisitorRegistersFirstAndThenSignsIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.server();
        Activity splash = launch(app);
        splash.findViewById(R.id.activity_splash_visitor_login_bt).performClick();
        Activity register = AppHost.followNext(app);
        assertTrue(String.valueOf(register), register instanceof RegisterActivity);
        DistBasicInfo info = register.getIntent().getParcelableExtra("basicInfo");
        // The wizard is handed the advertising id as openId with identity type 6, the same
        // identity the API call below registers.
        assertEquals(App.gaId, info.getOpenId());
        assertEquals(6, info.getIdentityType());

        JsonObject body = new JsonObject();
        body.addProperty("identityType", 6);
        body.addProperty("openId", App.gaId);
        // The nanoTime suffix (at most five digits) keeps the nick unused across tests that share
        // the server.
        body.addProperty("nickName", "Visitor" + System.nanoTime() % 100000);
        body.addProperty("gender", 2);
        body.addProperty("birthday", "03-15-1990");
        assertEquals(200, AppHost.api("api/auth/register", body.toString(), null).get("code").getAsInt());
        // Without this pause, the second click on the same button would fall inside the app's
        // click window and be dropped.
        pause();
        splash.findViewById(R.id.activity_splash_visitor_login_bt).performClick();
        Activity main = AppHost.followNext(app);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // Opening the main screen also finishes the splash.
        assertTrue(splash.isFinishing());
        assertEquals(body.get("nickName").getAsString(), AppUserManager.Instance().getUserInfo().getNickName());
    }

    /** J4: an empty e-mail is refused; a known e-mail signs in with the resent code from the server's mail log. */
    @Test
    public void anEmailUserSignsInWithTheMailedCode() {
        Application app = RuntimeEnvironment.getApplication();
        // A unique address per run so the server never knows it from an earlier test.
        String email = "mail" + System.nanoTime() + "@example.com";
        registerEmailUser(email, "Mailer" + System.nanoTime() % 100000);
        Activity splash = launch(app);
        splash.findViewById(R.id.activity_splash_email_login_bt).performClick();
        Activity input = AppHost.followNext(app);
        EditText emailEt = input.findViewById(R.id.activity_email_input_content_et);
        View continueView = input.findViewById(R.id.activity_email_input_continue_view);
        assertFalse(continueView.isEnabled());
        // The pause lets the format-error toast show instead of being swallowed by the toast
        // window.
        pause();
        // Done runs the validation even while Continue is disabled, which is how the empty field
        // reaches the error toast.
        emailEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the refusal kept the user on the input screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
        emailEt.setText(email);
        assertTrue(continueView.isEnabled());
        pause();
        continueView.performClick();
        Activity verify = AppHost.followNext(app);
        assertTrue(String.valueOf(verify), verify instanceof VerifCodeConfActivity);
        assertTrue(AppHost.visibleTexts(verify).contains(app.getString(R.string.lab_my_email_address, email)));

        TextView resend = verify.findViewById(R.id.activity_verif_code_conf_resend_tv);
        assertFalse(resend.isEnabled());
        // Advances the main looper clock by 121 s without real waiting, enough for the resend
        // countdown to re-enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(resend.isEnabled());
        resend.performClick();
        assertTrue(AppHost.waitFor(() -> !resend.isEnabled()));
        // Three mails were sent: one from registerEmailUser, one on opening the code screen and
        // one from the resend.
        assertEquals(3, AppHost.server().log().stream().filter(line -> line.startsWith("code for " + email)).count());
        ((EditText) verify.findViewById(R.id.activity_verif_code_conf_content_et)).setText(codeFor(email));
        verify.findViewById(R.id.activity_verif_code_conf_continue_view).performClick();
        Activity main = AppHost.followNext(app);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals(email, AppUserManager.Instance().getUserInfo().getIdentity());
    }

    /** J5: a new e-mail goes through every step (a taken nick refused on the way) and ends signed in. */
    @Test
    public void aNewEmailGoesThroughEveryRegisterStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = "new" + System.nanoTime() + "@example.com";
        String taken = AppHost.newUser("Taken" + System.nanoTime() % 100000, 1).get("nickName").getAsString();
        Activity splash = launch(app);
        splash.findViewById(R.id.activity_splash_email_login_bt).performClick();
        Activity input = AppHost.followNext(app);
        ((EditText) input.findViewById(R.id.activity_email_input_content_et)).setText(email);
        input.findViewById(R.id.activity_email_input_continue_view).performClick();
        Activity verify = AppHost.followNext(app);
        ((EditText) verify.findViewById(R.id.activity_verif_code_conf_content_et)).setText(codeFor(email));
        verify.findViewById(R.id.activity_verif_code_conf_continue_view).performClick();
        Activity next = AppHost.followNext(app);
        assertTrue(String.valueOf(next), next instanceof RegisterActivity);
        RegisterActivity register = (RegisterActivity) next;

        View nick = step(register, RegisterNickFragment.class);
        EditText nickEt = nick.findViewById(R.id.fragment_register_content_et);
        nickEt.setText(taken);
        pause();
        nick.findViewById(R.id.fragment_register_continue_view).performClick();
        // The server's answer arrives asynchronously, so the test polls until the name-used toast
        // appears.
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.name_has_been_used).equals(ShadowToast.getTextOfLatestToast())));
        String nickName = "Newbie" + System.nanoTime() % 100000;
        nickEt.setText(nickName);
        pause();
        nick.findViewById(R.id.fragment_register_continue_view).performClick();

        View gender = step(register, RegisterGenderFragment.class);
        ((RadioGroup) gender.findViewById(R.id.fragment_register_gender_rg)).getChildAt(1).performClick();
        gender.findViewById(R.id.fragment_register_continue_view).performClick();

        View birthday = step(register, RegisterBirthDayFragment.class);
        ((DatePicker) birthday.findViewById(com.elvirio.library.R.id.view_date_choose_picker)).updateDate(1990, Calendar.MARCH, 15);
        birthday.findViewById(R.id.fragment_register_continue_view).performClick();

        // No fix and no geocoder on this host: after the permission is granted the step offers manual choice.
        View location = step(register, RegisterLocationFragment.class);
        ShadowActivity.PermissionsRequest ask = shadowOf(register).getLastRequestedPermission();
        // Discards an activity start queued by this step so that it cannot be mistaken for a later
        // one.
        shadowOf(app).getNextStartedActivity();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // The result array defaults to zeros, and 0 is PERMISSION_GRANTED, so every requested
        // permission is reported granted.
        register.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling commits that fragment transaction before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View region = ((DialogFragment) currentStep(register).getChildFragmentManager().findFragmentByTag("regionSelectDialog")).getView();
        // Country, state and city are picked in that order; pick throws if a row is not offered at
        // that point.
        pick(region, R.id.dialog_region_select_country_lv, "United States");
        pick(region, R.id.dialog_region_select_state_lv, "Texas");
        pick(region, R.id.dialog_region_select_city_lv, "Austin");
        region.findViewById(R.id.dialog_region_select_confirm_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen place is shown as "City, State, Country".
        assertTrue(AppHost.visibleTexts(register).contains("Austin, Texas, United States"));
        location.findViewById(R.id.fragment_register_continue_view).performClick();

        View select = step(register, RegisterAvatarSelectFragment.class);
        // Granted before the tap that leads to the photo picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select.findViewById(R.id.fragment_register_upload_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) currentStep(register).getChildFragmentManager().findFragmentByTag("resourceSelectDialog");
        picker.getView().findViewById(R.id.dialog_resource_select_album_view).performClick();
        File photo = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8×8 PNG written to the cache dir serves as the picked gallery image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both queues are read: the for-result record supplies the request to answer, and the
        // application queue is drained of the same start and checked to be ACTION_PICK.
        ShadowActivity.IntentForResult gallery = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(register).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        View upload = step(register, RegisterAvatarUploadFragment.class);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Points the JVM's standard HTTP proxy properties at the server's local port, so plain
        // HTTP requests from clients that honour them reach the server; the avatar URL asserted
        // below comes from that upload.
        System.setProperty("http.proxyPort", String.valueOf(URI.create(AppHost.server().baseUrl()).getPort()));
        try {
            upload.findViewById(R.id.fragment_register_continue_view).performClick();
            Activity main = AppHost.followNext(app);
            assertTrue(String.valueOf(main), main instanceof MainActivity);
            assertTrue(splash.isFinishing());
        } finally {
            // Cleared in finally so later tests connect directly even if the upload fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        JsonObject me = AppHost.api("api/person/center/base_info", "{}", AppUserManager.Instance().getToken()).getAsJsonObject("data");
        assertEquals(email, me.get("identity").getAsString());
        assertEquals(nickName, me.get("nickName").getAsString());
        assertEquals(2, me.get("gender").getAsInt());
        // The server keeps the birthday in month-day-year form, matching the picker date above.
        assertEquals("03-15-1990", me.get("birthday").getAsString());
        assertEquals("Austin", me.get("cityName").getAsString());
        String avatar = me.get("avatar").getAsString();
        assertTrue(avatar, avatar.startsWith(AppHost.server().baseUrl() + "oss/torvolor/Android/") && avatar.endsWith(".png"));
    }

    /** J6: a stored token the server no longer knows (85xx) logs out to the splash at the next start. */
    @Test
    public void aStaleTokenAtStartLogsOutToTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject user = AppHost.newUser("Leaver" + System.nanoTime() % 100000, 1);
        AppHost.signIn(user);
        // Cancelling the account makes the server forget the token that AppHost.signIn stored in
        // the app.
        AppHost.api("api/person/center/cancellation_account", "{}", user.get("token").getAsString());
        Activity splash = launch(app);
        assertTrue(String.valueOf(splash), splash instanceof SplashActivity);
        // Logout leaves the token either null or empty, and both are accepted.
        assertTrue(AppUserManager.Instance().getToken() == null || AppUserManager.Instance().getToken().isEmpty());
    }

    /** Continue is enabled only for an address of the form name@domain.tld. */
    @Test
    public void theEmailFieldTakesOnlyAddresses() {
        Application app = RuntimeEnvironment.getApplication();
        Activity input = AppHost.start(app, new Intent(app, EmailInputActivity.class));
        EditText emailEt = input.findViewById(R.id.activity_email_input_content_et);
        View continueView = input.findViewById(R.id.activity_email_input_continue_view);
        for (String good : new String[]{"ab@c.co", "first.last-name@mail.example.org", "X9@sub-domain.example.com"}) {
            emailEt.setText(good);
            assertTrue(good, continueView.isEnabled());
        }
        // The last case differs from a valid address only by a trailing space, so input is not
        // trimmed before the check.
        for (String bad : new String[]{"", "plain", "a@b", "a@b.c", "@b.com", "a@.com", "a b@c.com", "a.@b.com", "a@b.com "}) {
            emailEt.setText(bad);
            assertFalse(bad, continueView.isEnabled());
        }
    }

    /** The code screen takes six characters at most and continues only with six; a shorter code sent with Done is refused with the screen's message. */
    @Test
    public void theCodeMustHaveSixCharacters() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.server();
        Activity verify = AppHost.start(app, new Intent(app, VerifCodeConfActivity.class).putExtra("email", "six@example.com"));
        EditText codeEt = verify.findViewById(R.id.activity_verif_code_conf_content_et);
        View continueView = verify.findViewById(R.id.activity_verif_code_conf_continue_view);
        codeEt.setText("12345");
        assertFalse(continueView.isEnabled());
        // Input is capped at six characters, so "1234567" is kept as "123456".
        codeEt.setText("1234567");
        assertEquals("123456", codeEt.getText().toString());
        assertTrue(continueView.isEnabled());
        codeEt.setText("12345");
        // The earlier toast window must pass before this refusal's toast can be shown.
        pause();
        codeEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.lab_enter_6_digit_verification_code), ShadowToast.getTextOfLatestToast());
    }

    private static Activity launch(Application app) {
        // The splash reports the advertising id with its events: let this install's id arrive first.
        assertTrue(AppHost.waitFor(() -> app.getSharedPreferences("advertising_id", 0).getString("id", "?").equals(App.gaId)));
        // A launcher intent like the one the system sends, aimed at LauncherActivity, which then
        // starts the splash returned by followNext.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        AppHost.start(app, launch);
        return AppHost.followNext(app);
    }

    /** The app drops a second click within a second and a toast within two seconds, counted in real time. */
    private static void pause() {
        try {
            // 2100 ms covers both the two-second toast window and the one-second click window,
            // with 100 ms to spare.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fragment currentStep(RegisterActivity register) {
        // Each wizard step is the fragment currently placed in activity_register_content_frame.
        return register.getSupportFragmentManager().findFragmentById(R.id.activity_register_content_frame);
    }

    /** Waits for the wizard to show the step and returns its view. */
    private static View step(RegisterActivity register, Class<?> type) {
        assertTrue(type.getSimpleName(), AppHost.waitFor(() -> {
            Fragment f = currentStep(register);
            // isShown also requires every ancestor to be visible, so a step still being attached
            // does not count.
            return type.isInstance(f) && f.getView() != null && f.getView().isShown();
        }));
        return currentStep(register).getView();
    }

    /** Taps the row with the given text in one of the region dialog's lists. */
    private static void pick(View dialog, int listId, String text) {
        ListView list = dialog.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The region lists hold KeyValue items, and a row is matched on its value text.
            if (text.equals(((KeyValue) list.getAdapter().getItem(i)).getValue())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Fails the test, naming the text that no row offered.
        throw new AssertionError(text + " not offered");
    }

    /** Signs an e-mail user up on the server as the app does: code, login (10202), register. */
    private static void registerEmailUser(String email, String nickName) {
        AppHost.api("api/setting/code-send-validate", "{\"codeType\":\"1\",\"sendType\":\"1\",\"subject\":\"" + email + "\"}", null);
        String login = "{\"identity\":\"" + email + "\",\"code\":\"" + codeFor(email) + "\",\"identityType\":\"1\"}";
        // The test requires login to answer 10202 for the not-yet-registered e-mail before the
        // register call.
        assertEquals(10202, AppHost.api("api/auth/login", login, null).get("code").getAsInt());
        JsonObject body = new JsonObject();
        body.addProperty("identityType", 1);
        body.addProperty("identity", email);
        body.addProperty("nickName", nickName);
        body.addProperty("gender", 1);
        body.addProperty("birthday", "07-01-1995");
        assertEquals(200, AppHost.api("api/auth/register", body.toString(), null).get("code").getAsInt());
    }

    /** The last code the server mailed to the address (its log stands in for the mailbox). */
    private static String codeFor(String email) {
        String code = null;
        for (String line : AppHost.server().log()) {
            // The loop keeps overwriting code, so the last matching line wins; it stays null if
            // the address was never mailed.
            if (line.startsWith("code for " + email + ": ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }
}
