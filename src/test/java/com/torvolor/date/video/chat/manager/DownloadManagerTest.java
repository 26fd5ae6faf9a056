/*
 * Robolectric tests of the forced-update path. The server is set to offer a newer version with a
 * 50000-byte file. The app is started from the launcher to the main screen, and the test waits
 * until the server has logged a version check. Then the test clicks through the alerts the app
 * shows. A newer version is offered only when it is forced. A download whose archive signature
 * matches the installed package is saved under the files directory. It is then handed to an
 * ACTION_VIEW installer intent through the FileProvider, after the app asks for install permission
 * in the settings. A download with a different signature only shows a failure toast. tearDown
 * turns the offer off again for later tests in the JVM.
 */
package com.torvolor.date.video.chat.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.elvirio.library.application.App;
import com.torvolor.date.video.chat.activity.LauncherActivity;
import com.torvolor.date.video.chat.activity.MainActivity;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7's forced update: the version check, the download from the server's address and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static final int NEWER = 202104080;
    private static final Signature OURS = new Signature(new byte[]{1, 2, 3});

    /**
     * Static, so each startMain across both tests registers a new user with a distinct nickname:
     * Updater1, Updater2 and so on.
     */
    private static int users;
    private Application app;
    private File saved;
    private byte[] apk;
    private File apkFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.waitFor(() -> App.gaId != null);
        // The path the app saves the download to; the assertions read it back.
        saved = new File(app.getFilesDir(), "torvolor/apk/torvolor.apk");
        apk = new byte[50000];
        apk[7] = 42;
        apkFile = File.createTempFile("update", ".apk");
        Files.write(apkFile.toPath(), apk);
        // The app is installed signed with OURS; the device's package parser reads the downloaded file.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OURS};
    }

    @After
    public void tearDown() {
        // Version 0, not forced, with no file, so later tests in this JVM get no update offer.
        AppHost.server().setVersion(0, false, null);
        apkFile.delete();
    }

    @Test
    public void forcedNewerVersionDownloadsTheFileAndAsksToInstallIt() throws Exception {
        archiveSignedBy(OURS);
        AppHost.server().setVersion(NEWER, true, apkFile);
        Activity main = startMain();
        // Null as previous accepts any alert that is not the download's progress dialog.
        AlertDialog offer = nextDialog(null);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Installing from this app is not allowed yet: the app asks for it in the settings first.
        AlertDialog permission = nextDialog(offer);
        // The file is already complete when the permission alert appears.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        permission.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = nextForResult(main, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        assertEquals(10086, settings.requestCode);
        // The permission is granted before the result is delivered, so the app finds installs
        // allowed when it handles the settings result.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI authority is the package name plus ".FileProvider", pointing at the saved file.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".FileProvider", saved), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // After handing the file to the installer, the main screen finishes.
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyAForcedUpdateIsOfferedAndOnlyALikeSignedFileIsInstalled() throws Exception {
        // A newer version that is not forced: startMain waits for the check, and no alert follows.
        AppHost.server().setVersion(NEWER, false, apkFile);
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The archive's signature bytes differ from OURS, so it does not match the installed
        // package.
        archiveSignedBy(new Signature(new byte[]{9, 9, 9}));
        AppHost.server().setVersion(NEWER, true, apkFile);
        Activity main = startMain();
        nextDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> "update failed.".equals(ShadowToast.getTextOfLatestToast())));
        // The mismatched download is not kept at the save path.
        assertFalse(saved.exists());
        // Drains every activity the main screen started; none of them may be an installer view
        // intent.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, next.getAction());
        }
        assertFalse(main.isFinishing());
    }

    private void archiveSignedBy(Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), archive);
    }

    /** Signed in, from the launcher to the main screen, whose version check has been answered. */
    private Activity startMain() {
        // The check count is taken before the start, so the wait below sees only this start's own
        // check.
        int checks = versionChecks();
        // Clears the queue first, so followNext picks up the activity the launcher asks for and
        // not one left from an earlier start.
        shadowOf(app).clearNextStartedActivities();
        AppHost.signIn(AppHost.newUser("Updater" + ++users, 2));
        AppHost.start(app, new Intent(app, LauncherActivity.class));
        Activity main = AppHost.followNext(app);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertTrue(AppHost.waitFor(() -> versionChecks() > checks));
        // The condition only depends on time, so this runs the looper for about one more second,
        // letting the app act on the check's answer.
        long settled = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > settled);
        return main;
    }

    /** The next request for a result with this action, skipping others (the tabs ask for permissions). */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity, String action) {
        // A one-element array, because the lambda cannot assign a local variable.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(AppHost.waitFor(() -> {
            // Each poll drains the queue and drops requests with other actions, so they are never
            // seen again.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (action.equals(next.intent.getAction())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private static int versionChecks() {
        // Counts the server's log lines for the version-check path; each request is taken to add
        // one line.
        return (int) AppHost.server().log().stream().filter(line -> line.contains("api/rule/version/check")).count();
    }

    /** The next alert the app shows after previous, past the download's progress dialog. */
    private static AlertDialog nextDialog(Dialog previous) {
        // The latest alert must be new relative to previous, and a ProgressDialog, which is an
        // AlertDialog, is skipped.
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
