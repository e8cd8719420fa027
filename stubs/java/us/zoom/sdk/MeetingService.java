// Stand-in for the meeting SDK's meeting service: join/start/leave without camera or microphone;
// the state changes reach the listeners on the main looper, one step per posted message.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {

    private final List<MeetingServiceListener> listeners = new ArrayList<>();
    private final InMeetingService inMeetingService;
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    /** Bumped by every join/start/leave (and by invalidate) so that stale posted steps are dropped. */
    private int generation;
    private boolean host;
    private String meetingNumber;
    private String password;
    private MeetingOptions options;

    MeetingService(InMeetingService inMeetingService) {
        this.inMeetingService = inMeetingService;
    }

    /** Adds a listener once; adding the same one again does nothing. */
    public void addListener(MeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    /** Joins a meeting as a guest; returns a MeetingError code, the progress arrives at the listeners. */
    public int joinMeeting(Context context, String meetingNo, String displayName, String password,
                           JoinMeetingOptions options) {
        if (TextUtils.isEmpty(meetingNo) || TextUtils.isEmpty(displayName)) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return enter(meetingNo, password, options, false);
    }

    /** Starts a meeting as its host; returns a MeetingError code. */
    public int startMeeting(Context context, String meetingNo, StartMeetingOptions options) {
        if (TextUtils.isEmpty(meetingNo)) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return enter(meetingNo, null, options, true);
    }

    private int enter(String meetingNo, String pwd, MeetingOptions opts, boolean asHost) {
        if (status != MeetingStatus.MEETING_STATUS_IDLE) {
            return MeetingError.MEETING_ERROR_ALREADY_IN_MEETING;
        }
        meetingNumber = meetingNo;
        password = pwd;
        options = opts;
        host = asHost;
        steps(MeetingStatus.MEETING_STATUS_CONNECTING, MeetingStatus.MEETING_STATUS_INMEETING, new Runnable() {
            @Override
            public void run() {
                inMeetingService.onMeetingEntered();
            }
        });
        return MeetingError.MEETING_ERROR_SUCCESS;
    }

    /**
     * What the meeting screen does when the user leaves: DISCONNECTING, then IDLE. Only the host can
     * end the meeting for everybody; otherwise endMeeting is treated as leaving. Does nothing when
     * there is no meeting or it is already being left.
     */
    public void leaveCurrentMeeting(boolean endMeeting) {
        if (status == MeetingStatus.MEETING_STATUS_IDLE
                || status == MeetingStatus.MEETING_STATUS_DISCONNECTING) {
            return;
        }
        final long ret = endMeeting && host ? 1L : 0L;
        steps(MeetingStatus.MEETING_STATUS_DISCONNECTING, MeetingStatus.MEETING_STATUS_IDLE, new Runnable() {
            @Override
            public void run() {
                inMeetingService.onMeetingLeft(ret);
            }
        });
    }

    /** Now in the first state; the listeners hear of it, then of the second, then `after` runs. */
    private void steps(final MeetingStatus first, final MeetingStatus second, final Runnable after) {
        status = first;
        final int gen = ++generation;
        post(gen, new Runnable() {
            @Override
            public void run() {
                report(first);
                post(gen, new Runnable() {
                    @Override
                    public void run() {
                        status = second;
                        report(second);
                        after.run();
                    }
                });
            }
        });
    }

    /** The state as of the last call (CONNECTING right after a successful join/start). */
    public MeetingStatus getMeetingStatus() {
        return status;
    }

    /** Number of the meeting last joined or started (kept after leaving, replaced by the next one). */
    public String getCurrentMeetingNumber() {
        return meetingNumber;
    }

    /** Password the last meeting was joined with (null for a start). */
    public String getCurrentPassword() {
        return password;
    }

    /** Options the last meeting was joined (JoinMeetingOptions) or started (StartMeetingOptions) with. */
    public MeetingOptions getCurrentOptions() {
        return options;
    }

    /** Whether the last meeting was started (as host) rather than joined. */
    public boolean isCurrentMeetingHost() {
        return host;
    }

    /** Drops the steps still queued; used when the SDK is initialised again. */
    void invalidate() {
        generation++;
        listeners.clear();
    }

    private void report(MeetingStatus s) {
        for (MeetingServiceListener l : new ArrayList<>(listeners)) {
            l.onMeetingStatusChanged(s, 0, 0);
        }
    }

    private void post(final int gen, final Runnable step) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    step.run();
                }
            }
        });
    }
}
