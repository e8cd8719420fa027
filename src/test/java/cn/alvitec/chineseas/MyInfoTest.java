/*
 * Checks MyInfoActivity against the profile that Backend.signedIn saves, then logs out through the
 * UI and follows the resulting Login intent. The English test reads each field's text view, and
 * the zh test repeats two fields under Chinese resources. The log-out check also reflects into
 * SocketNetUtil's static socket to see that a Login started after log out registers no connect
 * listener.
 */
package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.alvitec.chineseas.ui.activity.LoginActivity;
import cn.alvitec.chineseas.ui.activity.MyInfoActivity;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.SocketNetUtil;

import io.socket.client.Socket;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My info: the saved profile, and log out. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    private static String text(MyInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndLogOutClearsEverythingAndReturnsToLogin() throws Exception {
        Backend.signedIn("alice@meeting.example", "alice123");
        // No intent extras are given: the activity reads the profile saved by signedIn.
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("Alice Admin", text(info, R.id.tv_info_name));
        assertEquals("alice@meeting.example", text(info, R.id.tv_info_account));
        assertEquals("7301234567", text(info, R.id.tv_info_meetid));
        assertEquals("https://meeting.example/j/7301234567", text(info, R.id.tv_info_ip));
        assertEquals("ADMIN", text(info, R.id.tv_info_type));
        assertEquals("300", text(info, R.id.tv_info_capacity));
        assertEquals("246135", text(info, R.id.tv_info_secret_key));

        // The socket is disconnected before log out, so the listener check later starts from a
        // socket that is not connected.
        SocketNetUtil.disconnectSocket();
        info.findViewById(R.id.tv_logout).performClick();
        // The profile saved under SP_MY_INFO is gone, so the null default comes back.
        assertNull(PrefUtil.getString(info, PrefUtil.SP_MY_INFO, null));
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A bit test, since the intent may carry other flags as well.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // ENTRANCE names the screen that opened Login.
        assertEquals("MyInfoActivity", login.getStringExtra("ENTRANCE"));

        // Back on Login after a log out, the socket stays as it was: not connected.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        // mSocket is a private static field, hence the reflection and the null target.
        Field socket = SocketNetUtil.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        assertFalse(((Socket) socket.get(null)).hasListeners(Socket.EVENT_CONNECT));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseNamesTheTypeAndTheCapacityUnit() throws Exception {
        Backend.signedIn("bob@meeting.example", "bob123");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Under the zh qualifier the type label and the capacity unit come from Chinese resources;
        // bob's capacity is 0.
        assertEquals("普通用户", text(info, R.id.tv_info_type));
        assertEquals("0 方", text(info, R.id.tv_info_capacity));
    }
}
