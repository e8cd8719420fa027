// Stand-in for the meeting SDK's in-meeting service: listeners and who "I" am in the current meeting.
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InMeetingService {

    private final List<InMeetingServiceListener> listeners = new ArrayList<>();
    private boolean connected;
    private long myUserId;
    private long nextUserId = 16778240L;

    /** Adds a listener once; adding the same one again does nothing. */
    public void addListener(InMeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    /** Called by MeetingService (main thread) once the meeting has been entered. */
    void onMeetingEntered() {
        connected = true;
        myUserId = nextUserId++;
        List<Long> users = Collections.singletonList(myUserId);
        for (InMeetingServiceListener l : new ArrayList<>(listeners)) {
            l.onMeetingUserJoin(users);
        }
    }

    /** Called by MeetingService (main thread) once the meeting has been left (ret 0) or ended (ret 1). */
    void onMeetingLeft(long ret) {
        if (!connected) {
            return;
        }
        connected = false;
        for (InMeetingServiceListener l : new ArrayList<>(listeners)) {
            l.onMeetingLeaveComplete(ret);
        }
    }
}
