package cn.alvitec.chineseas.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Network state, and a connectivity listener per context (one receiver per context).
 */
public class NetworkUtil {

    public static final int NETWORK_NONE = -1;  // 无网络
    public static final int NETWORK_MOBILE = 0; // 移动网络 (and any other non-wifi connection)
    public static final int NETWORK_WIFI = 1;   // wifi

    private static final Map<Context, BroadcastReceiver> receivers = new HashMap<>();

    public interface NetChangeListener {
        void onChangeListener(int status);
    }

    /**
     * The current connection: NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE.
     */
    @SuppressWarnings("deprecation")
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isNetConnect(int status) {
        return status != NETWORK_NONE;
    }

    /**
     * Reports every connectivity change to the listener until release(context). A second call for
     * the same context replaces the first listener.
     */
    @SuppressWarnings("deprecation")
    public static void initNetworkStateListener(Context context, final NetChangeListener listener) {
        release(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (listener != null) {
                    listener.onChangeListener(getNetWorkState(ctx));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            // System broadcasts still arrive at a not-exported receiver.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receivers.put(context, receiver);
    }

    public static void release(Context context) {
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
