/*
 * Drives the meeting list end to end through the UI against the Backend test server. A signed-in
 * user's main screen opens settings and then the list, and the helpers wait for the
 * SwipeRefreshLayout to stop refreshing before reading rows. Rows are found by scrolling the
 * RecyclerView to each adapter position and idling the main looper so the holder exists, then
 * matching the meeting-number text. The last adapter item is a footer text view whose wording
 * shows whether the list holds meetings. pull fakes a downward drag and ends the refresh animation
 * by hand so the reload reaches the activity.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.alvitec.chineseas.bean.MeetingInfoList;
import cn.alvitec.chineseas.ui.activity.MainActivity;
import cn.alvitec.chineseas.ui.activity.MeetingDetailActivity;
import cn.alvitec.chineseas.ui.activity.MeetingListActivity;

import java.text.SimpleDateFormat;
import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

/** The meeting list from the main screen's settings page. */
@RunWith(RobolectricTestRunner.class)
public class MeetingListTest {

    /**
     * The start times expected below depend on the time zone this rule runs the tests in.
     */
    @Rule
    public final TestRule zone = Backend.zoned();

    @Test
    public void listsRefreshesStartsAndOpensRows() throws Exception {
        JSONObject alice = Backend.signedIn("alice@meeting.example", "alice123");
        String first = Backend.createMeeting(alice, "List one", "2030-01-02T03:04:00Z", 95, true);
        MeetingListActivity list = open(alice);
        View row = row(list, first);
        assertEquals("List one", text(row, R.id.et_author));
        // The meeting was stored as 03:04 UTC and is expected at 11:04, eight hours later, in the
        // zone the rule provides.
        assertEquals("2030-01-02 11:04", text(row, R.id.tv_starttime));
        // 95 minutes reads as 1 hour plus 35 minutes.
        assertEquals("1Hour 35Min", text(row, R.id.tv_duration));
        // This is the footer text when meetings are loaded; noMeetingsGiveTheEmptyFooter checks
        // the empty case.
        assertEquals("No more", footer(list));

        String second = Backend.createMeeting(alice, "List two", "2030-01-03T03:04:00Z", 30, false);
        // The second meeting exists only on the server until a pull reloads the list, so the row
        // is polled for rather than read at once.
        pull(list);
        Backend.await("the new meeting listed", () -> row(list, second) != null);

        MeetingService service = ZoomSDK.getInstance().getMeetingService();
        // Leaving any current meeting first lets the start button begin from an idle service; the
        // idle call runs the callbacks this posts.
        service.leaveCurrentMeeting(false);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, first).findViewById(R.id.tv_start_meet).performClick();
        assertEquals(first, service.getCurrentMeetingNumber());
        // The first meeting was created with its last flag true, and starting it carries no_audio
        // in the options.
        assertTrue(service.getCurrentOptions().no_audio);
        service.leaveCurrentMeeting(false);
        shadowOf(Looper.getMainLooper()).idle();

        row(list, second).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is checked once.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("List two", ((MeetingInfoList.DataBean) detail.getSerializableExtra("meetingInfo")).getTopic());
    }

    @Test
    public void noMeetingsGiveTheEmptyFooter() throws Exception {
        MeetingListActivity list = open(Backend.signedIn("guest@guest.example", "guest123"));
        // A count of one means only the footer is there and there are no meeting rows.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("No meetings", footer(list));
    }

    /** The list opened from the settings page of the user's main screen, loaded. */
    static MeetingListActivity open(JSONObject user) throws Exception {
        // The settings page comes first, then its meeting-list entry; next waits for and builds
        // the started MeetingListActivity.
        MainActivity main = Backend.main(user);
        main.findViewById(R.id.tv_setting).performClick();
        main.findViewById(R.id.rl_meetlist).performClick();
        MeetingListActivity list = Backend.next(main, MeetingListActivity.class);
        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh);
        // The first load runs with the refresh spinner on, so the list counts as loaded once the
        // spinner turns off.
        Backend.await("list loaded", () -> !refresh.isRefreshing());
        return list;
    }

    /** The row showing meeting id, scrolled into view, or null. */
    static View row(MeetingListActivity list, String id) {
        RecyclerView view = list.findViewById(R.id.recyclerView);
        // The loop runs to the full item count and so includes the footer, which has no
        // tv_meeting_num; text returns null and the equals check fails without throwing.
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            View row = shown(view, i);
            if (id.equals(text(row, R.id.tv_meeting_num))) {
                return row;
            }
        }
        // Returns null when no row matches, which lets callers poll for a row that a reload has
        // yet to bring.
        return null;
    }

    /** A finger pulling the list down from its top. */
    static void pull(MeetingListActivity list) throws Exception {
        // Scrolling to position 0 first puts the list at its top, where SwipeRefreshLayout takes a
        // pull.
        shown(list.findViewById(R.id.recyclerView), 0);
        View view = list.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Ten moves from y 60 to 600 in steps of 60, stamped t+10 to t+100 ms, make a long drag
        // down from the DOWN at y 10.
        for (int y = 60; y <= 600; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 6, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 600, 0));
        // The host runs no view animations: end the spinner's one, which hands on to the listener
        // (robolectric issue 5375).
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        // The field is private in SwipeRefreshLayout, so reflection reaches it, and the listener
        // is called directly with a null animation.
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(view)).onAnimationEnd(null);
    }

    static String footer(MeetingListActivity list) {
        RecyclerView view = list.findViewById(R.id.recyclerView);
        // The footer sits at the last adapter position, and its item view is itself the TextView.
        return ((TextView) shown(view, view.getAdapter().getItemCount() - 1)).getText().toString();
    }

    private static View shown(RecyclerView view, int position) {
        // Scrolling and then idling lets layout run so the holder at this position exists; without
        // the idle, findViewHolderForAdapterPosition could return null and this would throw.
        view.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        TextView text = row.findViewById(id);
        // Returns null when the row has no such view, as with the footer.
        return text == null ? null : text.getText().toString();
    }
}
