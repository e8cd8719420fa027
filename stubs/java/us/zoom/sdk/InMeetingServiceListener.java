// Stand-in for the meeting SDK's in-meeting callbacks (InMeetingService.addListener).
package us.zoom.sdk;

import java.util.List;

public interface InMeetingServiceListener {

    void onActiveSpeakerVideoUserChanged(long userId);

    void onActiveVideoUserChanged(long userId);

    void onChatMessageReceived(InMeetingChatMessage msg);

    void onFreeMeetingReminder(boolean isOriginalHost, boolean canUpgrade, boolean isFirstGift);

    void onHostAskStartVideo(long userId);

    void onHostAskUnMute(long userId);

    void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler handler);

    void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand);

    void onMeetingCoHostChanged(long userId);

    void onMeetingFail(int errorCode, int internalErrorCode);

    void onMeetingHostChanged(long userId);

    /** The user has left the meeting: ret is 0 after a leave, 1 after the host ended the meeting. */
    void onMeetingLeaveComplete(long ret);

    void onMeetingNeedColseOtherMeeting(InMeetingEventHandler handler);

    void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName,
                                            InMeetingEventHandler handler);

    void onMeetingSecureKeyNotification(byte[] key);

    /** Users (by id) who joined the meeting; the own user when the meeting has been entered. */
    void onMeetingUserJoin(List<Long> userList);

    void onMeetingUserLeave(List<Long> userList);

    void onMeetingUserUpdated(long userId);

    void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError error);

    void onMyAudioSourceTypeChanged(int type);

    void onSilentModeChanged(boolean inSilentMode);

    void onSpotlightVideoChanged(boolean on);

    void onUserAudioStatusChanged(long userId);

    void onUserAudioTypeChanged(long userId);

    void onUserNetworkQualityChanged(long userId);

    void onUserVideoStatusChanged(long userId);

    void onWebinarNeedRegister();
}
