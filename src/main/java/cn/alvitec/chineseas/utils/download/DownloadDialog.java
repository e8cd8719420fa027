/*
 * Shows download progress in an AlertDialog with its own layout: a percent label, a progress bar
 * and a cancel control whose click goes to an optional MyOnClickListener. The window is centred
 * and sized from the screen width when the dialog is created.
 */
package cn.alvitec.chineseas.utils.download;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alvitec.chineseas.R;

/**
 * A progress dialog that back and outside touches do not close; its cancel control reports to the
 * callback. setProgress works only after show(), because the views are created in onCreate.
 */
public class DownloadDialog extends AlertDialog {

    private final Context mContext;
    /**
     * Null when built with the one-argument constructor; the cancel click then does nothing.
     */
    private MyOnClickListener mCallback;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    public DownloadDialog(Context context, MyOnClickListener callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    public DownloadDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle();
        initView();
    }

    private void initView() {
        View inflate = View.inflate(mContext, R.layout.dialog_download, null);
        mTextView = inflate.findViewById(R.id.mTextView);
        mProgressBar = inflate.findViewById(R.id.mProgressBar);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // The dialog does not dismiss itself on cancel; the callback decides what
                    // happens.
                    mCallback.onMyClick();
                }
            }
        });

        setContentView(inflate);
    }

    private void setStyle() {
        //设置不能通过Back键 和 触摸点击其他区域取消
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Metrics from the window's default display supply the screen width used below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width uses integer division before the multiply: a 1080-pixel screen gives 1080 / 7
        // = 154, times 6 = 924 pixels.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 设置对话框显示在屏幕中央
        params.gravity = Gravity.CENTER;
        // 宽度为屏幕6/7
        params.width = dm.widthPixels / 7 * 6;
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // The label shows the raw value, so callers pass a 0–100 percent, as the download classes
        // post.
        mTextView.setText(progress + "%");
        mProgressBar.setProgress(progress);
    }

    public interface MyOnClickListener {
        void onMyClick();
    }
}
