// Stand-in for the meeting SDK's result codes of MeetingService.joinMeeting / startMeeting.
package us.zoom.sdk;

public final class MeetingError {

    public static final int MEETING_ERROR_SUCCESS = 0;
    /** The network cannot be reached (the app shows "check network"); never produced by this stand-in. */
    public static final int MEETING_ERROR_NETWORK_UNAVAILABLE = 3;
    /** A meeting is already being joined, held or left. */
    public static final int MEETING_ERROR_ALREADY_IN_MEETING = 20;
    /** An empty meeting number or display name. */
    public static final int MEETING_ERROR_INVALID_ARGUMENTS = 99;

    private MeetingError() {
    }
}
