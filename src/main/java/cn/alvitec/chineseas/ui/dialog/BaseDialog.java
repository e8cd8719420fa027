package cn.alvitec.chineseas.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import cn.alvitec.chineseas.R;

/**
 * Dialog in the app's dialog_style that keeps a "no"/close listener for its subclasses.
 */
public class BaseDialog extends Dialog {

    protected onNoOnclickListener noOnclickListener;

    public BaseDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public void setNoOnclickListener(onNoOnclickListener listener) {
        this.noOnclickListener = listener;
    }

    public interface onNoOnclickListener {
        void onNoClick(Object object);
    }
}
