package cn.alvitec.chineseas.ui.dialog;

import android.content.Context;
import android.view.View;

import cn.alvitec.chineseas.R;

/**
 * Shows the QR code image of dialog_qrcode; its close control reports to the no-listener.
 */
public class QRCodeDialog extends BaseDialog {

    public QRCodeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_qrcode);
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick(QRCodeDialog.this);
                } else {
                    // Without a listener the close control still closes the dialog.
                    dismiss();
                }
            }
        });
    }
}
