/*
 * Smoke tests from the launcher. They check that Robolectric started ChineseAsApp with the meeting
 * SDK initialized, and that the usage link opens Html5Activity on the usage URL and its left image
 * closes it. They also check that the QR icon shows a QRCodeDialog which its close view dismisses.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import cn.alvitec.chineseas.ui.activity.Html5Activity;
import cn.alvitec.chineseas.ui.activity.LoginActivity;
import cn.alvitec.chineseas.ui.dialog.QRCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import us.zoom.sdk.ZoomSDK;

/** The start, the usage page and the QR code dialog, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void hostStartsTheAppAndItsLauncher() {
        // The host builds the app's own Application class, and the SDK is initialized by the time
        // the test runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChineseAsApp);
        assertTrue(ZoomSDK.getInstance().isInitialized());
        LoginActivity login = Backend.launch();
        // The launcher shows its version label without any sign-in.
        assertEquals("Version 1.0.0", ((TextView) login.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void usageLinkOpensThePageAndItsLeftImageCloses() {
        LoginActivity login = Backend.launch();
        login.findViewById(R.id.tv_usedesc).performClick();
        Html5Activity page = Backend.next(login, Html5Activity.class);
        // The page's title bar shows the use_desc string.
        assertEquals(login.getString(R.string.use_desc),
                ((TextView) page.findViewById(R.id.center_tv)).getText().toString());
        assertEquals("https://meeting.example/usage",
                shadowOf((WebView) page.findViewById(R.id.html5_webview)).getLastLoadedUrl());
        // The left image in the title bar closes the page.
        page.findViewById(R.id.left_img).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void qrIconShowsTheCodeAndCloseDismissesIt() {
        LoginActivity login = Backend.launch();
        login.findViewById(R.id.iv_qrcode).performClick();
        // The dialog is the latest one shown after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QRCodeDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
