package cn.alvitec.chineseas.utils;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.UUID;

public class ProjectUtil {

    private static final String SP_DEVICE_UUID = "SP_DEVICE_UUID";
    /** The ANDROID_ID that many old devices shared; it does not identify a device. */
    private static final String BROKEN_ANDROID_ID = "9774d56d68cf67ed";

    private static String sUniqueId;

    /**
     * A stable id of this device: Settings.Secure.ANDROID_ID, or else a random UUID kept in
     * PrefUtil. The value is also kept in memory, so it stays the same for the whole process even
     * after PrefUtil.clear.
     */
    public static synchronized String getUniqueId(Context context) {
        if (sUniqueId != null) {
            return sUniqueId;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id) || BROKEN_ANDROID_ID.equals(id)) {
            id = PrefUtil.getString(context, SP_DEVICE_UUID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PrefUtil.putString(context, SP_DEVICE_UUID, id);
            }
        }
        sUniqueId = id;
        return id;
    }

    /**
     * Call after show(): the dialog takes 4/5 of the screen width, centred.
     */
    public static void setDialogWindowAttr(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        int screenWidth = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = screenWidth * 4 / 5;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
