// Stand-in for the meeting SDK's options of MeetingService.startMeeting (the fields are in MeetingOptions).
package us.zoom.sdk;

public class StartMeetingOptions extends MeetingOptions {
}
