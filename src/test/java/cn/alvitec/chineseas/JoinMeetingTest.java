/*
 * Exercises joining a meeting from the sign-in and main screens. Empty fields give hints, a number
 * the server marks as password-protected opens a dialog, and the typed password reaches the SDK's
 * meeting service. The socket side is checked through the join and quit records the server keeps
 * for this device, so the password tests start with a verified socket.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import cn.alvitec.chineseas.ui.activity.JoinMeetingActivity;
import cn.alvitec.chineseas.ui.activity.LoginActivity;
import cn.alvitec.chineseas.ui.activity.MainActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;

/** Join a meeting: the hints, the server's password answer, the password dialog, the SDK and the socket. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {

    /**
     * Fills both fields and taps join; callers reuse it on one screen, and each call overwrites
     * what the last one typed.
     */
    private static void type(JoinMeetingActivity join, String number, String name) {
        ((EditText) join.findViewById(R.id.meetingno)).setText(number);
        ((EditText) join.findViewById(R.id.username)).setText(name);
        join.findViewById(R.id.join).performClick();
    }

    /** Waits for the password dialog that the server's hasPassword answer opens. */
    private static Dialog passwordDialog() {
        Backend.await("the password dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The password field tells this dialog apart from the progress dialog or any other
                // dialog shown meanwhile.
                return d != null && d.isShowing() && d.findViewById(R.id.et_meeting_password) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void joinWithPasswordFromLoginSendsJoinThenQuit() throws Exception {
        // Starts from the launcher with this device's socket already verified by the server.
        LoginActivity login = Backend.launchVerified();
        login.findViewById(R.id.join).performClick();
        JoinMeetingActivity join = Backend.next(login, JoinMeetingActivity.class);
        // Gives a name unique to each run, since awaitRecord matches on userName and the server
        // may still hold records from earlier runs.
        String name = "Joe " + System.nanoTime();
        type(join, "8101234567", name);
        Dialog dialog = passwordDialog();
        ((EditText) dialog.findViewById(R.id.et_meeting_password)).setText("246810");
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        MeetingService meeting = ZoomSDK.getInstance().getMeetingService();
        // Confirming hands the typed password to the SDK before any record is awaited.
        assertEquals("246810", meeting.getCurrentPassword());

        JSONObject joined = Backend.awaitRecord("joinMeetingEvent", "userName", name);
        assertEquals("8101234567", joined.getString("meetingNo"));
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, meeting.getMeetingStatus());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        // A quit is sent only once the server's answer to the join has reached the app.
        Backend.await("the join answered", () -> ShadowLog.getLogsForTag("ChineseAS").stream()
                .anyMatch(log -> log.msg.contains("成功加入会议") && log.msg.contains(name)));

        meeting.leaveCurrentMeeting(false);
        // Leaving the meeting sends the quit, which the server records with type 1.
        assertEquals("1", Backend.awaitRecord("quitMeetingEvent", "userName", name).getString("type"));
    }

    @Test
    public void emptyNumberOrNameGivesItsHint() throws Exception {
        MainActivity main = Backend.main(Backend.signedIn("alice@meeting.example", "alice123"));
        main.findViewById(R.id.join).performClick();
        JoinMeetingActivity join = Backend.next(main, JoinMeetingActivity.class);
        EditText name = join.findViewById(R.id.username);
        // The name field is prefilled from the signed-in user's name.
        assertEquals("Alice Admin", name.getText().toString());

        // A number made of only a space counts as empty and gives the first hint; an empty name
        // gives the second.
        type(join, " ", "Alice Admin");
        assertEquals(join.getString(R.string.hint0), ShadowToast.getTextOfLatestToast());
        type(join, "8101234567", "");
        assertEquals(join.getString(R.string.hint1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordDialogCancelledOrLeftEmptyJoinsNothing() {
        LoginActivity login = Backend.launchVerified();
        login.findViewById(R.id.join).performClick();
        JoinMeetingActivity join = Backend.next(login, JoinMeetingActivity.class);
        MeetingService meeting = ZoomSDK.getInstance().getMeetingService();

        type(join, "8101234567", "Ann");
        Dialog dialog = passwordDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());

        type(join, "8101234567", "Ann");
        // Asking again shows the very same dialog object, not a new one.
        assertTrue(passwordDialog() == dialog);
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        // Runs anything the empty confirmation posted before checking that no meeting was joined.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MeetingStatus.MEETING_STATUS_IDLE, meeting.getMeetingStatus());
    }
}
