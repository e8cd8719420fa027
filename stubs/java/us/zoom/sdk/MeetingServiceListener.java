// Stand-in for the meeting SDK's meeting-state callback (MeetingService.addListener).
package us.zoom.sdk;

public interface MeetingServiceListener {

    /** Reported on the main thread each time the meeting state changes; both codes are 0 here. */
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}
