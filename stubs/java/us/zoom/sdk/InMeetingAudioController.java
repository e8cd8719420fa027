// Stand-in for the meeting SDK's in-meeting audio controller: only its microphone error kinds.
package us.zoom.sdk;

public interface InMeetingAudioController {

    /** Why the microphone cannot be used (InMeetingServiceListener.onMicrophoneStatusError). */
    enum MobileRTCMicrophoneError {
        MobileRTCMicrophoneError_MicMuted,
        MobileRTCMicrophoneError_FeedbackDetected,
        MobileRTCMicrophoneError_MicUnavailable
    }
}
