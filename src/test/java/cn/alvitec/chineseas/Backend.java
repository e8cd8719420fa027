package cn.alvitec.chineseas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.alvitec.chineseas.ui.activity.LoginActivity;
import cn.alvitec.chineseas.ui.activity.MainActivity;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.ProjectUtil;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: the stand-in server (stubs/server, reached through the JVM's proxy settings), and
 * the main looper of the app.
 */
public final class Backend {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private Backend() {
    }

    /** Runs each test in UTC+8 (Asia/Shanghai), so that local and UTC texts differ. */
    public static TestRule zoned() {
        return new ExternalResource() {
            private final TimeZone saved = TimeZone.getDefault();

            @Override
            protected void before() {
                TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(saved);
            }
        };
    }

    /** Runs the main looper until the condition holds, as the app would while a request is out. */
    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // A bounded number of tasks: a download's polling keeps posting to the looper.
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                    looper.runOneTask();
                }
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper until the app's HTTP utility has no call out and every reply is handled. */
    public static void awaitQuiet() {
        final okhttp3.Dispatcher dispatcher =
                kangdongpu.common.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        await("the app's requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no thread runs inside the screen's own code, such as a callback left blocked. */
    public static void awaitNoThreadIn(final Class<?> screen) {
        await("no thread left in " + screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().startsWith(screen.getName() + "$")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    /** Signs in on the stand-in's login page as a user would; returns the callback page's text. */
    public static String signInPage(String email, String password) throws Exception {
        FormBody form = new FormBody.Builder().add("email", email).add("password", password).build();
        Request request = new Request.Builder().url("https://conference.example/login/client").post(form).build();
        return HTTP.newCall(request).execute().body().string();
    }

    /** A signed-in user, saved as OAuthActivity saves it after the SDK login. */
    public static JSONObject signedIn(String email, String password) throws Exception {
        String json = signInPage(email, password);
        PrefUtil.putString(RuntimeEnvironment.getApplication(), PrefUtil.SP_MY_INFO, json);
        return new JSONObject(json);
    }

    /** MainActivity of a signed-in user, opened with the extras OAuthActivity gives it. */
    public static MainActivity main(JSONObject user) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("username", user.getString("email")).putExtra("nickname", user.getString("name"));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A meeting scheduled for the user on the server (as AppointmentActivity sends it); its id. */
    public static String createMeeting(JSONObject user, String topic, String startUtc, int minutes, boolean mute)
            throws Exception {
        JSONObject meeting = new JSONObject().put("topic", topic).put("start_time", startUtc)
                .put("duration", String.valueOf(minutes)).put("password", "").put("mute", mute);
        Request request = new Request.Builder().url("https://meeting.example/v1/meeting/create?token=" + user.getString("token"))
                .post(RequestBody.create(MediaType.parse("application/json"), meeting.toString())).build();
        return new JSONObject(HTTP.newCall(request).execute().body().string()).getString("id");
    }

    /** What the stand-in server recorded: meetings, outbox, socket records and sockets. */
    public static JSONObject state() throws Exception {
        Request request = new Request.Builder().url("https://api.example/v1/debug/state").build();
        return new JSONObject(HTTP.newCall(request).execute().body().string());
    }

    /** This device's socket as the server lists it, or null. */
    public static JSONObject serverSocket() throws Exception {
        String device = ProjectUtil.getUniqueId(RuntimeEnvironment.getApplication());
        JSONArray sockets = state().getJSONArray("sockets");
        for (int i = 0; i < sockets.length(); i++) {
            if (device.equals(sockets.getJSONObject(i).getString("deviceId"))) {
                return sockets.getJSONObject(i);
            }
        }
        return null;
    }

    /** Opens the launcher, LoginActivity, as the host does. */
    public static LoginActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.alvitec.chineseas");
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** Opens the launcher and waits until the server has verified its socket. */
    public static LoginActivity launchVerified() {
        LoginActivity login = launch();
        await("the socket verified", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject socket = serverSocket();
                return socket != null && socket.getBoolean("verified");
            }
        });
        return login;
    }

    /** Waits for the server's socket record of this device's event whose field has the value. */
    public static JSONObject awaitRecord(final String event, final String field, final String value) {
        final String device = ProjectUtil.getUniqueId(RuntimeEnvironment.getApplication());
        final JSONObject[] found = new JSONObject[1];
        await(event + " recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray records = state().getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    JSONObject r = records.getJSONObject(i);
                    if (event.equals(r.getString("event")) && device.equals(r.getString("deviceId"))
                            && value.equals(r.getString(field))) {
                        found[0] = r;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Builds and starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
