/*
 * Signs in through LoginActivity and OAuthActivity by playing the WebView's part. The test checks
 * the loaded login URL, fires onPageFinished for the callback URL, and passes the page text to the
 * JavaScript interface as if the page had sent it. The page text is the user record from
 * Backend.signInPage; the tests then check the saved profile, the opened MainActivity and the
 * failure paths.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.alvitec.chineseas.ui.activity.LoginActivity;
import cn.alvitec.chineseas.ui.activity.MainActivity;
import cn.alvitec.chineseas.ui.activity.OAuthActivity;
import cn.alvitec.chineseas.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Sign in: Login's button, the OAuth page in the WebView, the SDK login, then Main. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set by signIn so a test can see whether Login finished after the sign-in.
     */
    private LoginActivity login;

    /** Opens OAuthActivity from the launcher and plays the WebView's part up to the callback page's text. */
    private OAuthActivity signIn(String text, String... history) {
        login = Backend.launch();
        login.findViewById(R.id.login).performClick();
        OAuthActivity oauth = Backend.next(login, OAuthActivity.class);
        WebView webView = oauth.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://conference.example/login/client", page.getLastLoadedUrl());
        // History entries give the WebView pages to go back to; the failing SDK test counts that
        // goBack.
        for (String url : history) {
            page.pushEntryToHistory(url);
        }
        // Fired directly, since no real page loads in the test WebView.
        page.getWebViewClient().onPageFinished(webView, "https://conference.example/callback?code=c0de");
        ((OAuthActivity.InJavaScriptLocalObj) page.getJavascriptInterface("java_obj")).showSource(text);
        // Runs what the page text posted to the main thread before the test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
        return oauth;
    }

    @Test
    public void signInSavesTheUserAndOpensMain() throws Exception {
        OAuthActivity oauth = signIn(Backend.signInPage("alice@meeting.example", "alice123"));
        // Defaults to an empty object, so a missing profile fails on getString rather than on
        // parsing.
        JSONObject saved = new JSONObject(PrefUtil.getString(oauth, PrefUtil.SP_MY_INFO, "{}"));
        assertEquals("7301234567", saved.getString("PMI"));
        // The saved record carries a positive time.
        assertTrue(saved.getLong("time") > 0);
        MainActivity main = Backend.next(oauth, MainActivity.class);
        assertEquals("Alice Admin", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("alice@meeting.example", ((TextView) main.findViewById(R.id.tv_email)).getText().toString());
        // Both the launcher and the OAuth screen finish once Main opens.
        assertTrue(login.isFinishing());
        assertTrue(oauth.isFinishing());
    }

    @Test
    public void signInByNameTakesTheSavedRecordAndAnUnreadablePageFails() throws Exception {
        Backend.signedIn("alice@meeting.example", "alice123");
        // The USERNAME and NICKNAME extras take the by-name path, which uses the record saved by
        // signedIn instead of a web page.
        Intent byName = new Intent(RuntimeEnvironment.getApplication(), OAuthActivity.class)
                .putExtra("USERNAME", "alice@meeting.example").putExtra("NICKNAME", "Alice Admin");
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, byName).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Backend.next(oauth, MainActivity.class);
        assertEquals("Alice Admin", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

        // An empty page text cannot be read as a user.
        oauth = signIn("");
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(oauth).getNextStartedActivity());
    }

    @Test
    public void failedSdkLoginShowsItsCodeAndGoesBackAPage() throws Exception {
        // A user whose meeting-SDK password is not set: the SDK refuses the login.
        JSONObject user = new JSONObject(Backend.signInPage("alice@meeting.example", "alice123"));
        // An empty password makes the SDK refuse the login, and the toast carries its result code.
        user.put("zoomPassword", "");
        OAuthActivity oauth = signIn(user.toString(), "https://conference.example/login/client",
                "https://conference.example/callback?code=c0de");
        assertEquals("Login failed result code = 1002", ShadowToast.getTextOfLatestToast());
        // On failure the WebView goes back one page.
        assertEquals(1, shadowOf((WebView) oauth.findViewById(R.id.webview)).getGoBackInvocations());
        // Nothing is saved, no screen opens and Login stays open.
        assertNull(PrefUtil.getString(oauth, PrefUtil.SP_MY_INFO, null));
        assertNull(shadowOf(oauth).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
