/*
 * Shows one scheduled meeting passed in through the launching Intent and lets the user start it,
 * invite people, delete it, or edit and resubmit its settings. initData fills the views from the
 * meetingInfo extra and locks the option switches. The right title button switches between view
 * mode and edit mode, and its label text is the only record of which mode is active; onClick and
 * onBackPressed both read it. Leaving edit mode goes through onEdit, which either posts the form
 * to the update endpoint or restores the values saved when editing began. Update and delete both
 * read the token from stored preferences, show a progress dialog while the request runs, and on
 * success post a MessageEvent and finish.
 */
package cn.alvitec.chineseas.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.bean.MeetingInfoList;
import cn.alvitec.chineseas.bean.MessageEvent;
import cn.alvitec.chineseas.bean.TokenBean;
import cn.alvitec.chineseas.utils.CommonUtil;
import cn.alvitec.chineseas.utils.DateUtils;
import cn.alvitec.chineseas.utils.LogUtil;
import cn.alvitec.chineseas.utils.MeetingAssistant;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.ToastUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mythmayor.mycalendarlib.pickerview.TimePickerDialog;
import com.mythmayor.mycalendarlib.pickerview.data.Type;
import com.mythmayor.mycalendarlib.pickerview.listener.OnDateSetListener;

import java.lang.reflect.Field;

import kangdongpu.common.http.okhttp.OkHttpUtils;
import kangdongpu.common.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.MeetingError;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomSDK;

/**
 * Handles every clickable view itself through onClick, which switches on the view id.
 */
public class MeetingDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvleft;
    private TextView tvright;
    private LinearLayout llbtnparent;
    private TextView tvtime;
    private TextView tvduration;
    private EditText ettopic;
    private TextView tvid;
    private Switch switchhostvideo;
    private Switch switchparticipantsvideo;
    private Switch switchmute;
    private EditText etpassword;
    private TextView tvstartmeet;
    private TextView tvinviteuser;
    private TextView tvdeletemeet;
    private ProgressDialog mProgressDialog;
    /**
     * Set by initData from the meetingInfo extra. Its id names the meeting for start, invite,
     * update and delete, and initData reloads the form from it.
     */
    private MeetingInfoList.DataBean meetingInfo;
    /**
     * Time, duration and topic texts captured when edit mode begins, so that onEdit(false) can put
     * them back after initData has reloaded the rest.
     */
    private String lastTime;
    private String lastDuration;
    private String lastTopic;
    /**
     * Bottom sheet for the duration choice, rebuilt on each selectDuration call.
     */
    private BottomSheetDialog mBSDialog;
    private NumberPicker dialogNpHour;
    private NumberPicker dialogNpMinute;
    /**
     * Labels shown by the two pickers. A picker's value is an index into its array.
     */
    private String[] mHours;
    private String[] mMinutes;
    private Switch switchjbh;
    /**
     * Delete confirmation, built on the first tap of the delete button and reused afterwards.
     */
    private Dialog dialog;
    /**
     * which == 0 is treated as confirmation and starts the delete request. Every result, including
     * 0, then cancels the dialog.
     */
    ToastUtil.DialogListener dialogListener = new ToastUtil.DialogListener() {
        @Override
        public void onResult(int which, String inputString) {
            switch (which) {
                case 0:
                    deleteMeeting();
                    break;
            }
            dialog.cancel();
        }
    };

    /**
     * Binds the views to fields, and must run before setListener and initData, which dereference
     * them. The title view is only labelled here, so it stays local.
     */
    private void initView() {
        tvleft = findViewById(R.id.tv_left);
        TextView tvtitle = findViewById(R.id.tv_title);
        tvright = findViewById(R.id.tv_right);
        llbtnparent = findViewById(R.id.ll_btn_parent);
        tvtime = findViewById(R.id.tv_meet_time);
        tvduration = findViewById(R.id.tv_meet_duration);
        ettopic = findViewById(R.id.et_meet_theme);
        tvid = findViewById(R.id.et_meet_id);
        switchhostvideo = findViewById(R.id.switch_host_video);
        switchparticipantsvideo = findViewById(R.id.switch_participants_video);
        switchmute = findViewById(R.id.switch_mute);
        switchjbh = findViewById(R.id.switch_jbh);
        etpassword = findViewById(R.id.et_meet_pass);
        tvstartmeet = findViewById(R.id.tv_startmeet);
        tvinviteuser = findViewById(R.id.tv_inviteuser);
        tvdeletemeet = findViewById(R.id.tv_deletemeet);

        tvtitle.setText(R.string.title061);
        tvright.setText(R.string.compile);
    }

    /**
     * The switches and edit texts get no listener. Their state is read directly when the update is
     * sent.
     */
    private void setListener() {
        tvleft.setOnClickListener(this);
        tvright.setOnClickListener(this);
        tvtime.setOnClickListener(this);
        tvduration.setOnClickListener(this);
        tvstartmeet.setOnClickListener(this);
        tvinviteuser.setOnClickListener(this);
        tvdeletemeet.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        initView();
        setListener();
        initData();
    }

    /**
     * Also reused to reset the form after a rejected update or a cancelled edit, because it
     * reloads every field from meetingInfo and the update path never changes meetingInfo.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Any exception while reading or showing the extra is caught and printed, and the
                // views stay as far as they were filled.
                meetingInfo = (MeetingInfoList.DataBean) intent.getSerializableExtra("meetingInfo");
                // start_time is held in UTC and shown in local time; updateMeetInfo converts the
                // shown text back with Local2UTC.
                tvtime.setText(DateUtils.utc2Local(meetingInfo.getStart_time()));
                ettopic.setText(meetingInfo.getTopic());
                tvid.setText(meetingInfo.getId());
                int duration = meetingInfo.getDuration();
                // Duration is in minutes. For example, 95 gives 1 hour and 35 minutes, shown as 1,
                // the hour label, 35, the minute label.
                int hours = duration / 60;
                int minutes = duration % 60;
                tvduration.setText(hours + CommonUtil.getString(R.string.hour) + minutes + CommonUtil.getString(R.string.minute));
                switchhostvideo.setChecked(meetingInfo.isHostVideo());
                switchparticipantsvideo.setChecked(meetingInfo.isParticipantsVideo());
                switchjbh.setChecked(meetingInfo.isJbh());
                switchmute.setChecked(meetingInfo.isMute());

                // Outside edit mode the switches are read-only, and an alpha of 0.5 dims them to
                // show it.
                switchhostvideo.setEnabled(false);
                switchhostvideo.setAlpha(0.5f);
                switchparticipantsvideo.setEnabled(false);
                switchparticipantsvideo.setAlpha(0.5f);
                switchjbh.setEnabled(false);
                switchjbh.setAlpha(0.5f);
                switchmute.setEnabled(false);
                switchmute.setAlpha(0.5f);
                etpassword.setText(meetingInfo.getPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                onBackPressed();
                break;
            // A label equal to compile means view mode, so the tap enters edit mode; any other
            // label means the tap is finish, which submits the form through onEdit(true).
            case R.id.tv_right:
                if (tvright.getText().toString().equals(CommonUtil.getString(R.string.compile))) {
                    tvright.setText(R.string.finish);
                    // The start, invite and delete buttons are hidden while editing, so none of
                    // them runs while the form holds unsaved values.
                    llbtnparent.setVisibility(View.GONE);
                    ettopic.setEnabled(true);
                    etpassword.setEnabled(true);
                    // The snapshot is taken before any change so that cancelling can restore it.
                    lastTime = tvtime.getText().toString();
                    lastTopic = ettopic.getText().toString();
                    lastDuration = tvduration.getText().toString();
                    // The mute switch stays disabled in edit mode, and its value is not part of
                    // the update request.
                    switchhostvideo.setEnabled(true);
                    switchhostvideo.setAlpha(1.0f);
                    switchparticipantsvideo.setEnabled(true);
                    switchparticipantsvideo.setAlpha(1.0f);
                    switchjbh.setEnabled(true);
                    switchjbh.setAlpha(1.0f);
                } else {
                    onEdit(true);
                }
                break;
            case R.id.tv_meet_time:
                // The time and duration pickers open only in edit mode, which is detected by the
                // finish label.
                if (tvright.getText().toString().equals(CommonUtil.getString(R.string.finish))) {
                    showTimePickDialog();
                }
                break;
            case R.id.tv_meet_duration:
                if (tvright.getText().toString().equals(CommonUtil.getString(R.string.finish))) {
                    selectDuration();
                }
                break;
            case R.id.tv_startmeet:
                // isMute() decides whether the meeting starts muted. Only the network-unavailable
                // result gets its own toast; other results are not reported here.
                int result = MeetingAssistant.startMeeting(this, false, meetingInfo != null && meetingInfo.isMute(), meetingInfo.getId());
                if (result == MeetingError.MEETING_ERROR_NETWORK_UNAVAILABLE) {
                    ToastUtil.showToast(this, R.string.check_network);
                }
                break;
            case R.id.tv_inviteuser:
                // InviteActivity receives the meeting id and this screen's name as clsName.
                Intent intent = new Intent(this, InviteActivity.class);
                intent.putExtra("id", meetingInfo.getId());
                intent.putExtra("clsName", "MeetingDetailActivity");
                startActivity(intent);
                break;
            case R.id.tv_deletemeet:
                if (dialog == null) {
                    dialog = ToastUtil.getDialog(this, CommonUtil.getString(R.string.delete_meeting), dialogListener, CommonUtil.getString(R.string.sure), false);
                }
                dialog.show();
                break;
        }
    }

    private void startMeeting() {
        // Starts the meeting directly through the SDK MeetingService with default
        // StartMeetingOptions. It returns early with a toast when host_id is empty or the SDK is
        // not initialized.
        if (meetingInfo.getHost_id().length() == 0) {
            ToastUtil.showToast(this, "You need to enter a scheduled meeting number.");
            return;
        }
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            ToastUtil.showToast(this, "ZoomSDK has not been initialized successfully");
            return;
        }
        MeetingService meetingService = zoomSDK.getMeetingService();
        StartMeetingOptions opts = new StartMeetingOptions();
        int ret = meetingService.startMeeting(this, meetingInfo.getId(), opts);
        // The progress dialog is dismissed whatever the start result.
        cancleProgressDialog();
        if (ret == MeetingError.MEETING_ERROR_NETWORK_UNAVAILABLE) {
            ToastUtil.showToast(this, R.string.check_network);
        }
    }

    /**
     * Builds one POST URL that carries every sent field as a query parameter. The response then
     * either closes the screen on success or resets the form and shows the server's message.
     */
    private void updateMeetInfo() {
        showProgressDialog(CommonUtil.getString(R.string.is_updating));
        Gson gson = new Gson();
        // The SP_MY_INFO JSON is parsed into a TokenBean here only to supply the token parameter.
        String userInfo = PrefUtil.getString(this, "SP_MY_INFO", null);
        TokenBean bean = gson.fromJson(userInfo, new TypeToken<TokenBean>() {
        }.getType());
        StringBuilder url = new StringBuilder();
        // Topic and password go through Uri.encode so that spaces and reserved characters survive
        // in the query string; id and token are appended unencoded.
        url.append("https://api.example/v1/meeting/update?").append("id=").append(meetingInfo.getId()).append("&token=").append(bean.getToken())
                .append("&topic=").append(Uri.encode(ettopic.getText().toString()))
                .append("&duration=");
        // 从时长文本中解析出小时和分钟
        String duration = tvduration.getText().toString();
        // The duration text comes from initData or from the picker, and its hour marker is either
        // 小 or H. The hour digits are everything before the marker; the minute digits start
        // hourStartIndex characters after it (3 for 小, 5 for H) and end at the minute marker, 分 or
        // M.
        int hourEndIndex = duration.indexOf("小");
        int hourStartIndex = 3;
        if (hourEndIndex == -1) {
            hourEndIndex = duration.indexOf("H");
            hourStartIndex = 5;
        }
        int minuteEndIndex = duration.indexOf("分");
        if (minuteEndIndex == -1) {
            minuteEndIndex = duration.indexOf("M");
        }

        // The total is sent in minutes; for example, hour 2 and minute 30 give 150.
        int hour = Integer.valueOf(duration.substring(0, hourEndIndex));
        int minute = Integer.valueOf(duration.substring(hourEndIndex + hourStartIndex, minuteEndIndex));
        // The start time is turned from the local display text back into UTC, and the switch
        // states are appended as true or false.
        url.append(hour * 60 + minute)
                .append("&start_time=").append(DateUtils.Local2UTC(tvtime.getText().toString()))
                .append("&host_video=").append(switchhostvideo.isChecked())
                .append("&participants_video=").append(switchparticipantsvideo.isChecked())
                .append("&jbh=").append(switchjbh.isChecked())
                .append("&password=").append(Uri.encode(etpassword.getText().toString().trim()));
        // Both callbacks dismiss the progress dialog first, so it never stays up after a response
        // or an error.
        OkHttpUtils.post()
                .tag(this)
                .url(url.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        cancleProgressDialog();
                        ToastUtil.showToast(MeetingDetailActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        cancleProgressDialog();
                        try {
                            LogUtil.i(s);
                            JSONObject jsonObject = new JSONObject(s);
                            // Success needs both error and code to be absent or null. A code is
                            // answered with the top-level message, and an error object is answered
                            // with its own message.
                            if (jsonObject.isNull("error")) {
                                if (jsonObject.isNull("code")) {
                                    ToastUtil.showToast(MeetingDetailActivity.this, R.string.hint3);
                                    // The update event lets subscribers refresh their meeting data
                                    // before this screen closes.
                                    EventBus.getDefault().post(new MessageEvent("update"));
                                    finish();
                                } else {
                                    // On a rejected update the form is reloaded from meetingInfo,
                                    // which drops the user's edits. onEdit has already set the
                                    // label back to view mode.
                                    initData();
                                    ToastUtil.showToast(MeetingDetailActivity.this, jsonObject.getString("message"));
                                }
                            } else {
                                initData();
                                ToastUtil.showToast(MeetingDetailActivity.this, jsonObject.getJSONObject("error").getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reached only from the confirmation dialog. It uses the same token lookup and request pattern
     * as updateMeetInfo, but success only requires error to be absent; it then posts delete and
     * finishes.
     */
    private void deleteMeeting() {
        showProgressDialog(CommonUtil.getString(R.string.is_deleting));
        Gson gson = new Gson();
        String userInfo = PrefUtil.getString(this, "SP_MY_INFO", null);
        TokenBean bean = gson.fromJson(userInfo, new TypeToken<TokenBean>() {
        }.getType());
        StringBuilder url = new StringBuilder();
        url.append("https://api.example/v1/meeting/delete?").append("id=").append(meetingInfo.getId()).append("&token=").append(bean.getToken());
        OkHttpUtils.post()
                .tag(this)
                .url(url.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        cancleProgressDialog();
                        ToastUtil.showToast(MeetingDetailActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        cancleProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.isNull("error")) {
                                ToastUtil.showToast(MeetingDetailActivity.this, R.string.hint2);
                                EventBus.getDefault().post(new MessageEvent("delete"));
                                finish();
                            } else {
                                ToastUtil.showToast(MeetingDetailActivity.this, jsonObject.getJSONObject("error").getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Leaves edit mode. With isUpdate the entered values are submitted. Otherwise the meeting's
     * switches and password and the values saved when editing began are put back.
     */
    private void onEdit(boolean isUpdate) {
        // View mode is restored before any request starts, so the label already reads compile
        // while an update is in flight.
        tvright.setText(R.string.compile);
        ettopic.setEnabled(false);
        etpassword.setEnabled(false);
        llbtnparent.setVisibility(View.VISIBLE);
        if (isUpdate) {
            updateMeetInfo();
        } else {
            // initData resets the switches and password from meetingInfo but also overwrites time,
            // topic and duration. That is why the snapshots are written after it.
            initData();
            tvtime.setText(lastTime);
            ettopic.setText(lastTopic);
            tvduration.setText(lastDuration);
        }

    }

    @Override
    public void onBackPressed() {
        // Back in view mode closes the screen; in edit mode it cancels the edit instead.
        if (tvright.getText().toString().equals(CommonUtil.getString(R.string.compile))) {
            finish();
        } else {
            onEdit(false);
        }
    }

    /**
     * One ProgressDialog is created on first use and reused. Title and message are set on every
     * call, so delete and update can share it.
     */
    private void showProgressDialog(String hint) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(CommonUtil.getString(R.string.hint));
        mProgressDialog.setMessage(hint);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void cancleProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    private final OnDateSetListener mOnDateSetListener = new OnDateSetListener() {
        @Override
        public void onDateSet(TimePickerDialog timePickerView, long millseconds, int year, int month, int day, int hour) {
            // A pick earlier than now shows 立刻 instead of a time; a later pick shows
            // DateUtils.getHourMinute of the chosen millis. updateMeetInfo later passes whichever
            // text is shown to Local2UTC.
            if (millseconds < System.currentTimeMillis()) {
                tvtime.setText("立刻");
            } else {
                tvtime.setText(DateUtils.getHourMinute(millseconds));
            }
        }
    };

    private void showTimePickDialog() {
        // Both the initial and the earliest selectable time come from DateUtils.getSpecialTime2.
        // The latest selectable time is a fixed millisecond value, and cyclic scrolling is off.
        new TimePickerDialog.Builder()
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
                .build()
                .show(getSupportFragmentManager(), "year_month_day");
    }

    private void selectDuration() {
        // A new sheet and a new pair of pickers are inflated on each call, so an earlier choice is
        // not kept and the pickers start at index 0 for both.
        mBSDialog = new BottomSheetDialog(this, R.style.list_dialog_theme);
        mBSDialog.setCanceledOnTouchOutside(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_select_duration, null);
        TextView sure = view.findViewById(R.id.tv_dialog_sure);
        TextView cancel = view.findViewById(R.id.tv_dialog_cancel);
        dialogNpHour = view.findViewById(R.id.np_dialog_hour);
        dialogNpMinute = view.findViewById(R.id.np_dialog_minute);

        initDurationNumberPicker();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBSDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker values are indexes into the label arrays. For example, hour value 1 and
                // minute value 2 give mHours[1] + mMinutes[2], the text that updateMeetInfo later
                // parses.
                int hour = dialogNpHour.getValue();
                int minute = dialogNpMinute.getValue();
                String duration = mHours[hour] + mMinutes[minute];
                tvduration.setText(duration);
                mBSDialog.dismiss();
            }
        });
        mBSDialog.setContentView(view);
        mBSDialog.show();
    }

    private void initDurationNumberPicker() {
        // Hours run from 0 to 24, which is 25 entries, each followed by the h label.
        mHours = new String[]{
                "0" + CommonUtil.getString(R.string.h), "1" + CommonUtil.getString(R.string.h), "2" + CommonUtil.getString(R.string.h), "3" + CommonUtil.getString(R.string.h),
                "4" + CommonUtil.getString(R.string.h), "5" + CommonUtil.getString(R.string.h), "6" + CommonUtil.getString(R.string.h), "7" + CommonUtil.getString(R.string.h),
                "8" + CommonUtil.getString(R.string.h), "9" + CommonUtil.getString(R.string.h), "10" + CommonUtil.getString(R.string.h), "11" + CommonUtil.getString(R.string.h),
                "12" + CommonUtil.getString(R.string.h), "13" + CommonUtil.getString(R.string.h), "14" + CommonUtil.getString(R.string.h), "15" + CommonUtil.getString(R.string.h),
                "16" + CommonUtil.getString(R.string.h), "17" + CommonUtil.getString(R.string.h), "18" + CommonUtil.getString(R.string.h), "19" + CommonUtil.getString(R.string.h),
                "20" + CommonUtil.getString(R.string.h), "21" + CommonUtil.getString(R.string.h), "22" + CommonUtil.getString(R.string.h), "23" + CommonUtil.getString(R.string.h),
                "24" + CommonUtil.getString(R.string.h)
        };
        dialogNpHour.setDisplayedValues(mHours);
        dialogNpHour.setMinValue(0);
        // Max is the last index, so the picker value always stays inside mHours and the sure
        // handler can index it directly.
        dialogNpHour.setMaxValue(mHours.length - 1);
        dialogNpHour.setValue(0);
        // Wrapping is off, so the wheel stops at 0 and at 24 instead of cycling.
        dialogNpHour.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking typed input,
        // so values come only from scrolling the wheel.
        dialogNpHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setNumberPickerDividerColor(dialogNpHour);

        // Four minute steps of 15. Each label starts with a space, which separates it from the
        // hour label when the two are joined.
        mMinutes = new String[]{" 0" + CommonUtil.getString(R.string.m), " 15" + CommonUtil.getString(R.string.m), " 30" + CommonUtil.getString(R.string.m),
                " 45" + CommonUtil.getString(R.string.m)};
        dialogNpMinute.setDisplayedValues(mMinutes);
        dialogNpMinute.setMinValue(0);
        dialogNpMinute.setMaxValue(mMinutes.length - 1);
        dialogNpMinute.setValue(0);
        dialogNpMinute.setWrapSelectorWheel(false);
        dialogNpMinute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setNumberPickerDividerColor(dialogNpMinute);
    }

    /**
     * Restyles NumberPicker's private selection divider by reflection over its declared fields.
     * The drawable color, height 3 and distance 48 are written only when fields with those names
     * exist, and access failures are printed and skipped.
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        Field[] numberPickerFields = NumberPicker.class.getDeclaredFields();
        for (Field field : numberPickerFields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(numberPicker, new ColorDrawable(getResources().getColor(R.color.color_00A2E1)));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops scanning once the drawable field has been set.
                break;
            }
        }
        // The height and distance fields are both set, in whichever order they are declared.
        for (Field field : numberPickerFields) {
            if (field.getName().equals("mSelectionDividerHeight")) {
                field.setAccessible(true);
                try {
                    // The value is boxed as an Integer, so the set only succeeds if the field is
                    // an int.
                    field.set(numberPicker, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (field.getName().equals("mSelectionDividersDistance")) {
                field.setAccessible(true);
                try {
                    field.set(numberPicker, 48); // 此处设置间距
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
