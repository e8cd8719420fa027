// Stand-in for the meeting SDK's chat message inside a meeting (InMeetingServiceListener.onChatMessageReceived).
package us.zoom.sdk;

public interface InMeetingChatMessage {

    /** The sender's user id in the meeting. */
    long getSenderUserId();

    /** The message text. */
    String getContent();
}
