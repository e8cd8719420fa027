/*
 * Joins a meeting by number. The user enters a meeting number and a display name, which is
 * prefilled from the "nickname" extra, and the server is asked whether that meeting needs a
 * password. MeetingAssistant then joins either directly with an empty password or after the
 * password dialog returns one. meetingNo and username are saved in fields on each click, so the
 * dialog callback, which fires later, joins with the same values. joinMeeting holds a direct
 * ZoomSDK join that checks that the SDK is initialised and logs the result code.
 */
package cn.alvitec.chineseas.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.utils.MeetingAssistant;
import cn.alvitec.chineseas.utils.ToastUtil;

import kangdongpu.common.http.okhttp.OkHttpUtils;
import kangdongpu.common.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

public class JoinMeetingActivity extends AppCompatActivity {

    private static final String TAG = JoinMeetingActivity.class.getSimpleName();

    private ImageButton backBtn;
    private Button joinBtn;
    private EditText meetingNoEtn;
    private EditText usernameEtn;
    private Dialog dialog;
    /**
     * These fields are set on each join click and read by dialogListener when a password is
     * confirmed.
     */
    private String meetingNo;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_meeting_nopsw);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            String nickname = intent.getStringExtra("nickname");
            usernameEtn.setText(nickname);
        }
        // Both inputs are trimmed and must be non-empty; each failing check shows its own hint and
        // stops before any request.
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meetingNo = meetingNoEtn.getText().toString().trim();
                username = usernameEtn.getText().toString().trim();
                if (TextUtils.isEmpty(meetingNo)) {
                    ToastUtil.showToast(JoinMeetingActivity.this, R.string.hint0);
                    return;
                }
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.showToast(JoinMeetingActivity.this, R.string.hint1);
                    return;
                }
                checkPassword(meetingNo);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinMeetingActivity.this.finish();
            }
        });
    }

    private void checkPassword(final String meetingNo) {
        // The meeting number is placed in the id parameter without encoding.
        String url = "https://meeting.example/v1/meeting/hasPassword" + "?id=" + meetingNo;
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(JoinMeetingActivity.this, e.getMessage());
            }

            @Override
            public void onResponse(String s, int id) {
                try {
                    Log.i("SampleDev", "JoinMeetingActivity - onResponse: " + s);
                    JSONObject jsonObject = new JSONObject(s);
                    // The reply is checked in this order: an error object, then a code with a
                    // message, then the data flag.
                    if (!jsonObject.isNull("error")) {
                        JSONObject error = jsonObject.getJSONObject("error");
                        ToastUtil.showToast(JoinMeetingActivity.this, error.getString("message"));
                    } else {
                        if (!jsonObject.isNull("code")) {
                            ToastUtil.showToast(JoinMeetingActivity.this, jsonObject.getString("message"));
                        } else {
                            // data must be a boolean, where true means a password is required. If
                            // it is missing or not a boolean, getBoolean throws JSONException,
                            // which is caught below and only logged.
                            boolean hasPwd = jsonObject.getBoolean("data");
                            if (hasPwd) {
                                // The dialog is built once and reused, so later attempts show the
                                // same dialog, which reports to dialogListener.
                                if (dialog == null) {
                                    dialog = ToastUtil.getDialog(JoinMeetingActivity.this, null, dialogListener, null, true);
                                }
                                dialog.show();
                            } else {
                                // When no password is needed, the join uses an empty password
                                // string.
                                MeetingAssistant.joinMeeting(JoinMeetingActivity.this, meetingNo, username, "");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        backBtn = findViewById(R.id.back);
        joinBtn = findViewById(R.id.join);
        meetingNoEtn = findViewById(R.id.meetingno);
        usernameEtn = findViewById(R.id.username);
    }

    /**
     * 加入会议
     *
     * @param meetingNo 会议号
     * @param userName  昵称
     * @param password  密码
     */
    private void joinMeeting(String meetingNo, String userName, String password) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // If the SDK has not been initialised, the join is refused with a toast and nothing else
        // happens.
        if (!zoomSDK.isInitialized()) {
            Toast.makeText(this, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return;
        }
        JoinMeetingOptions opts = new JoinMeetingOptions();
        MeetingService meetingService = zoomSDK.getMeetingService();

        // ret is the SDK's result code; it is only logged here.
        int ret = meetingService.joinMeeting(this, meetingNo, userName, password, opts);
        Log.e(TAG, "onClickBtnLoginUserStart, ret=" + ret);
    }

    /**
     * dialog.cancel() relies on dialog already existing, which holds because this listener is
     * passed only to that dialog when it is built.
     */
    private final ToastUtil.DialogListener dialogListener = new ToastUtil.DialogListener() {
        @Override
        public void onResult(int code, String info) {
            // Joins with the typed password (info) only when code is 0 and info is non-empty. The
            // dialog is cancelled in every case.
            if (code == 0 && !TextUtils.isEmpty(info)) {
                MeetingAssistant.joinMeeting(JoinMeetingActivity.this, meetingNo, username, info);
            }
            dialog.cancel();
        }
    };
}
