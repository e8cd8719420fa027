package cn.alvitec.chineseas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.alvitec.chineseas.utils.LogToFileUtil;
import cn.alvitec.chineseas.utils.LogUtil;
import cn.alvitec.chineseas.utils.ProjectUtil;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * The one Application instance: sets up file logging, the meeting SDK and the app socket.
 */
public class ChineseAsApp extends Application {

    private static ChineseAsApp instance;

    /**
     * Activities that other screens may close by name. Weak references, so a screen that finished
     * on its own is not kept alive here.
     */
    private static final Map<String, WeakReference<Activity>> destoryMap = new HashMap<>();

    private Socket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        LogToFileUtil.init(this);

        // 初始化会议SDK
        ZoomSDK.getInstance().initialize(this, new ZoomSDKInitializeListener() {
            @Override
            public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
                LogUtil.i("onZoomSDKInitializeResult: errorCode=" + errorCode
                        + ", internalErrorCode=" + internalErrorCode);
            }
        });

        // The socket is created once here; SocketNetUtil connects and disconnects it.
        mSocket = createSocket();
    }

    private Socket createSocket() {
        try {
            IO.Options options = new IO.Options();
            options.forceNew = false;
            return IO.socket(getString(R.string.socket_url), options);
        } catch (URISyntaxException e) {
            LogUtil.i("createSocket failed: " + e.getMessage());
            return null;
        }
    }

    public static ChineseAsApp getApplication() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Null when the socket address in the resources is not a valid URI.
     */
    public Socket getSocket() {
        return mSocket;
    }

    /**
     * A new object on every call, holding the fields every socket event carries.
     */
    public static JSONObject getCommonJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceId", ProjectUtil.getUniqueId(getContext()));
        jsonObject.put("key", getContext().getString(R.string.socket_key));
        return jsonObject;
    }

    /**
     * Registers an activity under a name; a later registration under the same name replaces it.
     */
    public static void addDestoryActivity(Activity activity, String name) {
        destoryMap.put(name, new WeakReference<>(activity));
    }

    /**
     * Finishes the activity registered under the name, if any, and forgets it.
     */
    public static void destoryActivity(String name) {
        WeakReference<Activity> reference = destoryMap.remove(name);
        Activity activity = reference != null ? reference.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
