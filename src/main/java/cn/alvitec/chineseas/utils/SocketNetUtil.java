/*
 * Keeps one Socket.IO client, taken from the application when the class loads, and sends the app's
 * meeting events over it. Each event carries a JSON body, built from the common JSON object plus
 * the call's own fields, and an Ack that receives the server's reply. Connecting registers a
 * connect listener that sends a verification event. A reply with code 200 records the time and
 * starts a heartbeat task every 5000 ms. Each heartbeat sends the current time as "count", and its
 * ack stores the echoed count as the last-seen timestamp; after more than 15 seconds without one,
 * the next heartbeat disconnects and reconnects before sending.
 */
package cn.alvitec.chineseas.utils;

import android.os.SystemClock;

import cn.alvitec.chineseas.ChineseAsApp;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketNetUtil {
    /**
     * Set once in the static initializer; connect and disconnect do nothing while it is null, and
     * the emit methods need it non-null.
     */
    private static Socket mSocket;
    /**
     * Scratch body, replaced on every emit and shared by the synchronized emit methods, which lock
     * on the class.
     */
    private static JSONObject mJsonObject;
    /**
     * The running heartbeat task, or null when none runs; interruptLoop stops and clears it.
     */
    private static MyTimerTask mTimerTask;
    /**
     * Wall-clock millis of the last successful verification or the last heartbeat ack's echoed
     * count; heartHeatPongEvent measures the time since it.
     */
    private static long mTimeStamp;
    private static Emitter.Listener onConnect = new Emitter.Listener() {//连接激活通信
        @Override
        public void call(Object... args) {
            LogUtil.i("onConnect");
            SocketNetUtil.verificationEvent(new Ack() {//验证密钥的通信
                @Override
                public void call(Object... args) {
                    try {
                        // The ack's first argument is parsed as JSON from its string form; a
                        // missing argument or a code that is not an Integer throws and is only
                        // logged, so no heartbeat starts.
                        JSONObject result = new JSONObject(args[0].toString());
                        int code = (Integer) result.get("code");
                        String msg = (String) result.get("msg");
                        LogUtil.i("verificationEvent --- Ack callback: " + result.toString());
                        if (code == 200) {
                            // Seeding the timestamp here keeps the first heartbeat, 5 s later,
                            // from measuring against an old value and forcing a reconnect.
                            mTimeStamp = System.currentTimeMillis();//定时确认心跳包
                            // A reconnect verifies again: the earlier heartbeat stops first.
                            interruptLoop();
                            mTimerTask = new MyTimerTask(5000L, new TimerTask() {
                                @Override
                                public void run() {
                                    SocketNetUtil.heartHeatPongEvent();
                                }
                            });
                            mTimerTask.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    private static Emitter.Listener onDisconnect = new Emitter.Listener() {// 连接断开通信
        @Override
        public void call(Object... args) {
            SocketNetUtil.interruptLoop();
            mSocket.connect();
            SystemClock.sleep(10000);
            LogUtil.d("Socket onDisconnect，正在尝试重连...");
        }
    };
    private static Emitter.Listener onConnectError = new Emitter.Listener() {//连接异常通信
        @Override
        public void call(Object... args) {
            SocketNetUtil.interruptLoop();
            mSocket.connect();
            SystemClock.sleep(10000);
            LogUtil.d("Socket onConnectError,正在尝试重连...");
        }
    };

    static {
        mSocket = ChineseAsApp.getApplication().getSocket();
    }

    // 连接至socket服务器
    public static void connectToSocket() {
        if (mSocket != null) {
            // The listener is registered before connecting so the verification handshake runs on
            // the connect event.
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.connect();
            LogUtil.i("connectToSocket");
        }
    }

    // 断开连接socket服务器
    public static void disconnectSocket() {
        if (mSocket != null) {
            // off() with no arguments then removes every listener. The heartbeat also stops, so no
            // heartbeat fires while disconnected.
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off();
            mSocket.disconnect();
            interruptLoop();
            LogUtil.i("disconnectSocket");
        }
    }

    // 停止心跳定时任务
    private static void interruptLoop() {
        if (mTimerTask != null) {
            mTimerTask.stop();
            mTimerTask = null;
        }
    }

    // 验证密钥
    public static synchronized void verificationEvent(Ack ack) {
        try {
            // A JSONException from building the body is only logged, and no event is sent.
            mJsonObject = ChineseAsApp.getCommonJsonObject();
            mSocket.emit("verificationEvent", mJsonObject, ack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 开启会议
    public static synchronized void openMeetingEvent(String meetingNo, String token, String userEmail,
                                                     String userName, Ack ack) {
        try {
            // The four fields below go on top of the common object; joinMeetingEvent sends the
            // same fields under another event name.
            mJsonObject = ChineseAsApp.getCommonJsonObject();
            mJsonObject.put("meetingNo", meetingNo);
            mJsonObject.put("token", token);
            mJsonObject.put("userEmail", userEmail);
            mJsonObject.put("userName", userName);
            mSocket.emit("openMeetingEvent", mJsonObject, ack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加入会议
    public static synchronized void joinMeetingEvent(String meetingNo, String token, String userEmail,
                                                     String userName, Ack ack) {
        try {
            mJsonObject = ChineseAsApp.getCommonJsonObject();
            mJsonObject.put("meetingNo", meetingNo);
            mJsonObject.put("token", token);
            mJsonObject.put("userEmail", userEmail);
            mJsonObject.put("userName", userName);
            mSocket.emit("joinMeetingEvent", mJsonObject, ack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 退出会议
    public static synchronized void quitMeetingEvent(String meetingNo, String token, String userEmail,
                                                     String userName, String type, Ack ack) {
        try {
            mJsonObject = ChineseAsApp.getCommonJsonObject();
            mJsonObject.put("meetingNo", meetingNo);
            mJsonObject.put("token", token);
            mJsonObject.put("userEmail", userEmail);
            mJsonObject.put("userName", userName);
            // type is the one field beyond those of the open and join events.
            mJsonObject.put("type", type);
            mSocket.emit("quitMeetingEvent", mJsonObject, ack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //心跳包
    public static synchronized void heartHeatPongEvent() {
        try {
            mJsonObject = ChineseAsApp.getCommonJsonObject();
            // The server's ack returns this count and it becomes the new timestamp, so the check
            // below measures the time since the last answered heartbeat.
            mJsonObject.put("count", System.currentTimeMillis());
            // Integer division gives whole seconds: a last ack 16 s ago gives 16000 / 1000 = 16 >
            // 15 and a reconnect, while 15.9 s gives 15 and nothing. With 5 s heartbeats this
            // allows about three unanswered beats.
            if ((System.currentTimeMillis() - mTimeStamp) / 1000 > 15) {//确认接收服务器发送的心跳包
                disconnectSocket();//超时未收到回执，断开连接再次链接
                connectToSocket();
            }
            // The heartbeat is sent even right after a reconnect.
            mSocket.emit("heartHeatPongEvent", mJsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject jsonObject = new JSONObject(args[0].toString());
                        int code = (Integer) jsonObject.get("code");
                        String msg = (String) jsonObject.get("msg");
                        // A count that is not a Long throws ClassCastException, which is caught
                        // below and leaves the timestamp unchanged.
                        mTimeStamp = (Long) jsonObject.get("count");
                        LogUtil.d("DeviceId: " + ProjectUtil.getUniqueId(ChineseAsApp.getContext())
                                + ", heartHeatPongEvent --- Ack callback: " + jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
