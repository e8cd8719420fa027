package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.alvitec.chineseas.ui.activity.LoginActivity;
import cn.alvitec.chineseas.utils.ProjectUtil;
import cn.alvitec.chineseas.utils.SocketNetUtil;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Socket presence: verification, heartbeat, staleness and disconnect. */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {

    private static long staleness() throws Exception {
        Field field = SocketNetUtil.class.getDeclaredField("mTimeStamp");
        field.setAccessible(true);
        return field.getLong(null);
    }

    /** This device's socket on the server, or null. */
    private static JSONObject serverSocket() throws Exception {
        String deviceId = ProjectUtil.getUniqueId(RuntimeEnvironment.getApplication());
        JSONArray sockets = Backend.state().getJSONArray("sockets");
        for (int i = 0; i < sockets.length(); i++) {
            if (deviceId.equals(sockets.getJSONObject(i).getString("deviceId"))) {
                return sockets.getJSONObject(i);
            }
        }
        return null;
    }

    private static Callable<Boolean> verifiedWith(final int heartbeats) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject socket = serverSocket();
                return socket != null && socket.getBoolean("verified") && socket.getInt("heartbeats") >= heartbeats;
            }
        };
    }

    private static int verify(String key) throws Exception {
        final CountDownLatch acked = new CountDownLatch(1);
        final int[] code = new int[1];
        JSONObject data = ChineseAsApp.getCommonJsonObject().put("key", key);
        // SocketNetUtil's socket: the one of the first Application of this test JVM.
        Field socket = SocketNetUtil.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        ((Socket) socket.get(null)).emit("verificationEvent", data, new Ack() {
            @Override
            public void call(Object... args) {
                code[0] = ((JSONObject) args[0]).optInt("code");
                acked.countDown();
            }
        });
        acked.await(10, TimeUnit.SECONDS);
        return code[0];
    }

    @Test
    public void launcherConnectsVerifiesBeatsAndBackDisconnects() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        Backend.await("verification", verifiedWith(0));
        final long seeded = staleness();
        Backend.await("a heartbeat acknowledged", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return staleness() > seeded;
            }
        });
        login.onBackPressed();
        Backend.await("the socket gone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverSocket() == null;
            }
        });
    }

    @Test
    public void refusedKeyLeavesTheClockStaleAndStalenessReconnects() throws Exception {
        Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        Backend.await("verification", verifiedWith(0));
        String id = serverSocket().getString("id");

        assertEquals(401, verify("not-the-key"));
        long before = staleness();
        SocketNetUtil.heartHeatPongEvent();
        assertEquals(200, verify(ChineseAsApp.getCommonJsonObject().getString("key")));
        assertEquals(before, staleness());

        Field field = SocketNetUtil.class.getDeclaredField("mTimeStamp");
        field.setAccessible(true);
        field.setLong(null, System.currentTimeMillis() - 16000);
        SocketNetUtil.heartHeatPongEvent();
        Backend.await("a new verified socket", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject socket = serverSocket();
                return socket != null && socket.getBoolean("verified") && !id.equals(socket.getString("id"));
            }
        });
        SocketNetUtil.disconnectSocket();
    }
}
