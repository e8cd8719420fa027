// Stand-in for the meeting SDK's options of MeetingService.joinMeeting (the fields are in MeetingOptions).
package us.zoom.sdk;

public class JoinMeetingOptions extends MeetingOptions {
}
