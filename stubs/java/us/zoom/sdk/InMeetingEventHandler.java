// Stand-in for the meeting SDK's handler passed with in-meeting questions (name/password, close other meeting).
package us.zoom.sdk;

public interface InMeetingEventHandler {

    /** Answers a name-and-password question; returns whether the answer was taken. */
    boolean setMeetingNamePassword(String password, String displayName);
}
