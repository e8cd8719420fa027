/*
 * Tests the meeting detail screen, reached by scheduling a meeting on the server and tapping its
 * row in the meeting list. The screen opens read-only; its right-hand title button switches to
 * edit mode and, pressed again, sends the update. After that the screen finishes and the list it
 * came from reloads. Back in edit mode restores the loaded values instead of leaving, and a server
 * error keeps the old topic. The start, invite and delete actions are checked through the SDK's
 * meeting service, the started intent and the server's state.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import cn.alvitec.chineseas.ui.activity.InviteActivity;
import cn.alvitec.chineseas.ui.activity.MeetingDetailActivity;
import cn.alvitec.chineseas.ui.activity.MeetingListActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mythmayor.mycalendarlib.pickerview.TimePickerDialog;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

/** The detail screen of a meeting opened from the meeting list. */
@RunWith(RobolectricTestRunner.class)
public class MeetingDetailTest {

    /**
     * Every test runs in UTC+8, so a start time shown locally differs from the UTC text the server
     * stores.
     */
    @Rule
    public final TestRule zone = Backend.zoned();

    /**
     * Kept so a test can check that the list reloads after the detail screen finishes.
     */
    private MeetingListActivity list;
    private String id;

    /** Schedules a meeting of 90 minutes at 2030-02-03 12:00 local time and opens it from the list. */
    private MeetingDetailActivity open(String topic, boolean mute) throws Exception {
        JSONObject alice = Backend.signedIn("alice@meeting.example", "alice123");
        // 04:00 UTC is 12:00 in UTC+8, and 90 minutes shows as one hour and 30 minutes.
        id = Backend.createMeeting(alice, topic, "2030-02-03T04:00:00Z", 90, mute);
        list = MeetingListTest.open(alice);
        MeetingListTest.row(list, id).performClick();
        return Backend.next(list, MeetingDetailActivity.class);
    }

    @Test
    public void editModeUpdatesTheMeetingAndTheListReloads() throws Exception {
        MeetingDetailActivity detail = open("Detail edit", false);
        assertEquals("2030-02-03 12:00", text(detail, R.id.tv_meet_time));
        assertEquals("1Hour 30Min", text(detail, R.id.tv_meet_duration));
        Switch jbh = detail.findViewById(R.id.switch_jbh);
        assertFalse(jbh.isEnabled());
        assertEquals(0.5f, jbh.getAlpha(), 0f);
        assertFalse(detail.findViewById(R.id.et_meet_theme).isEnabled());
        detail.findViewById(R.id.tv_meet_duration).performClick();
        // In read-only mode, tapping the duration opens no bottom-sheet picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);

        detail.findViewById(R.id.tv_right).performClick();
        assertEquals("Finish", text(detail, R.id.tv_right));
        assertTrue(jbh.isEnabled());
        assertEquals(1f, jbh.getAlpha(), 0f);
        ((TextView) detail.findViewById(R.id.et_meet_theme)).setText("Detail edited");
        ((TextView) detail.findViewById(R.id.et_meet_pass)).setText("1357");
        jbh.performClick();
        detail.findViewById(R.id.tv_meet_time).performClick();
        // The picker is a fragment, so its transaction must run on the looper before it can be
        // found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) detail.getSupportFragmentManager().findFragmentByTag("year_month_day");
        Calendar picked = Calendar.getInstance();
        picked.clear();
        // Local 09:15 in UTC+8 is 01:15 UTC, the start time the server is later expected to hold.
        picked.set(2031, Calendar.MARCH, 4, 9, 15);
        picker.setCurrentMillSeconds(picked.getTimeInMillis());
        ScheduleTest.click(picker.getView(), detail.getString(R.string.sure));
        assertEquals("2031-03-04 09:15", text(detail, R.id.tv_meet_time));
        // Indices 2 and 1 give two hours and 15 minutes, that is 135 minutes; the other test's
        // indices 0 and 3 give 45 minutes, so the second column steps by 15.
        ScheduleTest.pickDuration(detail, R.id.tv_meet_duration, 2, 1);
        assertEquals("2Hour 15Min", text(detail, R.id.tv_meet_duration));
        detail.findViewById(R.id.tv_right).performClick();

        // A successful update finishes the screen, so finishing marks the end of the request.
        Backend.await("updated", () -> detail.isFinishing());
        JSONObject meeting = ScheduleTest.meeting(id);
        assertEquals("Detail edited", meeting.getString("topic"));
        assertEquals(135, meeting.getInt("duration"));
        assertEquals("2031-03-04T01:15:00Z", meeting.getString("start_time"));
        assertTrue(meeting.getBoolean("jbh"));
        assertEquals("1357", meeting.getString("password"));
        // The list reloads on its own; waiting for the new topic in the row shows the reload has
        // landed.
        Backend.await("list reloaded", () -> "Detail edited".equals(MeetingListTest.text(MeetingListTest.row(list, id), R.id.et_author)));
        assertEquals("2031-03-04 09:15", MeetingListTest.text(MeetingListTest.row(list, id), R.id.tv_starttime));
    }

    @Test
    @Config(qualifiers = "zh")
    public void backRestoresAndAServerErrorPutsTheMeetingBack() throws Exception {
        MeetingDetailActivity detail = open("Detail back", false);
        assertEquals("1小时 30分钟", text(detail, R.id.tv_meet_duration));
        detail.findViewById(R.id.tv_right).performClick();
        ((TextView) detail.findViewById(R.id.et_meet_theme)).setText("Changed");
        ((TextView) detail.findViewById(R.id.et_meet_pass)).setText("9999");
        Switch jbh = detail.findViewById(R.id.switch_jbh);
        jbh.performClick();
        ScheduleTest.pickDuration(detail, R.id.tv_meet_duration, 0, 3);
        assertEquals("0小时 45分钟", text(detail, R.id.tv_meet_duration));
        // Back while editing leaves edit mode rather than the screen, and puts every field, the
        // switch and its dimmed look back as they were loaded.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        assertEquals("编辑", text(detail, R.id.tv_right));
        assertEquals("Detail back", text(detail, R.id.et_meet_theme));
        assertEquals("1小时 30分钟", text(detail, R.id.tv_meet_duration));
        assertFalse(detail.findViewById(R.id.et_meet_theme).isEnabled());
        assertEquals("", text(detail, R.id.et_meet_pass));
        assertFalse(jbh.isChecked());
        assertFalse(jbh.isEnabled());
        assertEquals(0.5f, jbh.getAlpha(), 0f);

        detail.findViewById(R.id.tv_right).performClick();
        ((TextView) detail.findViewById(R.id.et_meet_theme)).setText(" ");
        // A blank topic is still sent; the server refuses it, and the screen restores the loaded
        // topic.
        detail.findViewById(R.id.tv_right).performClick();
        Backend.await("error shown", () -> "topic must not be empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Detail back", text(detail, R.id.et_meet_theme));

        detail.findViewById(R.id.tv_right).performClick();
        ((TextView) detail.findViewById(R.id.et_meet_theme)).setText("Detail kept");
        detail.findViewById(R.id.tv_right).performClick();
        Backend.await("updated", () -> detail.isFinishing());
        assertEquals("Detail kept", ScheduleTest.meeting(id).getString("topic"));
        // The duration stays at 90 because back undid the 45 minutes picked earlier.
        assertEquals(90, ScheduleTest.meeting(id).getInt("duration"));
    }

    @Test
    public void startsInvitesAndDeletesAfterConfirming() throws Exception {
        MeetingDetailActivity detail = open("Detail delete", true);
        MeetingService service = ZoomSDK.getInstance().getMeetingService();
        // Leaves any meeting still running and lets the looper settle, so the start below begins
        // from idle.
        service.leaveCurrentMeeting(false);
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.tv_startmeet).performClick();
        assertEquals(id, service.getCurrentMeetingNumber());
        // The meeting was created muted, and starting it asks the SDK for no audio.
        assertTrue(service.getCurrentOptions().no_audio);
        service.leaveCurrentMeeting(false);
        shadowOf(Looper.getMainLooper()).idle();

        detail.findViewById(R.id.tv_inviteuser).performClick();
        Intent invite = shadowOf(detail).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(id, invite.getStringExtra("id"));
        // The invitation screen learns which screen opened it through this extra.
        assertEquals("MeetingDetailActivity", invite.getStringExtra("clsName"));

        detail.findViewById(R.id.tv_deletemeet).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling closes the confirmation and leaves the meeting on the server.
        confirm.findViewById(R.id.tv_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertNotNull(ScheduleTest.meeting(id));
        detail.findViewById(R.id.tv_deletemeet).performClick();
        // Confirming through the dialog held from the first tap deletes the meeting, after which
        // it is gone from the server and from the list.
        confirm.findViewById(R.id.tv_sure).performClick();
        Backend.await("deleted", () -> detail.isFinishing());
        assertNull(ScheduleTest.meeting(id));
        assertNull(MeetingListTest.row(list, id));
    }

    /**
     * Reads a view's text through ScheduleTest's shared helper.
     */
    private static String text(MeetingDetailActivity detail, int id) {
        return ScheduleTest.text(detail, id);
    }
}
