package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import cn.alvitec.chineseas.ui.activity.AboutUsActivity;
import cn.alvitec.chineseas.ui.activity.MainActivity;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.download.DownloadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The version check, the update prompt and the download, from About and from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Fetched again on each call, so every caller sees the application's current DownloadManager
     * shadow.
     */
    private static ShadowDownloadManager downloads() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The request the app enqueued last, once there is one. */
    private static DownloadManager.Request awaitRequest() {
        // A one-element array, because the anonymous Callable can only capture final locals and
        // must hand its find back out.
        final DownloadManager.Request[] latest = new DownloadManager.Request[1];
        Backend.await("a download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans ids 0 to 999 and keeps the last hit, so the result is the request with the
                // highest id. With requests at 0 and 1, request 1 is returned. An id of 1000 or
                // more is never found.
                for (long id = 0; id < 1000; id++) {
                    if (downloads().getRequest(id) != null) {
                        latest[0] = downloads().getRequest(id);
                    }
                }
                return latest[0] != null;
            }
        });
        return latest[0];
    }

    private static File apk(Context context) {
        // The tests create, check and fill the archive at this fixed path under the app's external
        // files directory.
        return new File(context.getExternalFilesDir("") + "/Download/ChineseAS.apk");
    }

    /** The download finishes: the file is there and the manager says so. */
    private static void finish(DownloadManager.Request request, Context context) throws Exception {
        apk(context).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk(context))) {
            // These bytes are not a valid package, so the app cannot accept them as a signed
            // archive.
            out.write("not an archive".getBytes());
        }
        // The successful status is set only after the file exists, so whatever reacts to the
        // finish already finds the file.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    private static void acceptPrompt() {
        // Lets pending backend work settle first; otherwise the latest alert dialog may still be
        // the check's spinner rather than the prompt.
        Backend.awaitQuiet();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread, such as showing the download dialog
        // and enqueuing the request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AboutUsActivity openAbout() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Clicking the version row starts the version check.
        about.findViewById(R.id.tv_update_version).performClick();
        return about;
    }

    @Test
    public void aboutOffersTheUpdateShowsProgressAndInstallsThroughTheFileProvider() throws Exception {
        // Signing in first means the null asserted at the end shows that the stored user info was
        // removed during the update.
        Backend.signedIn("alice@meeting.example", "alice123");
        AboutUsActivity about = openAbout();
        assertEquals("Version: 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // An unfinished download left there is not installed: the new version is fetched.
        apk(about).getParentFile().mkdirs();
        // An empty file stands in for an unfinished download; the assertion after accepting shows
        // that the app deleted it rather than installing it.
        new FileOutputStream(apk(about)).close();
        acceptPrompt();
        assertFalse(apk(about).exists());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog);

        DownloadManager.Request request = awaitRequest();
        // Marking the request as running makes the dialog show progress text.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        Backend.await("the progress shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The host's download cursor reports no total size, so this is 0%.
                return ((TextView) dialog.findViewById(R.id.mTextView)).getText().toString().endsWith("%");
            }
        });
        finish(request, about);
        Backend.await("the install screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below can still take
                // it.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The archive is exposed through the app's FileProvider authority as a content URI, not as
        // a file path.
        assertEquals("content://cn.alvitec.chineseas.fileprovider/download/ChineseAS.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(PrefUtil.getString(about, PrefUtil.SP_MY_INFO, null));
        // Once the installer is started, About finishes and the download dialog is closed.
        assertTrue(about.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelRemovesTheDownloadAndSameVersionIsTheLatest() throws Exception {
        AboutUsActivity about = openAbout();
        acceptPrompt();
        Dialog dialog = ShadowDialog.getLatestDialog();
        awaitRequest();
        // Cancelling must remove exactly one request from the manager.
        int before = downloads().getRequestCount();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(before - 1, downloads().getRequestCount());
        assertFalse(dialog.isShowing());
        assertEquals(about.getString(R.string.download_canceled), ShadowToast.getTextOfLatestToast());

        // With the installed version raised to 1.0.1, a second check ends in the latest-version
        // toast instead of a prompt.
        shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionName = "1.0.1";
        openAbout();
        Backend.awaitQuiet();
        assertEquals(about.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOlderOrUnreadableServerVersionOffersNoUpdate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A newer installed version, 2.0.0, means opening the main screen shows no alert dialog at
        // all.
        installed.versionName = "2.0.0";
        MainScreenTest.openMain("alice@meeting.example", "alice123");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A version string with a suffix also ends the check without an update prompt.
        installed.versionName = "1.0.0-beta";
        openAbout();
        Backend.awaitQuiet();
        // The check's own spinner is the last dialog, and it is closed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void mainDeletesAnArchiveNotSignedLikeTheApp() throws Exception {
        MainActivity main = MainScreenTest.openMain("alice@meeting.example", "alice123");
        final File apk = apk(main);
        apk.getParentFile().mkdirs();
        // An empty file at the path is deleted once the prompt is accepted, just as it is from
        // About.
        new FileOutputStream(apk).close();
        acceptPrompt();
        assertFalse(apk.exists());

        // The finished download holds bytes that are not a valid archive.
        finish(awaitRequest(), main);
        Backend.await("the archive deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: the download dialog is closed and the rejected
                // archive is gone.
                return !ShadowDialog.getLatestDialog().isShowing() && !apk.exists();
            }
        });
        // No install screen is started for the rejected archive.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
