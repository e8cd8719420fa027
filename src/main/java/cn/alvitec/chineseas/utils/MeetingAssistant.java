/*
 * Starts or joins meetings through the Zoom SDK and reports each session to a server over socket
 * events. joinMeeting and both startMeeting overloads store the context, the session type (1 for
 * join, 2 for start), the meeting number and the display name in static fields, clear the success
 * flag, and register the shared status listener before they call the SDK. As the SDK reports
 * status changes, the listener closes the progress dialog on connecting and sends a join or open
 * event once in the meeting. On disconnecting it sends a quit event only if the server answered
 * that earlier event with code 200. The token and email sent with each event are read from the
 * TokenBean JSON saved under PrefUtil.SP_MY_INFO on every status change, and since all state is
 * static only the latest start or join is tracked.
 */
package cn.alvitec.chineseas.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.bean.TokenBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.socket.client.Ack;

import java.util.List;

import org.json.JSONObject;

import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingChatMessage;
import us.zoom.sdk.InMeetingEventHandler;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingError;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingSettingsHelper;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomSDK;

public class MeetingAssistant {

    /**
     * Set by every successful entry into a join or start, and used by the listener to read the
     * saved user info.
     */
    private static Context mContext; // 上下文
    /**
     * 1 after joinMeeting, 2 after either startMeeting, and the int default 0 before either has
     * run. The listener picks its socket event by this value and ignores other values.
     */
    private static int mType; // 类型
    /**
     * Sent in every socket event for the current session.
     */
    private static String mMeetingNo; // 会议号
    /**
     * Starts as the device model. joinMeeting replaces it with the name it is given, and
     * startMeeting with the name from the saved token info.
     */
    private static String mDisplayName = Build.MODEL; // 用户名
    /**
     * Reset to false by each start or join, and set true only by a socket ack with code 200. Quit
     * events are sent only while it is true.
     */
    private static boolean isStartOrJoinSuccessed = false; // 会议是否成功开启或加入

    /**
     * 会议状态监听
     */
    private static MeetingServiceListener mMeetingServiceListener = new MeetingServiceListener() {

        // Runs for every status the SDK reports, but only connecting, in-meeting and disconnecting
        // lead to any action.
        @Override
        public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode,
                                           int internalErrorCode) {
            // These stay at their start values if the saved info is missing or cannot be parsed.
            String email = "";
            String token = "";
            try {
                // Gson returns null for a null string, so with nothing saved, bean is null. The
                // next call then throws, the catch below swallows it, and the status handling
                // still goes on.
                TokenBean bean = new Gson().fromJson(
                        PrefUtil.getString(mContext, PrefUtil.SP_MY_INFO, null),
                        new TypeToken<TokenBean>() {
                        }.getType());

                token = bean.getToken();

                email = bean.getEmail();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closes the dialog that joinMeeting or the four-argument startMeeting opened, once
            // the SDK begins connecting.
            if (meetingStatus == MeetingStatus.MEETING_STATUS_CONNECTING) {
                ProgressDlgUtil.dismiss();
            } else if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING) {

                if (mType == 1) { // 加入会议
                    // The server's reply comes back later through the Ack callback, so the success
                    // flag is set only after that reply, not when this call returns.
                    SocketNetUtil.joinMeetingEvent(mMeetingNo, token, email, mDisplayName, new Ack() {

                        @Override
                        public void call(Object... args) {

                            try {
                                // The ack's first argument is turned into a string and parsed as
                                // JSON. If there is no argument or it is not a JSON object, the
                                // catch below swallows the failure and the flag stays false.
                                JSONObject obj = new JSONObject(args[0].toString());
                                // If the key is missing or the value is not an Integer, this
                                // throws and is swallowed, and the join does not count.
                                int code = (Integer) obj.get("code");
                                // Only the server's 200 counts as success.
                                isStartOrJoinSuccessed = code == 200;
                                String msg = (String) obj.get("msg");
                                // The log line says "joined" whatever code came back. The real
                                // outcome is the flag set above.
                                LogUtil.i("Socket - 成功加入会议 - 会议号：" + mMeetingNo + "，用户名：" + mDisplayName + "   " + obj.toString());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else if (mType == 2) { // 开启会议
                    // The start path sends the open event in place of the join event, with the
                    // same arguments and the same handling of the ack.
                    SocketNetUtil.openMeetingEvent(mMeetingNo, token, email, mDisplayName, new Ack() {

                        @Override
                        public void call(Object... args) {

                            try {
                                JSONObject obj = new JSONObject(args[0].toString());
                                int code = (Integer) obj.get("code");
                                // The same rule as for joining: only code 200 lets the later quit
                                // event be sent.
                                isStartOrJoinSuccessed = code == 200;
                                String msg = (String) obj.get("msg");
                                LogUtil.i("Socket - 成功开启会议 - 会议号：" + mMeetingNo + "，用户名：" + mDisplayName + "   " + obj.toString());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } else if (meetingStatus == MeetingStatus.MEETING_STATUS_DISCONNECTING) {

                // A quit event is sent only for a session whose join or open event the server
                // acknowledged with 200. The join and start branches send the same arguments and
                // differ only in the log text.
                if (isStartOrJoinSuccessed && mType == 1) { // 成功离开会议
                    SocketNetUtil.quitMeetingEvent(mMeetingNo, token, email, mDisplayName, "1", new Ack() {

                        @Override
                        public void call(Object... args) {

                            try {
                                JSONObject obj = new JSONObject(args[0].toString());
                                // The quit ack is only logged. The flag is not changed here, so it
                                // stays true until the next start or join clears it.
                                int code = (Integer) obj.get("code");
                                String msg = (String) obj.get("msg");
                                LogUtil.i("Socket - 成功离开会议 - 会议号：" + mMeetingNo + "，用户名：" + mDisplayName + "   " + obj.toString());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else if (isStartOrJoinSuccessed && mType == 2) { // 成功结束会议
                    // Ending a started meeting sends the same quit event as leaving a joined one.
                    SocketNetUtil.quitMeetingEvent(mMeetingNo, token, email, mDisplayName, "1", new Ack() {

                        @Override
                        public void call(Object... args) {

                            try {
                                JSONObject obj = new JSONObject(args[0].toString());
                                int code = (Integer) obj.get("code");
                                String msg = (String) obj.get("msg");
                                LogUtil.i("Socket - 成功结束会议 - 会议号：" + mMeetingNo + "，用户名：" + mDisplayName + "   " + obj.toString());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        }
    };

    /**
     * 获取会议类型
     */
    public static int getMeetingType() {
        // Lets callers tell whether the latest session was joined (1) or started (2). It returns 0
        // if neither has run yet.
        return mType;
    }

    /**
     * 获取会议Service
     */
    public static MeetingService getMeetingService(Context context) {
        // Each of the three getters checks that the SDK is initialized, shows a long toast and
        // returns null if it is not, so callers must check for null.
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if (!zoomSDK.isInitialized()) {
            Toast.makeText(context, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return null;
        }

        // Used by joinMeeting and both startMeeting overloads to register the listener and begin
        // the session.
        return zoomSDK.getMeetingService();
    }

    /**
     * 获取会议中Service
     */
    public static InMeetingService getInMeetingService(Context context) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if (!zoomSDK.isInitialized()) {
            Toast.makeText(context, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return null;
        }
        // Used only by test below.
        return zoomSDK.getInMeetingService();
    }

    /**
     * 获取会议配置文件Helper
     */
    public static MeetingSettingsHelper getMeetingSettingsHelper(Context context) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            Toast.makeText(context, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return null;
        }
        // Used only by joinMeeting, to turn on automatic VoIP.
        return zoomSDK.getMeetingSettingsHelper();
    }

    /**
     * 加入会议
     */
    public static int joinMeeting(final Context context, String number, String name, String password) {
        // Both lookups run before either null check. With the SDK not initialized, this shows the
        // toast twice.
        MeetingService meetingService = getMeetingService(context);
        MeetingSettingsHelper helper = getMeetingSettingsHelper(context);

        // 判空
        if (meetingService == null) {
            // -1 is returned before any static field changes, so the previous session's state
            // stays as it was.
            return -1;
        }

        if (helper == null) {
            return -1;
        }

        // The fields are filled before the listener is registered and before the SDK call, because
        // the listener reads them on every status change.
        mContext = context;
        mType = 1;
        mMeetingNo = number;
        mDisplayName = name;
        // Cleared so that an earlier session's success cannot lead to a quit event for this one.
        isStartOrJoinSuccessed = false;

        // 注册会议监听
        meetingService.addListener(mMeetingServiceListener);

        // 加入会议参数设置
        JoinMeetingOptions opts = new JoinMeetingOptions();
        opts.no_dial_in_via_phone = true;
        opts.no_dial_out_to_phone = true;
        opts.no_invite = true;

        // 自动使用VOIP
        helper.setAutoConnectVoIPWhenJoinMeeting(true);

        // 显示进度框
        ProgressDlgUtil.show(context, CommonUtil.getString(R.string.loading_join));

        // mDisplayName equals name here, since it was just set from it.
        int ret = meetingService.joinMeeting(context, number, mDisplayName, password, opts);
        // A call refused at once reports no connecting status, so its dialog closes here.
        if (ret != MeetingError.MEETING_ERROR_SUCCESS) {
            ProgressDlgUtil.dismiss();
        }
        // The SDK's result is returned unchanged. MEETING_ERROR_SUCCESS means only that the
        // request was accepted, and the status listener reports what follows.
        return ret;
    }

    /**
     * 开启会议
     */
    public static int startMeeting(final Context context, boolean videoOff, String number) {

        // This overload opens no dialog itself, yet each failure path below calls dismiss. dismiss
        // does nothing when no dialog is open.
        MeetingService meetingService = getMeetingService(context);

        if (meetingService == null) {
            ProgressDlgUtil.dismiss();
            return -1;
        }

        // An empty number returns -2 with a toast, before any static field changes.
        if (number.length() == 0) {
            ProgressDlgUtil.dismiss();
            ToastUtil.showToast(context, "You need to enter a scheduled meeting number.");
            return -2;
        }

        // The display name comes from the saved user info, not from a parameter. If nothing is
        // saved, tokenBean is null and reading its name throws, with mType already set to 2.
        mType = 2;
        TokenBean tokenBean = new Gson().fromJson(
                PrefUtil.getString(context, PrefUtil.SP_MY_INFO, null),
                new TypeToken<TokenBean>() {
                }.getType());
        mContext = context;
        mMeetingNo = number;
        mDisplayName = tokenBean.getName();
        isStartOrJoinSuccessed = false;

        // 注册会议监听
        meetingService.addListener(mMeetingServiceListener);

        // 开启会议参数设置
        StartMeetingOptions opts = new StartMeetingOptions();
        opts.no_driving_mode = true;
        // videoOff maps straight to no_video, so true starts the meeting with video off.
        opts.no_video = videoOff;
        opts.no_dial_in_via_phone = true;
        opts.no_dial_out_to_phone = true;
        opts.no_invite = true;

        // Unlike the join, the start call passes no display name. mDisplayName is used only in the
        // socket events.
        int ret = meetingService.startMeeting(context, number, opts);
        if (ret != MeetingError.MEETING_ERROR_SUCCESS) {
            ProgressDlgUtil.dismiss();
        }
        return ret;
    }

    /**
     * 开启会议
     */
    public static int startMeeting(final Context context, boolean videoOff, boolean audioOff, String number) {

        MeetingService meetingService = getMeetingService(context);

        // Both early returns come before the dialog is opened, so there is nothing to close on
        // these paths.
        if (meetingService == null) {
            return -1;
        }

        if (number.length() == 0) {
            ToastUtil.showToast(context, "You need to enter a scheduled meeting number.");
            return -2;
        }

        mType = 2;
        // Reads the same saved user info as the listener does, to get the name for the socket
        // events.
        TokenBean tokenBean = new Gson().fromJson(
                PrefUtil.getString(context, PrefUtil.SP_MY_INFO, null),
                new TypeToken<TokenBean>() {
                }.getType());
        mContext = context;
        mMeetingNo = number;
        mDisplayName = tokenBean.getName();
        isStartOrJoinSuccessed = false;

        // 注册会议监听
        meetingService.addListener(mMeetingServiceListener);

        // 开启会议参数设置
        StartMeetingOptions opts = new StartMeetingOptions();
        opts.no_driving_mode = true;
        opts.no_video = videoOff;
        opts.no_audio = audioOff;
        opts.no_dial_in_via_phone = true;
        opts.no_dial_out_to_phone = true;
        opts.no_invite = true;

        // 显示进度框
        ProgressDlgUtil.show(context, CommonUtil.getString(R.string.loading_start));

        int ret = meetingService.startMeeting(context, number, opts);
        if (ret != MeetingError.MEETING_ERROR_SUCCESS) {
            ProgressDlgUtil.dismiss();
        }
        return ret;
    }


    /**
     * Registers a new listener whose callbacks all have empty bodies, so events reach it and are
     * ignored. It uses the service without a null check.
     */
    public static void test(final Context context) {

        InMeetingService mInMeetingService = getInMeetingService(context);

        mInMeetingService.addListener(new InMeetingServiceListener() {
            @Override
            public void onActiveSpeakerVideoUserChanged(long l) {

            }

            @Override
            public void onActiveVideoUserChanged(long l) {

            }

            @Override
            public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {

            }

            @Override
            public void onFreeMeetingReminder(boolean b, boolean b1, boolean b2) {

            }

            @Override
            public void onHostAskStartVideo(long l) {

            }

            @Override
            public void onHostAskUnMute(long l) {

            }

            @Override
            public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {

            }

            @Override
            public void onLowOrRaiseHandStatusChanged(long l, boolean b) {
            }

            @Override
            public void onMeetingCoHostChanged(long l) {

            }

            @Override
            public void onMeetingFail(int i, int i1) {

            }

            @Override
            public void onMeetingHostChanged(long l) {

            }

            @Override
            public void onMeetingLeaveComplete(long l) {

            }

            @Override
            public void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {

            }

            @Override
            public void onMeetingNeedPasswordOrDisplayName(boolean b, boolean b1, InMeetingEventHandler inMeetingEventHandler) {

            }

            @Override
            public void onMeetingSecureKeyNotification(byte[] bytes) {

            }

            @Override
            public void onMeetingUserJoin(List<Long> list) {

            }

            @Override
            public void onMeetingUserLeave(List<Long> list) {

            }

            @Override
            public void onMeetingUserUpdated(long l) {

            }

            @Override
            public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {

            }

            @Override
            public void onMyAudioSourceTypeChanged(int i) {

            }

            @Override
            public void onSilentModeChanged(boolean b) {

            }

            @Override
            public void onSpotlightVideoChanged(boolean b) {

            }

            @Override
            public void onUserAudioStatusChanged(long l) {

            }

            @Override
            public void onUserAudioTypeChanged(long l) {

            }

            @Override
            public void onUserNetworkQualityChanged(long l) {

            }

            @Override
            public void onUserVideoStatusChanged(long l) {

            }

            @Override
            public void onWebinarNeedRegister() {

            }
        });
    }
}
