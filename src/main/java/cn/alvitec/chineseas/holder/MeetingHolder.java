/*
 * Holds the child views of one meeting list row, so an adapter can fill a recycled row without
 * looking its views up again.
 */
package cn.alvitec.chineseas.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.alvitec.chineseas.R;

public class MeetingHolder extends RecyclerView.ViewHolder{
    public final LinearLayout ll;
    public final TextView tvauthor;
    public final TextView tvstarttime;
    public final TextView tvduration;
    public final TextView tvmeetingnum;
    public final TextView tvstartmeeting;
    /**
     * Each lookup runs once, when the row is created; an id missing from the inflated layout
     * leaves that field null.
     */
    public MeetingHolder(View view) {
        super(view);
        ll = view.findViewById(R.id.ll_meet_item);
        tvauthor = view.findViewById(R.id.et_author);
        tvstarttime = view.findViewById(R.id.tv_starttime);
        tvduration = view.findViewById(R.id.tv_duration);
        tvmeetingnum = view.findViewById(R.id.tv_meeting_num);
        tvstartmeeting = view.findViewById(R.id.tv_start_meet);
    }
}
