/*
 * Runs the app's two-page home screen: a meeting page and a settings page in a NoScrollViewPager,
 * switched by two tab labels whose colour and icon follow the selected page. At creation it reads
 * the stored token JSON and asks the server for settings that decide whether the start-meeting
 * buttons stay disabled. It may also connect SocketNetUtil's socket and checks the server for a
 * newer app version. The start buttons first query a capacity endpoint and only then call
 * MeetingAssistant with the PMI from the stored token. A newer version leads to a download on a
 * worker thread that reports back through a Handler, and the archive is checked against the
 * installed app's package name, signatures and version code before the system installer opens.
 */
package cn.alvitec.chineseas.ui.activity;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import cn.alvitec.chineseas.ChineseAsApp;
import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.adapter.MainPagerAdapter;
import cn.alvitec.chineseas.bean.MeetingCapacityBean;
import cn.alvitec.chineseas.bean.SettingsGetBean;
import cn.alvitec.chineseas.bean.TokenBean;
import cn.alvitec.chineseas.ui.dialog.BaseDialog;
import cn.alvitec.chineseas.ui.dialog.QRCodeDialog;
import cn.alvitec.chineseas.ui.view.CircleImageView;
import cn.alvitec.chineseas.ui.view.NoScrollViewPager;
import cn.alvitec.chineseas.utils.CommonUtil;
import cn.alvitec.chineseas.utils.IntentUtil;
import cn.alvitec.chineseas.utils.LogUtil;
import cn.alvitec.chineseas.utils.MeetingAssistant;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.ProgressDlgUtil;
import cn.alvitec.chineseas.utils.ProjectUtil;
import cn.alvitec.chineseas.utils.SocketNetUtil;
import cn.alvitec.chineseas.utils.ToastUtil;
import cn.alvitec.chineseas.utils.download.DownloadDialog;
import cn.alvitec.chineseas.utils.download.DownloadUtil;
import cn.alvitec.chineseas.utils.statusbar.FileUtil;
import cn.alvitec.chineseas.utils.statusbar.GlideCacheUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kangdongpu.common.http.okhttp.OkHttpUtils;
import kangdongpu.common.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.MeetingError;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomSDK;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MeetingServiceListener, DownloadDialog.MyOnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private TextView tvmeeting;
    private TextView tvsetting;
    private NoScrollViewPager mViewPager;
    private TextView videoBtn, voiceBtn, joinBtn, appointmentBtn;
    /**
     * Holds the pager's pages in order: index 0 is the meeting page and index 1 the settings page,
     * matching onPageSelected and the tab clicks in onClick.
     */
    private final List<View> mList = new ArrayList<>();
    private TextView tvname, tvemail;
    private RelativeLayout rlaboutus, rlusedesc, rlqrcode, rlinfo, rlmeetlist;
    /**
     * Filled from the "username" intent extra; requestNetData takes its part from the "@" onward
     * for the email-suffix check.
     */
    private String username = "";
    /**
     * Shown on the settings page and passed on to the join and appointment screens.
     */
    private String nickname = "";
    /**
     * The PMI read from the stored token, used by startMeeting(int) as the meeting to start.
     */
    private String meetingNo = "";
    private View viewmeeting, viewsetting;
    /**
     * Starts at 0, so the first back press is always far outside the 1500 ms window and only shows
     * the toast.
     */
    private long mPrevBackPressTimeMillis;
    /**
     * Created on first use by showProgressDialog and then reused; dismissed through
     * cancleProgressDialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The installed versionName, or null if the package lookup fails; updateVersion compares the
     * server's version against it.
     */
    private String curVersion;
    /**
     * Set by updateVersion when the server reports a newer version; download() hands it to
     * DownloadUtil.
     */
    private String mUrl;
    /**
     * True between onStop and onRestart, so an update answer that arrives while the screen is
     * hidden shows no dialog.
     */
    boolean isStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views must exist before initEvent attaches listeners and initData puts them into the
        // pager; requestNetData then runs last.
        initViews();
        initEvent();
        initData();
        requestNetData();
    }

    private void initViews() {
        tvmeeting = findViewById(R.id.tv_meeting);
        tvsetting = findViewById(R.id.tv_setting);

        mViewPager = findViewById(R.id.nsvp_content);
        LayoutInflater inflater = getLayoutInflater();
        // Both pages are inflated with no parent because the pager adapter adds them to the pager
        // itself.
        viewmeeting = inflater.inflate(R.layout.main_layout1, null);
        viewsetting = inflater.inflate(R.layout.main_layout2, null);
        videoBtn = viewmeeting.findViewById(R.id.video);
        voiceBtn = viewmeeting.findViewById(R.id.voice);
        joinBtn = viewmeeting.findViewById(R.id.join);
        appointmentBtn = viewmeeting.findViewById(R.id.appointment);

        CircleImageView headIcon = viewsetting.findViewById(R.id.civ_avatar);
        tvname = viewsetting.findViewById(R.id.tv_name);
        tvemail = viewsetting.findViewById(R.id.tv_email);
        rlaboutus = viewsetting.findViewById(R.id.rl_about_us);
        rlusedesc = viewsetting.findViewById(R.id.rl_usedesc);
        rlqrcode = viewsetting.findViewById(R.id.rl_qrcode);
        rlinfo = viewsetting.findViewById(R.id.rl_info);
        rlmeetlist = viewsetting.findViewById(R.id.rl_meetlist);
        // Video, voice and appointment buttons start disabled, and only a response in
        // requestNetData can enable them, so a failed request leaves them disabled; the join
        // button is never disabled.
        disableMeeting();
    }

    private void initEvent() {
        tvmeeting.setOnClickListener(this);
        tvsetting.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
        joinBtn.setOnClickListener(this);
        appointmentBtn.setOnClickListener(this);
        rlaboutus.setOnClickListener(this);
        rlusedesc.setOnClickListener(this);
        rlqrcode.setOnClickListener(this);
        rlinfo.setOnClickListener(this);
        rlmeetlist.setOnClickListener(this);
    }

    private void initData() {
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        curVersion = info != null ? info.versionName : null;

        String myinfo = PrefUtil.getString(this, "SP_MY_INFO", null);
        // SP_MY_INFO holds a TokenBean as JSON; initData, requestNetData and startMeeting(int)
        // each parse it again from preferences.
        TokenBean tokenBean = new Gson().fromJson(myinfo, new TypeToken<TokenBean>() {
        }.getType());
        meetingNo = tokenBean.getPMI();


        mList.add(viewmeeting);
        mList.add(viewsetting);
        MainPagerAdapter adapter = new MainPagerAdapter(mList);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the meeting tab and greys the settings tab; position 1
                // does the reverse.
                if (position == 0) {
                    tvmeeting.setTextColor(getResources().getColor(R.color._0094C4));
                    tvmeeting.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.huiyi_xuanzhong), null, null);
                    tvsetting.setTextColor(getResources().getColor(R.color._999999));
                    tvsetting.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.shezhi_weixuanzhong), null, null);
                } else if (position == 1) {
                    tvmeeting.setTextColor(getResources().getColor(R.color._999999));
                    tvmeeting.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.huiyi_weixuanzhong), null, null);
                    tvsetting.setTextColor(getResources().getColor(R.color._0094C4));
                    tvsetting.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.shehzi_xuanzhong), null, null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            String entrance = intent.getStringExtra("ENTRANCE");
            if (!TextUtils.isEmpty(entrance)) {
                // The socket is connected only when the screen was opened with ENTRANCE set to
                // "SplashActivity"; any other or empty value skips it.
                if ("SplashActivity".equals(entrance))
                    SocketNetUtil.connectToSocket();
            }
            username = intent.getStringExtra("username");
            nickname = intent.getStringExtra("nickname");
        }

        tvname.setText(nickname);
        tvemail.setText(username);

        // The meeting listener is added only when the SDK is initialized, and onDestroy removes it
        // under the same check.
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            if (meetingService != null)
                meetingService.addListener(this);
        }

        // Runs after curVersion is set above, because the response handler splits curVersion.
        updateVersion();

    }

    private void requestNetData() {
        String info = PrefUtil.getString(MainActivity.this, "SP_MY_INFO", null);
        TokenBean bean = new Gson().fromJson(info, new TypeToken<TokenBean>() {
        }.getType());
        // The request carries the stored token and has no tag, so the cancelTag call in onDestroy
        // does not cancel it.
        OkHttpUtils.get()
                .url("https://meeting-api.example/v1/settings/get?token=" + bean.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged, so the buttons keep the disabled state
                        // set in initViews.
                        LogUtil.i(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtil.i(response);
                            SettingsGetBean bean= new Gson().fromJson(response, SettingsGetBean.class);
                            String emailSuffix=bean.getEmailSuffix();
                            if (!TextUtils.isEmpty(emailSuffix)) {
                                // For a username "ab@cd" this yields "@cd", and the buttons are
                                // disabled when the server's suffix text contains "@cd".
                                String netEmailSuffix = username.substring(username.indexOf("@"));
                                if (emailSuffix.contains(netEmailSuffix)) {
                                    disableMeeting();
                                } else {
                                    enableMeeting();
                                }
                            }else{
                                // With no suffix configured on the server every user may start
                                // meetings.
                                enableMeeting();
                            }
                        } catch (Exception e) {
                            // Any failure here, such as a username without "@" making substring
                            // throw, leaves the buttons in their current state.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Enabling and disabling touch only the video, voice and appointment buttons, each with a
     * matching background.
     */
    private void enableMeeting() {
        videoBtn.setEnabled(true);
        voiceBtn.setEnabled(true);
        appointmentBtn.setEnabled(true);
        videoBtn.setBackgroundResource(R.drawable.start_videomeeting_btn_bg);
        voiceBtn.setBackgroundResource(R.drawable.start_voicemeeting_btn_bg);
        appointmentBtn.setBackgroundResource(R.drawable.start_videomeeting_btn_bg);
    }

    private void disableMeeting() {
        videoBtn.setEnabled(false);
        voiceBtn.setEnabled(false);
        appointmentBtn.setEnabled(false);
        videoBtn.setBackgroundResource(R.drawable.disable_videomeeting_btn_bg);
        voiceBtn.setBackgroundResource(R.drawable.disable_videomeeting_btn_bg);
        appointmentBtn.setBackgroundResource(R.drawable.disable_videomeeting_btn_bg);
    }

    @Override
    public void onClick(View view) {
        // Views from both inflated pages and the two tab labels share this one listener, told
        // apart by view id.
        switch (view.getId()) {
            case R.id.tv_meeting:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_setting:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.video:
                // Type 1 starts a video meeting and type 2 a voice meeting.
                startMeeting(1);
                break;
            case R.id.voice:
                startMeeting(2);
                break;
            case R.id.join:
                Intent intent = new Intent(MainActivity.this, JoinMeetingActivity.class);
                // The join screen gets the nickname under "nickname", while the appointment screen
                // below gets it under "name".
                intent.putExtra("nickname", nickname);
                startActivity(intent);
                break;
            case R.id.appointment:
                Intent appointmentIntent = new Intent(MainActivity.this, AppointmentActivity.class);
                appointmentIntent.putExtra("name", nickname);
                startActivity(appointmentIntent);
                break;
            case R.id.rl_about_us:
                startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
                break;
            case R.id.rl_usedesc:
                // Opens Html5Activity with the use-description title and URL from string
                // resources.
                IntentUtil.startIntentActivity(MainActivity.this, CommonUtil.getString(R.string.use_desc),
                        CommonUtil.getString(R.string.use_desc_url), Html5Activity.class);
                break;
            case R.id.rl_qrcode:
                showQRCodeDialog();
                break;
            case R.id.rl_info:
                startActivity(new Intent(MainActivity.this, MyInfoActivity.class));
                break;
            case R.id.rl_meetlist:
                startActivity(new Intent(MainActivity.this, MeetingListActivity.class));
                break;

        }
    }

    private void startMeeting(final int type) {
        // The loading dialog is dismissed on each failure path below but left showing when the
        // meeting starts.
        ProgressDlgUtil.show(this, CommonUtil.getString(R.string.loading_start));
        String netInfo = PrefUtil.getString(MainActivity.this, "SP_MY_INFO", null);
        TokenBean tokenBean = new Gson().fromJson(netInfo, new TypeToken<TokenBean>() {
        }.getType());
        // Capacity is checked per user, keyed by the token's email and token.
        String url = "https://meeting-api.example/v1/meeting/capacity?cstnetId=" + tokenBean.getEmail() + "&token=" + tokenBean.getToken();
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(MainActivity.this, CommonUtil.getString(R.string.failed_to_start));
                ProgressDlgUtil.dismiss();
                LogUtil.i(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    LogUtil.i(response);
                    MeetingCapacityBean bean = new Gson().fromJson(response, MeetingCapacityBean.class);
                    // Only a data value of exactly "success" lets the meeting start; anything else
                    // shows the server's message.
                    if ("success".equals(bean.getData())) {
                        // Posting to the UI thread makes the SDK call run there whatever thread
                        // delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Type 1 passes false and type 2 passes true as the second
                                // argument, with the same meetingNo; a network-unavailable result
                                // shows a hint.
                                if (type == 1) {
                                    int ret = MeetingAssistant.startMeeting(MainActivity.this, false, meetingNo);
                                    if (ret == MeetingError.MEETING_ERROR_NETWORK_UNAVAILABLE) {
                                        ToastUtil.showToast(MainActivity.this, R.string.check_network);
                                    }
                                } else if (type == 2) {
                                    int ret = MeetingAssistant.startMeeting(MainActivity.this, true, meetingNo);
                                    if (ret == MeetingError.MEETING_ERROR_NETWORK_UNAVAILABLE) {
                                        ToastUtil.showToast(MainActivity.this, R.string.check_network);
                                    }
                                }
                            }
                        });
                    } else {
                        ProgressDlgUtil.dismiss();
                        ToastUtil.showToast(MainActivity.this, bean.getMessage());
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed gives the same toast as a network error.
                    ToastUtil.showToast(MainActivity.this, CommonUtil.getString(R.string.failed_to_start));
                    ProgressDlgUtil.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    private void showQRCodeDialog() {
        final QRCodeDialog dialog = new QRCodeDialog(MainActivity.this);
        dialog.setNoOnclickListener(new BaseDialog.onNoOnclickListener() {
            @Override
            public void onNoClick(Object obj) {
                dialog.dismiss();
            }
        });
        dialog.show();
        ProjectUtil.setDialogWindowAttr(dialog);
    }

    /**
     * Starts the given meeting number directly through ZoomSDK, returning early with a toast if
     * the number is empty or the SDK is not initialized.
     */
    private void startMeeting(boolean isVoice, String specifyMeetingNo) {
        if (specifyMeetingNo.length() == 0) {
            ToastUtil.showToast(this, "You need to enter a scheduled meeting number.");
            return;
        }
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            ToastUtil.showToast(this, "ZoomSDK has not been initialized successfully");
            return;
        }
        MeetingService meetingService = zoomSDK.getMeetingService();
        StartMeetingOptions options = new StartMeetingOptions();
        // A voice meeting is a meeting started with video switched off.
        options.no_video = isVoice;
        int ret = meetingService.startMeeting(this, specifyMeetingNo, options);
        // The field-held progress dialog is closed as soon as the start call returns, whatever its
        // result.
        cancleProgressDialog();
        if (ret == MeetingError.MEETING_ERROR_NETWORK_UNAVAILABLE) {
            ToastUtil.showToast(this, R.string.check_network);
        }
    }

    @Override
    public void onBackPressed() {
        long backPressTimeMillis = System.currentTimeMillis();

        // Two presses within 1500 ms exit: presses at 0 and 1200 ms close the screen, while
        // presses at 0 and 2000 ms only show the toast again and restart the window.
        if (backPressTimeMillis - mPrevBackPressTimeMillis < 1500) {

            // The socket is closed and all notifications cleared before finishing, so nothing from
            // this session stays visible.
            SocketNetUtil.disconnectSocket();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();
            finish();
        } else {
            mPrevBackPressTimeMillis = backPressTimeMillis;
            ToastUtil.showToast(this, R.string.meet10);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels only requests tagged with this activity, which here is the version check.
        OkHttpUtils.getInstance().cancelTag(this);
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            meetingService.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        // Only the connecting status is handled, and it closes the progress dialog; every other
        // status is ignored.
        switch (meetingStatus) {
            case MEETING_STATUS_CONNECTING:
                cancleProgressDialog();
                break;
        }
    }


    /**
     * One ProgressDialog instance is kept and its message replaced on each call.
     */
    private void showProgressDialog(String msg) {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(CommonUtil.getString(R.string.hint));
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Safe to call when the dialog was never created or is already hidden.
     */
    private void cancleProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isStop = false;

    }

    private void updateVersion() {
        // Tagged with this activity so onDestroy can cancel it.
        OkHttpUtils
                .get()
                .tag(this)
                .url("https://meeting-api.example/v1/version?type=android")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response with a non-null "error" field is treated as having no
                            // update.
                            if (!jsonObject.isNull("error")) {
                                return;
                            }
                            String version = jsonObject.getString("version");
                            // The dot is escaped because split takes a regular expression.
                            String[] vers = version.split("\\.");
                            String[] curvers = curVersion.split("\\.");
                            // Versions are compared part by part only when both have the same
                            // number of parts: "1.3.0" against "1.2.5" finds 3 > 2 and offers the
                            // update, while "1.2" against "1.2.5" is never compared.
                            if (vers.length == curvers.length) {
                                for (int j = 0; j < curvers.length; j++) {
                                    // Equal versions run the loop to its end with no update; a
                                    // non-numeric part throws NumberFormatException, which is
                                    // caught below.
                                    int ver = Integer.valueOf(vers[j]);
                                    int curVer = Integer.valueOf(curvers[j]);
                                    if (ver > curVer) {
                                        mUrl = jsonObject.getString("url");
                                        // The download URL is stored even when the screen is
                                        // stopped, but the dialog is shown only while visible.
                                        if (!isStop)
                                            alertUpdateApp();
                                        break;
                                    }
                                    // A higher leading part installed: the server's is older.
                                    if (ver < curVer) {
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * The dialog cannot be cancelled and has only the update button, which starts download().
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
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Created fresh for each download; onMyClick uses it to cancel.
     */
    private DownloadUtil mUtil;
    /**
     * Created once and reused for every download so repeated status messages do not stack dialogs.
     */
    private DownloadDialog downloadDialog;

    private void download() {
        String name = "ChineseAS.apk";
        // The same path is rebuilt in MyHandler when the download succeeds, so both must stay in
        // step.
        String path = getExternalFilesDir("") + "/Download/" + name;
        File file = new File(path);
        // A file left from an earlier run is installed only if it has this app's package name,
        // signing certificates and a higher version code; otherwise it is deleted and fetched
        // again.
        if (file.exists() && hasOwnSignature(path)) {
            install(path);
        } else {
            if (file.exists()) {
                file.delete();
            }
            // DownloadUtil reports progress and status to myHandler, which updates the dialog and
            // installs on success.
            mUtil = new DownloadUtil(MainActivity.this, mUrl, myHandler, name);
            showDialog();
            // The download runs on a new thread so it does not block the UI thread.
            new Thread() {
                @Override
                public void run() {
                    mUtil.startDownload();
                }
            }.start();
        }
    }

    /**
     * Returns true only for a parseable archive with this package name, at least one signature,
     * certificates equal to the installed app's and a higher version code than the installed one.
     * Any exception counts as a mismatch.
     */
    private boolean hasOwnSignature(String path) {
        try {
            PackageManager pm = getPackageManager();
            // GET_SIGNATURES fills the signatures arrays, and Arrays.equals below needs them equal
            // element by element in the same order.
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures)
                    && archive.versionCode > installed.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void install(String path) {
        // The download dialog is closed first, whether or not the install goes ahead.
        canceledDialog();

        // The check runs again because this is also reached straight from a finished download; a
        // failing file is deleted and nothing is installed.
        if (!hasOwnSignature(path)) {
            new File(path).delete();
            return;
        }

        // Image caches are cleared in memory here and on disk by ClearCacheTask in the background.
        GlideCacheUtil.getInstance().clearImageAllCache(ChineseAsApp.getContext());
        new ClearCacheTask().execute();

        // Stored preferences and notifications are cleared before handing over to the installer.
        PrefUtil.clear(this);
        //清除所有通知
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //判读版本是否在7.0以上
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(
                    MainActivity.this, "cn.alvitec.chineseas.fileprovider", new File(path));
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        } else {
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            // Below Android 7.0 the plain file URI is used with FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        // The screen closes once the installer has been started.
        finish();

    }

    @Override
    public void onMyClick() {
        // Only a return value of 1 closes the dialog and shows the cancelled toast; any other
        // value changes nothing.
        int ret = mUtil.cancelDownload();

        if (ret == 1) {
            canceledDialog();
            ToastUtil.showToast(MainActivity.this, R.string.download_canceled);
        }
    }

    @SuppressLint("HandlerLeak")
    private MyHandler myHandler = new MyHandler(this);

    /**
     * The activity is held through a WeakReference, and messages arriving after it is collected
     * are dropped.
     */
    private class MyHandler extends Handler {
        WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity activity = (MainActivity) reference.get();
            if (activity != null) {
                // msg.what carries DownloadManager status constants.
                switch (msg.what) {
                    case DownloadManager.STATUS_PENDING:
                        showDialog();
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        // During a running download msg.obj is an Integer progress value for the
                        // dialog.
                        downloadDialog.setProgress((Integer) msg.obj);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Progress is set to 100 before install, which checks the file and then
                        // closes the dialog.
                        downloadDialog.setProgress(100);
                        install(getExternalFilesDir("") + "/Download/" + "ChineseAS.apk");
                        break;


                    case DownloadManager.STATUS_FAILED:
                        // A failed download only closes the dialog; no file check or retry happens
                        // here.
                        canceledDialog();
                        break;
                }
            }

        }
    }


    /**
     * The dialog is shown only if not already visible, since both download() and a pending status
     * call this.
     */
    private void showDialog() {
        if (downloadDialog == null)
            downloadDialog = new DownloadDialog(MainActivity.this, MainActivity.this);
        if (!downloadDialog.isShowing())
            downloadDialog.show();
    }


    private void canceledDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();

        }
    }


    /**
     * Clears Glide's disk cache on a background thread, as Glide requires for disk-cache clearing.
     */
    private class ClearCacheTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            Glide.get(MainActivity.this).clearDiskCache();
            // The size string is computed but onPostExecute does nothing with it.
            return getCacheSize();
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Returns null if reading or formatting the cache size throws.
     */
    private String getCacheSize() {
        String cacheSize = null;
        try {
            //Gilde默认缓存位置
            cacheSize = FileUtil.FormetFileSize(FileUtil.getFileSize(Glide.getPhotoCacheDir(MainActivity.this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }
}
