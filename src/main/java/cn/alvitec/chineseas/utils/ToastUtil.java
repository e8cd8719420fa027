/*
 * Shows short toasts through one reused Toast: its text is replaced when the message changes and
 * it is shown again when the message repeats. It also builds a confirm dialog, optionally with a
 * password field, that reports the pressed button and the typed text to a listener.
 */
package cn.alvitec.chineseas.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvitec.chineseas.R;

public class ToastUtil {

    /**
     * Created by the first call with that call's context and reused by every later call.
     */
    private static Toast toast;
    private static long oneTime;
    private static long twoTime;
    private static String oldMsg;

    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
            oldMsg = msg;
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            // A null msg throws here on any call after the first.
            if (msg.equals(oldMsg)) {
                // A repeated message is shown again only when the clock has moved past the last
                // recorded time.
                if (twoTime - oneTime > 0) {
                    toast.show();
                }
            } else {
                oldMsg = msg;
                toast.setText(msg);
                toast.show();
            }
        }
        oneTime = twoTime;
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    // 确认框
    public static Dialog getDialog(Context context, String title, final DialogListener listener
            , String buttonText, boolean isPassword) {
        final View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_view, null);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tvSure = dialogView.findViewById(R.id.tv_sure);
        final EditText etpassword = dialogView.findViewById(R.id.et_meeting_password);
        // The password field is hidden, not removed, so the sure button still reports its trimmed,
        // empty text.
        if (!isPassword) {
            etpassword.setVisibility(View.GONE);
        }

        // An empty title or button text keeps the layout's default.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            tvSure.setText(buttonText);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports 1 with null input and sure reports 0 with the trimmed field text;
                // neither click dismisses the dialog, so the listener must do it.
                listener.onResult(1, null);
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(0, etpassword.getText().toString().trim());
            }
        });
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(dialogView);
        return dialog;
    }

    /**
     * which is 0 for sure and 1 for cancel; inputString is null on cancel.
     */
    public interface DialogListener {
        void onResult(int which, String inputString);
    }

}
