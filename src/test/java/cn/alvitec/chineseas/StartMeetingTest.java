/*
 * Starts instant meetings from MainActivity's buttons once the settings call has enabled them,
 * then checks both the meeting service's state and what the Backend server recorded. The voice
 * test launches a verified socket first so openMeetingEvent reaches the server. The capacity test
 * uses a user whose start is refused, and the meeting service stays idle.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.alvitec.chineseas.ui.activity.MainActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomSDK;

/** Instant meetings from Main's buttons: the capacity check, the start on the PMI, openMeetingEvent. */
@RunWith(RobolectricTestRunner.class)
public class StartMeetingTest {

    /** Main as the sign-in opens it, once settings/get has enabled the meeting buttons. */
    private static MainActivity main(String email, String password) throws Exception {
        final MainActivity main = Backend.main(Backend.signedIn(email, password));
        // The voice button's enabled state shows that the settings reply has come back.
        Backend.await("the meeting buttons enabled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.voice).isEnabled();
            }
        });
        return main;
    }

    @Test
    public void voiceMeetingStartsOnThePmiAndReachesTheServer() throws Exception {
        // A verified socket is needed for openMeetingEvent to reach the server.
        Backend.launchVerified();
        MainActivity main = main("alice@meeting.example", "alice123");
        main.findViewById(R.id.voice).performClick();
        // Waits for the server record whose meetingNo is alice's PMI, as saved at sign-in.
        JSONObject opened = Backend.awaitRecord("openMeetingEvent", "meetingNo", "7301234567");
        assertEquals("alice@meeting.example", opened.getString("userEmail"));
        assertEquals("Alice Admin", opened.getString("userName"));
        MeetingService meeting = ZoomSDK.getInstance().getMeetingService();
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, meeting.getMeetingStatus());
        assertTrue(meeting.isCurrentMeetingHost());
        // A voice meeting's start options turn video off.
        assertTrue(((StartMeetingOptions) meeting.getCurrentOptions()).no_video);
    }

    @Test
    public void capacityRefusalShowsTheServerMessage() throws Exception {
        // bob's profile shows a capacity of 0, so the video button is refused.
        final MainActivity main = main("bob@meeting.example", "bob123");
        main.findViewById(R.id.video).performClick();
        Backend.await("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Your account has no meeting capacity".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The service never left idle.
        assertEquals(MeetingStatus.MEETING_STATUS_IDLE, ZoomSDK.getInstance().getMeetingService().getMeetingStatus());
    }
}
