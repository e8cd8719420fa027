/*
 * Keeps at most one spinner dialog open at a time in a static field. show creates it only when
 * none is open, and dismiss closes it and clears the field so the next show builds a new one.
 */
package cn.alvitec.chineseas.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDlgUtil {

    private static ProgressDialog progressDlg = null;

    public static void show(Context context, String msg) {
        // While a dialog is open, a second show is ignored and keeps the first message and
        // context.
        if(progressDlg == null){
            progressDlg = new ProgressDialog(context);
            progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDlg.setMessage(msg);
            progressDlg.setIndeterminate(false);
            // The user cannot cancel it, so it closes only through dismiss.
            progressDlg.setCancelable(false);

            progressDlg.show();
        }
    }

    public static void dismiss() {
        if (progressDlg != null){
            progressDlg.dismiss();
            // Cleared so the next show creates a new dialog rather than reusing a closed one.
            progressDlg = null;
        }
    }

}
