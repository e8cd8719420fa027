/*
 * Shows the signed-in user's meetings in a pull-to-refresh list and lets the user open or start
 * one. getMeetings reads the saved login record, asks the server for the list and refills the
 * shared dataList that the adapter displays. A swipe refresh and an "update" event both run
 * getMeetings again. Tapping a row stores its position in index before the detail screen opens, so
 * a later "delete" event removes that same row. The start callback starts a meeting through
 * MeetingAssistant, using the row's mute setting.
 */
package cn.alvitec.chineseas.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.adapter.MeetingAdapter;
import cn.alvitec.chineseas.bean.MeetingInfoList;
import cn.alvitec.chineseas.bean.MessageEvent;
import cn.alvitec.chineseas.bean.TokenBean;
import cn.alvitec.chineseas.ui.view.LoadMoreRecylerView;
import cn.alvitec.chineseas.utils.CommonUtil;
import cn.alvitec.chineseas.utils.LogUtil;
import cn.alvitec.chineseas.utils.MeetingAssistant;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import kangdongpu.common.http.okhttp.OkHttpUtils;
import kangdongpu.common.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.MeetingError;

public class MeetingListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Backing list handed to the adapter. It is cleared and refilled on each successful load, and
     * shrunk by the "delete" event.
     */
    private List<MeetingInfoList.DataBean> dataList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreRecylerView recylerView;
    private MeetingAdapter adapter;
    private TextView tvleft;
    /**
     * Position of the row last opened in the detail screen. callBack sets it and OnEventBus reads
     * it when a "delete" event arrives; it stays 0 until a row has been opened.
     */
    private int index;
    private ProgressDialog mProgressDialog;

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        recylerView = findViewById(R.id.recyclerView);
        recylerView.setLayoutManager(new LinearLayoutManager(this));
        recylerView.setFooterLoadMoreEnable(true);

        tvleft = findViewById(R.id.tv_left);
        TextView tvtitle = findViewById(R.id.tv_title);
        tvtitle.setText(R.string.title06);
        TextView tvright = findViewById(R.id.tv_right);
        tvright.setVisibility(View.GONE);
    }

    private void setListener() {
        tvleft.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetings);
        // Registered before the first load so events posted while this screen lives reach
        // OnEventBus; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        setListener();
        // initData must come after initView, because it hands the adapter to the recylerView that
        // initView looks up.
        initData();
    }

    private void initData() {
        dataList = new ArrayList<>();
        adapter = new MeetingAdapter(this, startMeetCallBack);
        recylerView.setAdapter(adapter);
        getMeetings();
    }

    private void getMeetings() {
        // Shows the spinner whether the load came from a swipe or from code; both request
        // callbacks turn it off again.
        swipeRefreshLayout.setRefreshing(true);
        // The token comes from the login record stored as JSON under SP_MY_INFO, the same key
        // OAuthActivity writes after a successful login.
        TokenBean tokenDTO = new Gson().fromJson(PrefUtil.getString(this, "SP_MY_INFO", null),
                new TypeToken<TokenBean>(){}.getType());
        String url = "https://conference.example/v1/meeting/list?token=" + tokenDTO.getToken();

        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, final Exception e, int id) {
                        // A network failure keeps the current list as it is and shows the
                        // exception message.
                        swipeRefreshLayout.setRefreshing(false);
                        ToastUtil.showToast(MeetingListActivity.this,e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtil.i(response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A response whose "error" is missing or JSON null counts as success.
                            // Otherwise the server's error message is shown and the list is kept.
                            if(jsonObject.isNull("error")){
                                // Clearing before addAll replaces the rows instead of appending
                                // them, so a refresh never duplicates entries.
                                dataList.clear();
                                MeetingInfoList scheduleListDTO = new Gson().fromJson(response
                                        , new TypeToken<MeetingInfoList>(){}.getType());
                                dataList.addAll(scheduleListDTO.getData());
                                adapter.setData(dataList);
                                recylerView.notifyDataSetChanged();
                                if(dataList.size()==0){//没数据时禁用加载更多
                                    recylerView.setFooterViewState(LoadMoreRecylerView.STATE_NO_DATA);
                                }else {
                                    recylerView.setFooterViewState(LoadMoreRecylerView.STATE_COMPLETE);
                                }
                            }else {
                                JSONObject object = jsonObject.getJSONObject("error");
                                ToastUtil.showToast(MeetingListActivity.this,object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed; the list stays as it was, and the
                            // spinner still stops below.
                            e.printStackTrace();
                        }
                        // Reached after both the success path and the server-error path.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getMeetings();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventBus(MessageEvent messageEvent) {
        // "delete" removes the row at index. The bounds check skips the removal when a reload has
        // since shortened the list. For example, with 3 rows and index 2 the third row goes, but
        // if the list was reloaded to 2 rows nothing is removed.
        if(messageEvent.getMessage().equals("delete")){
            if(index<dataList.size()){
                dataList.remove(index);
                recylerView.notifyDataSetChanged();
            }
        }else if (messageEvent.getMessage().equals("update")){
            // "update" reloads the whole list from the server rather than patching a single row.
            getMeetings();
        }
    }

    private final MeetingAdapter.StartMeetCallBack startMeetCallBack = new MeetingAdapter.StartMeetCallBack() {
        @Override
        public void callBack(MeetingInfoList.DataBean meetingInfoDTO, int index) {
            // Remembered so that a "delete" event raised from the detail screen removes this row.
            MeetingListActivity.this.index = index;
            Intent intent = new Intent(MeetingListActivity.this, MeetingDetailActivity.class);
            // The whole row travels as the "meetingInfo" extra, which requires DataBean to be
            // Serializable or Parcelable.
            intent.putExtra("meetingInfo", meetingInfoDTO);
            startActivity(intent);
        }

        @Override
        public void startMeet(final String meetId,final int index) {
            MeetingListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The row is looked up by position in dataList, so index must still match the
                    // list the adapter is showing.
                    MeetingInfoList.DataBean meetingInfoDTO = dataList.get(index);
                    boolean mute = false;
                    if(meetingInfoDTO!=null){
                        mute = meetingInfoDTO.isMute();
                    }
                    // The meeting id goes in with false and the row's mute flag; mute stays false
                    // when the row is null.
                    int ret = MeetingAssistant.startMeeting(MeetingListActivity.this, false
                            , mute, meetId);
                    // Only the network error shows a hint; any other result shows nothing here.
                    if(ret == MeetingError.MEETING_ERROR_NETWORK_UNAVAILABLE){
                        ToastUtil.showToast(MeetingListActivity.this, R.string.check_network);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    //加载动画
    private void showProgressDialog(String msg) {
        // The dialog is created once and then reused. Each call resets its style, title and
        // message before showing it.
        if(mProgressDialog==null){
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(CommonUtil.getString(R.string.hint));
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    //取消加载动画
    private void cancleProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }
}
