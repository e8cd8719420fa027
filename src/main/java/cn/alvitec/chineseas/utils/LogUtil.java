package cn.alvitec.chineseas.utils;

import android.util.Log;

/**
 * Logcat with one fixed tag. A null message is logged as "null" (Log itself rejects null).
 */
public class LogUtil {

    private static final String TAG = "ChineseAS";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
