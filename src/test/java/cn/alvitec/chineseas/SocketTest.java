/*
 * Checks SocketNetUtil's socket presence against the Backend server, reading and writing
 * SocketNetUtil's private static fields by reflection. verify emits verificationEvent on the app's
 * own socket and blocks on a latch until the ack returns the server's code. The first test waits
 * for heartbeats to move the mTimeStamp clock, then drops the engine connection to force a
 * reconnect with a new timer task, then leaves Login by a back press. The second test checks that
 * a refused key leaves the clock alone and that an old clock makes the next heartbeat reconnect.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.alvitec.chineseas.ui.activity.LoginActivity;
import cn.alvitec.chineseas.utils.MyTimerTask;
import cn.alvitec.chineseas.utils.SocketNetUtil;

import io.socket.client.Ack;
import io.socket.client.Manager;
import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Socket presence: verification, heartbeat, staleness and disconnect. */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {

    /**
     * Every field read here is static, so callers pass null as the instance.
     */
    private static Field field(String name) throws Exception {
        Field field = SocketNetUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** SocketNetUtil's staleness clock: when the last heartbeat was acknowledged. */
    private static long staleness() throws Exception {
        return field("mTimeStamp").getLong(null);
    }

    /** Sends verificationEvent with the key on the app's socket; the server's code. */
    private static int verify(String key) throws Exception {
        final CountDownLatch acked = new CountDownLatch(1);
        // A one-element array lets the ack callback, which runs on the socket's thread, hand the
        // code back.
        final int[] code = new int[1];
        JSONObject data = ChineseAsApp.getCommonJsonObject().put("key", key);
        // SocketNetUtil's socket: the one of the first Application of this test JVM.
        ((Socket) field("mSocket").get(null)).emit("verificationEvent", data, new Ack() {
            @Override
            public void call(Object... args) {
                code[0] = ((JSONObject) args[0]).optInt("code");
                acked.countDown();
            }
        });
        // If no ack comes within 10 seconds, the code stays 0 and the caller's assertion fails.
        acked.await(10, TimeUnit.SECONDS);
        return code[0];
    }

    @Test
    public void launcherConnectsVerifiesBeatsAndBackDisconnects() throws Exception {
        LoginActivity login = Backend.launchVerified();
        // Heartbeat acks raise mTimeStamp, so any later value above this one shows that an ack
        // came back.
        final long seeded = staleness();
        Backend.await("a heartbeat acknowledged", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return staleness() > seeded;
            }
        });

        // The connection drops: the client reconnects by itself and verifies again, and the
        // earlier heartbeat stops.
        final Object beating = field("mTimerTask").get(null);
        // Closing the engine.io transport under the Manager drops the connection without going
        // through SocketNetUtil, as a network loss would.
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((io.socket.engineio.client.Socket) engine.get(((Socket) field("mSocket").get(null)).io())).close();
        Backend.await("a new heartbeat", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Object now = field("mTimerTask").get(null);
                // A different, non-null task means the reconnect started its own heartbeat.
                return now != null && now != beating;
            }
        });
        Field stopped = MyTimerTask.class.getDeclaredField("mStopped");
        stopped.setAccessible(true);
        // The earlier task is marked stopped, so it no longer beats alongside the new one.
        assertTrue(stopped.getBoolean(beating));
        // Back on Login disconnects, after which the server holds no socket for this client.
        login.onBackPressed();
        Backend.await("the socket gone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Backend.serverSocket() == null;
            }
        });
    }

    @Test
    public void refusedKeyLeavesTheClockStaleAndStalenessReconnects() throws Exception {
        Backend.launchVerified();
        // The server's id for the current socket, used to tell a later reconnect apart.
        final String id = Backend.serverSocket().getString("id");

        // The refused key is answered with 401.
        assertEquals(401, verify("not-the-key"));
        long before = staleness();
        // A heartbeat sent after the refusal is expected to leave the clock where it was.
        SocketNetUtil.heartHeatPongEvent();
        // Acks come in order: once this one is back, the refused heartbeat's has been handled.
        assertEquals(200, verify(ChineseAsApp.getCommonJsonObject().getString("key")));
        assertEquals(before, staleness());

        // Setting the clock 16 seconds back is expected to make the next heartbeat treat the
        // socket as stale.
        field("mTimeStamp").setLong(null, System.currentTimeMillis() - 16000);
        SocketNetUtil.heartHeatPongEvent();
        Backend.await("a new verified socket", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject socket = Backend.serverSocket();
                // A verified socket with a new id means the stale socket was replaced and the new
                // one verified again.
                return socket != null && socket.getBoolean("verified") && !id.equals(socket.getString("id"));
            }
        });
        // Disconnects so the static socket does not carry into later tests in the same JVM.
        SocketNetUtil.disconnectSocket();
    }
}
