/*
 * Binds each scheduled meeting to an item_meeting row, showing its topic, local start time,
 * duration as hours and minutes, and meeting id. Taps go to the StartMeetCallBack: the start
 * control calls startMeet and the row itself calls callBack.
 */
package cn.alvitec.chineseas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.bean.MeetingInfoList;
import cn.alvitec.chineseas.holder.MeetingHolder;
import cn.alvitec.chineseas.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the meeting list. The list given to setData is kept, not copied, so changes the caller
 * makes to it show after a notify.
 */
public class MeetingAdapter extends RecyclerView.Adapter<MeetingHolder> {
    private final Context mContext;
    /**
     * May be null; both click handlers check it before calling.
     */
    private final StartMeetCallBack callBack;
    private List<MeetingInfoList.DataBean> mData = new ArrayList<>();

    public MeetingAdapter(Context context, StartMeetCallBack callBack) {
        mContext = context;
        this.callBack = callBack;
    }

    public void setData(List<MeetingInfoList.DataBean> data) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        mData = data != null ? data : new ArrayList<MeetingInfoList.DataBean>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MeetingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_meeting, parent, false);
        return new MeetingHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MeetingHolder holder, final int position) {
        final MeetingInfoList.DataBean bean = mData.get(position);
        holder.tvauthor.setText(bean.getTopic());
        // start_time is UTC text; utc2Local shows it in the device's time zone, or returns it
        // unchanged when it doesn't parse.
        holder.tvstarttime.setText(DateUtils.utc2Local(bean.getStart_time()));
        // 时长: 135 -> "2" + hour + "15" + minute, the same text as the detail screen
        int duration = bean.getDuration();
        // Integer division and remainder split the minutes: 59 gives "0" + hour + "59" + minute,
        // and 0 gives "0" + hour + "0" + minute.
        holder.tvduration.setText((duration / 60) + mContext.getString(R.string.hour)
                + (duration % 60) + mContext.getString(R.string.minute));
        // getId returns a String, so this sets the text itself rather than looking up a resource
        // id.
        holder.tvmeetingnum.setText(bean.getId());

        holder.tvstartmeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // position is the index captured when the row was bound, not re-read at click
                    // time.
                    callBack.startMeet(bean.getId(), position);
                }
            }
        });
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.callBack(bean, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface StartMeetCallBack {
        /** 点击条目 */
        void callBack(MeetingInfoList.DataBean bean, int index);

        /** 点击开始会议 */
        void startMeet(String meetId, int index);
    }
}
