/*
 * Checks the main screen after a sign-in. It covers which meeting buttons the server's answer
 * enables for two accounts, and that the pager ignores swipes and changes page only through its
 * two tabs. It also checks that the settings rows start their screens or show the QR dialog, and
 * that back must be pressed twice to exit. Each test signs in, opens the screen with the extras
 * the sign-in gives, and waits until every request of the app's HTTP utility has been answered.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.alvitec.chineseas.ui.activity.AboutUsActivity;
import cn.alvitec.chineseas.ui.activity.Html5Activity;
import cn.alvitec.chineseas.ui.activity.MainActivity;
import cn.alvitec.chineseas.ui.activity.MeetingListActivity;
import cn.alvitec.chineseas.ui.activity.MyInfoActivity;
import cn.alvitec.chineseas.ui.dialog.QRCodeDialog;
import cn.alvitec.chineseas.ui.view.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a signed-in user, as the sign-in opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Waiting for quiet matters because the buttons' enabled state and the version dialog depend
     * on replies that arrive after setup.
     */
    static MainActivity openMain(String email, String password) throws Exception {
        MainActivity main = Backend.main(Backend.signedIn(email, password));
        Backend.awaitQuiet();
        return main;
    }

    private static void assertStarts(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        // Takes the next started intent, so each call consumes only the screen its own click
        // started.
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static int colour(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void serverEnablesMeetingsTabsSwitchPagesAndRowsOpenTheirScreens() throws Exception {
        MainActivity main = openMain("alice@meeting.example", "alice123");
        assertTrue(main.findViewById(R.id.video).isEnabled());
        assertTrue(main.findViewById(R.id.voice).isEnabled());
        assertTrue(main.findViewById(R.id.appointment).isEnabled());
        // The start-up version check finds 1.0.1 on the server.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        NoScrollViewPager pager = main.findViewById(R.id.nsvp_content);
        long now = SystemClock.uptimeMillis();
        // A leftward drag from x 600 to x 50 within a tenth of a second would flip an ordinary
        // pager; this one must stay on page 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        assertEquals(0, pager.getCurrentItem());

        main.findViewById(R.id.tv_setting).performClick();
        // The settings tab selects page 1 and takes the highlight colour, while the meeting tab
        // turns grey.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ContextCompat.getColor(main, R.color._0094C4), colour(main, R.id.tv_setting));
        assertEquals(ContextCompat.getColor(main, R.color._999999), colour(main, R.id.tv_meeting));
        // The settings page shows the profile saved at sign-in.
        assertEquals("Alice Admin", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("alice@meeting.example", ((TextView) main.findViewById(R.id.tv_email)).getText().toString());

        assertStarts(main, R.id.rl_about_us, AboutUsActivity.class);
        assertStarts(main, R.id.rl_usedesc, Html5Activity.class);
        assertStarts(main, R.id.rl_info, MyInfoActivity.class);
        assertStarts(main, R.id.rl_meetlist, MeetingListActivity.class);
        // The QR row opens a dialog over this screen instead of starting another activity.
        main.findViewById(R.id.rl_qrcode).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QRCodeDialog);

        main.findViewById(R.id.tv_meeting).performClick();
        // Back on the meeting tab, page 0 returns and that tab takes the highlight again.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(ContextCompat.getColor(main, R.color._0094C4), colour(main, R.id.tv_meeting));
    }

    @Test
    public void suffixListKeepsMeetingsDisabled() throws Exception {
        // For this account the server's answer leaves video, voice and scheduling disabled, while
        // joining stays open.
        MainActivity main = openMain("guest@guest.example", "guest123");
        assertFalse(main.findViewById(R.id.video).isEnabled());
        assertFalse(main.findViewById(R.id.voice).isEnabled());
        assertFalse(main.findViewById(R.id.appointment).isEnabled());
        assertTrue(main.findViewById(R.id.join).isEnabled());
    }

    @Test
    public void secondBackWithinOneAndAHalfSecondsCloses() throws Exception {
        MainActivity main = openMain("alice@meeting.example", "alice123");
        // The first press only shows a hint toast; the second, straight after, finishes the
        // screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.meet10), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
