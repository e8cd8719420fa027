// Stand-in for the meeting SDK's common meeting options (what the meeting screen offers).
package us.zoom.sdk;

public class MeetingOptions {

    /** Hide "dial in by phone". */
    public boolean no_dial_in_via_phone;
    /** Hide "call out to a phone". */
    public boolean no_dial_out_to_phone;
    /** Hide the invite control. */
    public boolean no_invite;
    /** No driving mode. */
    public boolean no_driving_mode;
    /** Enter with the camera off. */
    public boolean no_video;
    /** Enter without connecting audio. */
    public boolean no_audio;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{no_dial_in_via_phone=" + no_dial_in_via_phone
                + ", no_dial_out_to_phone=" + no_dial_out_to_phone + ", no_invite=" + no_invite
                + ", no_driving_mode=" + no_driving_mode + ", no_video=" + no_video
                + ", no_audio=" + no_audio + "}";
    }
}
