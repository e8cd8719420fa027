/*
 * Shows the installed version name and, on request, fetches the latest version from a server and
 * compares the dotted numbers part by part, offering an update when the server's is higher.
 * Accepting starts a background download through DownloadUtil, which posts status codes to
 * MyHandler on the main thread. The handler drives the download dialog and, on success, calls
 * install. Install clears Glide caches, stored preferences and notifications, then hands the APK
 * to the system installer and closes the activity. curVersion must be set by initData before a
 * check runs, and mUrl before download.
 */
package cn.alvitec.chineseas.ui.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.alvitec.chineseas.ChineseAsApp;
import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.utils.CommonUtil;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.ToastUtil;
import cn.alvitec.chineseas.utils.download.DownloadDialog;
import cn.alvitec.chineseas.utils.download.DownloadUtil;
import cn.alvitec.chineseas.utils.statusbar.FileUtil;
import cn.alvitec.chineseas.utils.statusbar.GlideCacheUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.ref.WeakReference;

import kangdongpu.common.http.okhttp.OkHttpUtils;
import kangdongpu.common.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener, DownloadDialog.MyOnClickListener {

    private TextView tvleft;
    private TextView tvversion;
    private TextView tvupdateversion;
    /**
     * Download address from the version response, set only when a newer version is found.
     */
    private String mUrl;
    /**
     * Installed version name; stays null if the package lookup fails.
     */
    private String curVersion;
    private ProgressDialog mProgressDialog;
    private DownloadUtil mUtil;
    /**
     * Built during construction on the main thread, so its messages run there even when
     * DownloadUtil posts them from the download thread.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Created lazily by showDialog and reused for later downloads.
     */
    private DownloadDialog downloadDialog;

    private void initView() {
        tvleft = findViewById(R.id.tv_left);
        TextView tvtitle = findViewById(R.id.tv_title);
        tvtitle.setText(R.string.about);
        findViewById(R.id.tv_right).setVisibility(View.GONE);

        tvversion = findViewById(R.id.tv_version);
        tvupdateversion = findViewById(R.id.tv_update_version);
    }

    private void setListener() {
        tvleft.setOnClickListener(this);
        tvupdateversion.setOnClickListener(this);
    }

    /**
     * initView must run before setListener and initData, since both use the views it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        setListener();
        initData();
    }

    /**
     * Reads this app's own versionName; for versionName 1.2.3 the label shows the version string
     * followed by 1.2.3.
     */
    private void initData() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        curVersion = packageInfo != null ? packageInfo.versionName : null;
        tvversion.setText(CommonUtil.getString(R.string.version) + curVersion);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_update_version:
                updateVersion();
                break;
        }
    }

    private void updateVersion() {
        showProgressDialog(CommonUtil.getString(R.string.updating));
        // The request is tagged with this activity.
        OkHttpUtils.get()
                .tag(this)
                .url("https://api.example/v1/version?type=android")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        cancleProgressDialog();
                        ToastUtil.showToast(AboutUsActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The spinner is closed first on both paths, so it never outlives the
                        // request.
                        cancleProgressDialog();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // A missing or null error field means version and url are present;
                            // otherwise the server's message is shown.
                            if (jsonObject.isNull("error")) {
                                String version = jsonObject.getString("version");
                                String[] vers = version.split("\\.");
                                String[] curvers = curVersion.split("\\.");
                                // Versions with different part counts are not compared and fall
                                // through to the latest-version toast.
                                if (vers.length == curvers.length) {
                                    for (int i = 0; i < curvers.length; i++) {
                                        // Server 1.3.0 against installed 1.2.9: the first parts
                                        // tie and 3 > 2, so the update dialog opens. Server 1.2.0
                                        // against 1.10.0 stops at 2 < 10.
                                        if (Integer.valueOf(vers[i]) > Integer.valueOf(curvers[i])) {
                                            mUrl = jsonObject.getString("url");
                                            alertUpdateApp();
                                            return;
                                        }
                                        // 高位已比服务器版本新，无需更新
                                        if (Integer.valueOf(vers[i]) < Integer.valueOf(curvers[i])) {
                                            break;
                                        }
                                    }
                                }
                                // Reached when all parts tie, an installed part is higher, or the
                                // part counts differ.
                                ToastUtil.showToast(AboutUsActivity.this, R.string.latest_version);
                            } else {
                                ToastUtil.showToast(AboutUsActivity.this, jsonObject.getString("message"));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Only the positive button starts the download; the negative one just closes the dialog.
     */
    private void alertUpdateApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("应用更新提示");
        builder.setMessage("已有新的版本，是否进行更新？");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download();
            }
        });
        builder.setNegativeButton("稍后再说", null);
        builder.show();
    }

    private void download() {
        // Fixed name under the app's external files Download folder; MyHandler rebuilds the same
        // path for install, so the two must match.
        String savePath = getExternalFilesDir("") + "/Download/" + "ChineseAS.apk";
        final File saveFile = new File(savePath);
        // A file left there is an older or unfinished download: the new version is fetched again.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        mUtil = new DownloadUtil(this, mUrl, myHandler, "ChineseAS.apk");
        showDialog();
        // startDownload runs off the main thread, and its progress reaches the UI only through
        // myHandler.
        new Thread() {
            @Override
            public void run() {
                mUtil.startDownload();
            }
        }.start();
    }

    /**
     * Also called on STATUS_PENDING, so it reuses one dialog and never shows it twice.
     */
    private void showDialog() {
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(this, this);
        }
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }

    private void canceledDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onMyClick() {
        // mUtil is set before the dialog is first shown. The dialog closes only when
        // cancelDownload returns 1; any other result leaves it open.
        if (mUtil.cancelDownload() == 1) {
            canceledDialog();
            ToastUtil.showToast(this, R.string.download_canceled);
        }
    }

    private void install(String savePath) {
        // Runs on the main thread from MyHandler after a successful download. The disk cache is
        // cleared in ClearCacheTask because Glide's clearDiskCache must run off the main thread,
        // so it may still be running when the installer opens.
        canceledDialog();
        // 先清空glide缓存
        GlideCacheUtil.getInstance().clearImageAllCache(ChineseAsApp.getContext());
        // 再清空glide磁盘缓存
        new ClearCacheTask().execute();
        //清空本地保存的配置
        PrefUtil.clear(this);
        //关闭所有通知
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        //跳转安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //适配安卓7.0 增加读权限标识符
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "cn.alvitec.chineseas.fileprovider", new File(savePath));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a plain file URI. setFlags replaces the flags, so only this
            // path sets NEW_TASK.
            intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Clears Glide's disk cache on the AsyncTask worker thread, then measures what remains.
     * onPostExecute receives that size and ignores it.
     */
    private class ClearCacheTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            Glide.get(AboutUsActivity.this).clearDiskCache();
            return getCacheSize();
        }

        @Override
        protected void onPostExecute(String cache) {
        }
    }

    // 获取glide缓存大小
    private String getCacheSize() {
        // Any failure while measuring or formatting the photo cache folder is logged and yields
        // null.
        try {
            return FileUtil.FormetFileSize(FileUtil.getFileSize(Glide.getPhotoCacheDir(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reuses one dialog; a touch outside it does not dismiss it.
     */
    private void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(CommonUtil.getString(R.string.hint));
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so either request
     * callback can call it.
     */
    private void cancleProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private class MyHandler extends Handler {

        /**
         * Messages arriving after the activity is collected are dropped.
         */
        WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference.get() != null) {
                // msg.what carries DownloadManager status constants; for STATUS_RUNNING, msg.obj
                // must hold the percentage as an Integer.
                switch (msg.what) {
                    case DownloadManager.STATUS_RUNNING:
                        int progress = (int) msg.obj;
                        downloadDialog.setProgress(progress);
                        break;
                    // The bar is set to 100 before install closes the dialog.
                    case DownloadManager.STATUS_SUCCESSFUL:
                        downloadDialog.setProgress(100);
                        install(getExternalFilesDir("") + "/Download/" + "ChineseAS.apk");
                        break;
                    case DownloadManager.STATUS_PENDING:
                        showDialog();
                        break;
                    // A failed download only closes the dialog, with no message to the user.
                    case DownloadManager.STATUS_FAILED:
                        canceledDialog();
                        break;
                }
            }
        }
    }
}
