// Stand-in for the meeting SDK's settings helper: the one setting the app changes.
package us.zoom.sdk;

public class MeetingSettingsHelper {

    private boolean autoConnectVoIP;

    /** Whether audio over the internet connects by itself when a meeting is joined. */
    public void setAutoConnectVoIPWhenJoinMeeting(boolean enable) {
        autoConnectVoIP = enable;
    }
}
