/*
 * Stores and reads booleans, strings and ints in one private SharedPreferences file of the app,
 * and clears that file together with WebView cookies. Every call looks up the file by the same
 * name, so every method sees the same entries. The key constants name the entries. SP_MY_INFO
 * holds the JSON that MeetingAssistant parses as a TokenBean.
 */
package cn.alvitec.chineseas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

public class PrefUtil {

    public static final String SP_USER_LOGIN = "SP_USER_LOGIN"; // 用户登录状态
    public static final String SP_USER_INFO = "SP_USER_INFO"; // 用户信息

    public static final String SP_MY_INFO = "SP_MY_INFO"; // 我的信息 token

    // SP文件名
    private static final String SHARE_PREFS_NAME = "alexsample";

    // 保存boolean
    public static void putBoolean(Context context, String key, boolean value) {
        // MODE_PRIVATE keeps the file readable by this app only.
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(key, value);

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        editor.apply();
    }

    // 获取boolean
    public static boolean getBoolean(Context context, String key, boolean defValue) {

        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);

        // The default is returned when the key is absent. A key stored with a different type makes
        // getBoolean throw ClassCastException, and the same holds for getString and getInt.
        return sp.getBoolean(key, defValue);
    }

    // 保存String
    public static void putString(Context context, String key, String value) {

        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, value);

        editor.apply();
    }

    // 获取String
    public static String getString(Context context, String key, String defvalue) {

        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);

        return sp.getString(key, defvalue);
    }

    // 保存int
    public static void putInt(Context context, String key, int value) {

        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(key, value);

        editor.apply();
    }

    // 获取int
    public static int getInt(Context context, String key, int defvalue) {

        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);

        return sp.getInt(key, defvalue);
    }

    // 清空当前sp文件
    public static void clear(Context context) {
        // 清空Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every WebView cookie of the app, not only those tied to the stored keys.
        cookieManager.removeAllCookie();

        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);

        // Removes every entry in this file, including the login state and the saved token info
        // that MeetingAssistant reads.
        sp.edit().clear().apply();
    }


}
