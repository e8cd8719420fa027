/*
 * Builds the meeting-booking screen. onCreate fills a default topic from the caller's "name"
 * extra, and initView presets the start to the next full hour and the duration to 30 minutes.
 * Clicks on the title-bar texts, the start time and the duration all go through onClick. The
 * start-time picker and the duration bottom sheet write their results into the shared fields dateL
 * and duration and update their labels. submit reads those fields, the topic, the password and
 * four switches, posts them as JSON to the meeting service with the stored token, and on success
 * opens InviteActivity with the new meeting id and closes this screen.
 */
package cn.alvitec.chineseas.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.bean.MeetingInfo;
import cn.alvitec.chineseas.bean.TokenBean;
import cn.alvitec.chineseas.utils.CommonUtil;
import cn.alvitec.chineseas.utils.DateUtils;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.ToastUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mythmayor.mycalendarlib.pickerview.TimePickerDialog;
import com.mythmayor.mycalendarlib.pickerview.data.Type;
import com.mythmayor.mycalendarlib.pickerview.listener.OnDateSetListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：预约会议
 */
public class AppointmentActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvcancle, tvfinish, tvstarttime, tvduration;
    private EditText etauthor, etpass;
    private Switch switchcompere, switchmeet, switchbefore,
            switchhostvideo, switchparticipantsvideo, switchmute, switchjbh;

    /**
     * Chosen start time in epoch milliseconds. It is -1 until initView computes the next full
     * hour, and it stays -1 if that parse fails.
     */
    private long dateL = -1;
    /**
     * Meeting length in minutes sent by submit; the default of 30 matches the initial duration
     * label set in initView.
     */
    private int duration = 30;
    private BottomSheetDialog mBSDialog;
    private NumberPicker dialogNpHour, dialogNpMinute;
    /**
     * Labels for the two duration wheels, rebuilt each time the sheet opens. The sure handler
     * indexes them with the wheel values to build the duration label.
     */
    private String[] mHours, mMinutes;
    private ProgressDialog mProgressDialog;   // 加载进度框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appointment);

        initView();
        setOnClick();

        Intent intent = getIntent();
        if (intent != null) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // Only Chinese and English locales get a default topic; any other language leaves the
            // topic field empty, and submit then refuses to send.
            if (language.contains("zh")) {
                etauthor.setText(intent.getStringExtra("name") + "的会议");
            } else if (language.contains("en")) {
                etauthor.setText(intent.getStringExtra("name") + "'s meeting");
            }
        }

    }

    private void initView() {

// titleBar
        tvcancle = findViewById(R.id.tv_left);
        tvfinish = findViewById(R.id.tv_right);
// content
        etauthor = findViewById(R.id.et_author);
        tvstarttime = findViewById(R.id.tv_starttime);
        // The pattern has no seconds, so formatting now and parsing it back gives the current
        // minute with seconds and milliseconds dropped.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String strDate = df.format(new Date());
        try {
            // Example: at 14:20 minute is 40, so dateL becomes the parsed 14:20 plus 40 minutes,
            // which is 15:00. At 14:00 minute is 60, giving 15:00, so the default is never the
            // current minute.
            int minute = 60 - Integer.valueOf(strDate.split(":")[1]);  // 当前时间距离下个自然时的分钟数
            dateL = minute * 60 * 1000 + df.parse(strDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvstarttime.setText(df.format(new Date(dateL)));  // 会议开始时间默认为下一个自然时
        tvduration = findViewById(R.id.tv_duration);
        // This label must agree with the default value of duration, which is 30 minutes.
        tvduration.setText("0 " + CommonUtil.getString(R.string.h) + " 30 " + CommonUtil.getString(R.string.m));   // 默认30分钟
        etpass = findViewById(R.id.et_pass);
// switch
        switchcompere = findViewById(R.id.switch_compere);
        switchmeet = findViewById(R.id.switch_meet);
        switchbefore = findViewById(R.id.switch_before);
        switchhostvideo = findViewById(R.id.switch_host_video);
        switchparticipantsvideo = findViewById(R.id.switch_participants_video);
        switchmute = findViewById(R.id.switch_mute);
        switchjbh = findViewById(R.id.switch_jbh);

    }

    private void setOnClick() {
// titleBar
        tvcancle.setOnClickListener(this);
        tvfinish.setOnClickListener(this);
// switch
        switchcompere.setOnCheckedChangeListener(this);
        switchmeet.setOnCheckedChangeListener(this);
        switchbefore.setOnCheckedChangeListener(this);

        tvstarttime.setOnClickListener(this);
        tvduration.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
// titleBar
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                submit();
                break;
// content
            case R.id.tv_starttime:
                showTimePickDialog();
                break;
            case R.id.tv_duration:
                selectDuration();
                break;
        }
    }

    private void submit() {
        // An empty topic aborts silently, before the progress dialog or the request is created.
        if (TextUtils.isEmpty(etauthor.getText().toString())) {
            return;
        }

        showProgressDialog(CommonUtil.getString(R.string.is_creating));

        // A new client is built on each submit, with 10 second connect and write timeouts and a 20
        // second read timeout.
        OkHttpClient mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        Gson gson = new Gson();
        // The login info is stored as JSON under SP_MY_INFO. Its token is appended to the URL as a
        // query parameter rather than sent in a header.
        String json = PrefUtil.getString(this, "SP_MY_INFO", null);
        TokenBean mTokenBean = gson.fromJson(json, new TypeToken<TokenBean>() {
        }.getType());
        String path = "https://meeting.example/v1/meeting/create?" + "token=" + mTokenBean.getToken();

        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.setDuration(String.valueOf(duration));
        meetingInfo.setPassword(etpass.getText().toString());
        // dateL holds local epoch milliseconds, and DateUtils.Local2UTC turns it into the start
        // time value the service receives.
        meetingInfo.setStart_time(DateUtils.Local2UTC(dateL));
        meetingInfo.setTopic(etauthor.getText().toString());
        meetingInfo.setHostVideo(switchhostvideo.isChecked());
        meetingInfo.setParticipantsVideo(switchparticipantsvideo.isChecked());
        meetingInfo.setMute(switchmute.isChecked());
        meetingInfo.setJbh(switchjbh.isChecked());
        String meeting = new Gson().toJson(meetingInfo);

        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        // FormBody.create is the static factory inherited from RequestBody, so this sends the raw
        // JSON text as application/json, not as form encoding.
        RequestBody requestBody = FormBody.create(contentType, meeting);

        Request request = new Request.Builder()
                .url(path)
                .post(requestBody)
                .build();
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, so toasts are
        // posted with runOnUiThread.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp runs this callback on its own worker thread, which has no Looper, and
                // showing a Toast needs one: it is shown on the UI thread.
                cancleProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(AppointmentActivity.this, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is buffered into result before the
                // response is closed.
                String result = response.body().string();
                Log.i("❤Dev☆Logger❤", "AppointmentActivity - onResponse: " + result);
                response.close();
                cancleProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Success is signalled by a missing or JSON-null code field. The same body is
                    // then parsed into MeetingInfo to get the new meeting id.
                    if (jsonObject.isNull("code")) {
                        Gson gson = new Gson();
                        MeetingInfo mMeetingInfo = gson.fromJson(result, new TypeToken<MeetingInfo>() {
                        }.getType());
                        Intent intent = new Intent(AppointmentActivity.this, InviteActivity.class);
                        intent.putExtra("id", mMeetingInfo.getId());
                        intent.putExtra("clsName", "AppointmentActivity");
                        startActivity(intent);
                        // Finishing here removes the booking form, so going back from
                        // InviteActivity does not return to it.
                        finish();
                    } else {
                        // Any non-null code counts as an error. getString throws JSONException if
                        // message is absent, and that case lands in the catch below.
                        final String message = jsonObject.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(AppointmentActivity.this, message);
                            }
                        });
                    }
                } catch (final JSONException e) {
                    // This path also runs on the OkHttp thread, so the Toast goes to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(AppointmentActivity.this, e.getMessage());
                        }
                    });
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 选择会议开始时间
     */
    private void showTimePickDialog() {
        // Both the initial selection and the lower bound come from DateUtils.getSpecialTime2, and
        // the upper bound is a fixed epoch-millisecond constant.
        TimePickerDialog mDialogYearMonthDay = new TimePickerDialog.Builder()
                .setCancelStringId(CommonUtil.getString(R.string.cancel))
                .setSureStringId(CommonUtil.getString(R.string.sure))
                .setCyclic(false)
                .setYearText(CommonUtil.getString(R.string.year))
                .setMonthText(CommonUtil.getString(R.string.month))
                .setDayText(CommonUtil.getString(R.string.day))
                .setHourText(CommonUtil.getString(R.string.hours))
                .setMinuteText(CommonUtil.getString(R.string.minutes))
                .setCurrentMillseconds(DateUtils.getSpecialTime2())
                .setTitleStringId(CommonUtil.getString(R.string.select))
                .setMinMillseconds(DateUtils.getSpecialTime2())
                .setMaxMillseconds(3187180800000L)
                .setType(Type.ALL)
                .setThemeColor(getResources().getColor(R.color.color_3790FF))
                .setCallBack(mOnDateSetListener)
                .build();
        // The picker is shown as a fragment under the tag year_month_day, and the choice comes
        // back through mOnDateSetListener.
        mDialogYearMonthDay.show(getSupportFragmentManager(), "year_month_day");
    }

    private final OnDateSetListener mOnDateSetListener = new OnDateSetListener() {
        @Override
        public void onDateSet(TimePickerDialog timePickerView, long millseconds, int year, int month, int day, int hour) {
            // A pick earlier than now only changes the label. dateL keeps its previous value, so
            // submit still sends the earlier start time.
            if (millseconds < System.currentTimeMillis()) {
                tvstarttime.setText("立刻");
            } else {
                dateL = millseconds;
                // The label comes from DateUtils.getHourMinute rather than the yyyy-MM-dd HH:mm
                // pattern used in initView.
                tvstarttime.setText(DateUtils.getHourMinute(millseconds));
            }
        }
    };

    /**
     * 选择会议时长
     */
    private void selectDuration() {
        // A new sheet and new wheels are built on every open, so the wheels start at index 0
        // rather than at the current duration.
        mBSDialog = new BottomSheetDialog(AppointmentActivity.this, R.style.list_dialog_theme);
        mBSDialog.setCanceledOnTouchOutside(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_select_duration, null);
        TextView tvsure = view.findViewById(R.id.tv_dialog_sure);
        TextView tvcancel = view.findViewById(R.id.tv_dialog_cancel);
        dialogNpHour = view.findViewById(R.id.np_dialog_hour);
        dialogNpMinute = view.findViewById(R.id.np_dialog_minute);

        initDurationNumberPicker();

        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBSDialog.dismiss();
            }
        });
        tvsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // duration is recomputed from the wheel indexes as hour index times 60 plus minute
                // index times 15. Example: indexes 1 and 2 give 60 + 30 = 90 minutes and the label
                // mHours[1] + mMinutes[2]. Indexes 0 and 0 give a duration of 0.
                duration = 0;
                int hourValue = dialogNpHour.getValue();
                int minuteValue = dialogNpMinute.getValue();
                if (hourValue > 0) duration += hourValue * 60;
                duration += minuteValue * 15;
                // Each mMinutes entry starts with a space, which separates it from the hour text
                // when the two are joined.
                String duration_result = mHours[hourValue] + mMinutes[minuteValue];
                tvduration.setText(duration_result);
                mBSDialog.dismiss();
            }
        });

        mBSDialog.setContentView(view);
        mBSDialog.show();
    }

    /**
     * 初始化Duration滚轮
     */
    private void initDurationNumberPicker() {
        // 小时
        mHours = new String[]{
                "0 " + CommonUtil.getString(R.string.h), "1 " + CommonUtil.getString(R.string.h), "2 " + CommonUtil.getString(R.string.h),
                "3 " + CommonUtil.getString(R.string.h), "4 " + CommonUtil.getString(R.string.h), "5 " + CommonUtil.getString(R.string.h),
                "6 " + CommonUtil.getString(R.string.h), "7 " + CommonUtil.getString(R.string.h), "8 " + CommonUtil.getString(R.string.h),
                "9 " + CommonUtil.getString(R.string.h), "10 " + CommonUtil.getString(R.string.h), "11 " + CommonUtil.getString(R.string.h),
                "12 " + CommonUtil.getString(R.string.h), "13 " + CommonUtil.getString(R.string.h), "14 " + CommonUtil.getString(R.string.h),
                "15 " + CommonUtil.getString(R.string.h), "16 " + CommonUtil.getString(R.string.h), "17 " + CommonUtil.getString(R.string.h),
                "18 " + CommonUtil.getString(R.string.h), "19 " + CommonUtil.getString(R.string.h), "20 " + CommonUtil.getString(R.string.h),
                "21 " + CommonUtil.getString(R.string.h), "22 " + CommonUtil.getString(R.string.h), "23 " + CommonUtil.getString(R.string.h),
                "24 " + CommonUtil.getString(R.string.h)
        };
        // The wheel value is an index into mHours, so values 0 to 24 stand for 0 to 24 hours.
        dialogNpHour.setDisplayedValues(mHours);
        dialogNpHour.setMinValue(0);
        dialogNpHour.setMaxValue(mHours.length - 1);
        dialogNpHour.setValue(0);
        dialogNpHour.setWrapSelectorWheel(false);    //滚动条禁止循环显示
        dialogNpHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);    //禁止进入编辑模式
        setNumberPickerDividerColor(dialogNpHour);
        // 分钟
        mMinutes = new String[]{
                " 0 " + CommonUtil.getString(R.string.m), " 15 " + CommonUtil.getString(R.string.m),
                " 30 " + CommonUtil.getString(R.string.m), " 45 " + CommonUtil.getString(R.string.m)
        };
        // There are four entries, so minute index 0 to 3 means 0, 15, 30 or 45 minutes.
        dialogNpMinute.setDisplayedValues(mMinutes);
        dialogNpMinute.setMinValue(0);
        dialogNpMinute.setMaxValue(mMinutes.length - 1);
        dialogNpMinute.setValue(0);
        dialogNpMinute.setWrapSelectorWheel(false);   //滚动条禁止循环显示
        dialogNpMinute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);   //禁止进入编辑模式
        setNumberPickerDividerColor(dialogNpMinute);
    }

    /**
     * 设置NumberPicker分割线颜色以及分割线间距
     */
    private void setNumberPickerDividerColor(NumberPicker picker) {
        // The divider look is set by writing NumberPicker's private fields through reflection. If
        // a field is absent on the running platform, its loop finds no match and the default
        // stays.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(getResources().getColor(R.color.color_00A2E1)));
                } catch (IllegalArgumentException | IllegalAccessException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // Both mSelectionDividerHeight and mSelectionDividersDistance are set, in getDeclaredFields
        // order.
        for (Field pf : pickerFields) {
            // Both values are raw ints written directly into the fields, 3 for the thickness and
            // 48 for the spacing, with no density conversion.
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
//      分割线间距
            if (pf.getName().equals("mSelectionDividersDistance")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, 48);
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This listener is registered on the compere, meet and before switches but does nothing.
     * submit reads only the host video, participants video, mute and jbh switches, directly with
     * isChecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }


    /**
     * 显示进度弹窗
     */
    private void showProgressDialog(String msg) {
        // One dialog instance is reused across submits, and each call resets its style, title and
        // message before showing it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(AppointmentActivity.this);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(CommonUtil.getString(R.string.hint));
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 取消loading框
     */
    private void cancleProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so both response
        // paths can call it without checking.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
