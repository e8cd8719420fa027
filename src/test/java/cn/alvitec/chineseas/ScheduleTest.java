/*
 * Schedules meetings through AppointmentActivity, reached from a signed-in main screen once its
 * appointment button is enabled. The first test sets a start time through the TimePickerDialog
 * fragment and a duration through a NumberPicker bottom sheet, then saves. It then checks both the
 * Invite intent and the meeting stored in Backend's state. The zh test first saves with an empty
 * topic, which must send nothing, then with a zero duration, which the server refuses. The helpers
 * read text views, pick durations, look meetings up by id and click views by their label.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.alvitec.chineseas.ui.activity.AppointmentActivity;
import cn.alvitec.chineseas.ui.activity.InviteActivity;
import cn.alvitec.chineseas.ui.activity.MainActivity;

import com.mythmayor.mycalendarlib.pickerview.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scheduling a meeting from the main screen's appointment button. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public final TestRule zone = Backend.zoned();

    static AppointmentActivity open() throws Exception {
        MainActivity main = Backend.main(Backend.signedIn("alice@meeting.example", "alice123"));
        final View button = main.findViewById(R.id.appointment);
        // The button turns enabled once the settings have loaded, and the test waits for that
        // before clicking.
        Backend.await("settings enable the button", () -> button.isEnabled());
        button.performClick();
        return Backend.next(main, AppointmentActivity.class);
    }

    @Test
    public void schedulesTheMeetingAndOpensItsInvitation() throws Exception {
        // This is the next full hour: 14:37:12 truncates to 14:00:00 and becomes 15:00, the
        // default start the screen is expected to show.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        hour.add(Calendar.HOUR_OF_DAY, 1);
        AppointmentActivity appointment = open();
        assertEquals("Alice Admin's meeting", text(appointment, R.id.et_author));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(hour.getTime()), text(appointment, R.id.tv_starttime));

        appointment.findViewById(R.id.tv_starttime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) appointment.getSupportFragmentManager().findFragmentByTag("year_month_day");
        // 26 h 30 min after that hour, so 15:00 becomes 17:30 on the following day.
        long picked = hour.getTimeInMillis() + 26 * 3600_000L + 30 * 60_000L;
        picker.setCurrentMillSeconds(picked);
        // The confirm button is found by its label text in the picker's own view.
        click(picker.getView(), appointment.getString(R.string.sure));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(picked)), text(appointment, R.id.tv_starttime));

        // Hour index 1 and minute index 2 give 1 h 30 min, so each minute step is 15 (2 × 15 =
        // 30), and the meeting is stored as 90 minutes.
        pickDuration(appointment, R.id.tv_duration, 1, 2);
        assertEquals("1 Hour 30 Min", text(appointment, R.id.tv_duration));
        // One click turns mute on, which the stored meeting shows as mute true.
        appointment.findViewById(R.id.switch_mute).performClick();
        appointment.findViewById(R.id.tv_right).performClick();

        // Saving goes through the server, so the started activity is polled for.
        Backend.await("InviteActivity started", () -> shadowOf(appointment).peekNextStartedActivity() != null);
        Intent invite = shadowOf(appointment).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("AppointmentActivity", invite.getStringExtra("clsName"));
        JSONObject meeting = meeting(invite.getStringExtra("id"));
        assertEquals("Alice Admin's meeting", meeting.getString("topic"));
        assertEquals(90, meeting.getInt("duration"));
        // The server keeps the start as a UTC instant string, so the picked local time is compared
        // in that form.
        assertEquals(new Date(picked).toInstant().toString(), meeting.getString("start_time"));
        assertTrue(meeting.getBoolean("mute"));
        assertFalse(meeting.getBoolean("hostVideo"));
        // Appointment closes itself after starting the invitation.
        assertTrue(appointment.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void emptyTopicSendsNothingAndTheServersErrorIsShown() throws Exception {
        AppointmentActivity appointment = open();
        assertEquals("Alice Admin的会议", text(appointment, R.id.et_author));
        // The default duration is 30 minutes, shown with the Chinese units.
        assertEquals("0 小时 30 分钟", text(appointment, R.id.tv_duration));
        ((TextView) appointment.findViewById(R.id.et_author)).setText("");
        appointment.findViewById(R.id.tv_right).performClick();
        // With no topic, no progress dialog is shown, which the test takes to mean no request was
        // sent.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        ((TextView) appointment.findViewById(R.id.et_author)).setText("Zero");
        // Both pickers at 0 give a zero duration, which the client lets through and the server
        // refuses.
        pickDuration(appointment, R.id.tv_duration, 0, 0);
        appointment.findViewById(R.id.tv_right).performClick();
        Backend.await("error shown", () -> "duration must be a positive whole number of minutes"
                .equals(ShadowToast.getTextOfLatestToast()));
        // The refusal starts no Invite screen.
        assertNull(shadowOf(appointment).getNextStartedActivity());
        // The reply's callback returns: it leaves no network thread behind.
        Backend.awaitNoThreadIn(AppointmentActivity.class);
    }

    /** Picks a duration in the bottom sheet that the view opens. */
    static void pickDuration(Activity activity, int view, int hours, int quarters) {
        // Clicking the view opens the sheet, which is then the latest dialog.
        activity.findViewById(view).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((NumberPicker) sheet.findViewById(R.id.np_dialog_hour)).setValue(hours);
        ((NumberPicker) sheet.findViewById(R.id.np_dialog_minute)).setValue(quarters);
        // The sure button writes the picked duration back into the view.
        sheet.findViewById(R.id.tv_dialog_sure).performClick();
    }

    static JSONObject meeting(String id) throws Exception {
        // Searches the server's stored meetings in order and returns null when the id is absent.
        JSONArray meetings = Backend.state().getJSONArray("meetings");
        for (int i = 0; i < meetings.length(); i++) {
            if (meetings.getJSONObject(i).getString("id").equals(id)) {
                return meetings.getJSONObject(i);
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view under root showing this text. */
    static boolean click(View root, String label) {
        // Searches depth first: the first TextView with exactly this text whose performClick
        // reports a handled click wins. A match without a click listener returns false, and the
        // parent's loop goes on to the next sibling.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        // Returns false when nothing under root both matched and clicked.
        return false;
    }
}
