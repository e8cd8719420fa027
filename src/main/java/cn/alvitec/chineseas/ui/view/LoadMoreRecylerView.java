/*
 * setAdapter wraps the caller's adapter in FooterAdapter, which adds one footer position after the
 * real rows while mLoadMoreEnable is true. setFooterLoadMoreEnable and setFooterViewState change
 * that shared flag and state, then refresh the wrapper, whose footer row shows the text for the
 * state. The wrapper listens for the inner adapter's full-change notifications and repeats them,
 * so row counts stay in step.
 */
package cn.alvitec.chineseas.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose adapter is wrapped with one footer row (a TextView built in code) telling
 * the load state. getAdapter() returns the wrapper; the footer row is there only while load-more
 * is enabled.
 */
public class LoadMoreRecylerView extends RecyclerView {

    public static final int STATE_LOADING = 1;  // 加载中
    public static final int STATE_COMPLETE = 2; // 加载完成，没有更多
    public static final int STATE_NO_DATA = 6;  // 没有数据

    /**
     * Inner adapters must not use this view type, or their rows would get footer holders.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private boolean mLoadMoreEnable;
    /**
     * The footer starts in the loading state until setFooterViewState changes it.
     */
    private int mFooterState = STATE_LOADING;
    private FooterAdapter mFooterAdapter;

    public LoadMoreRecylerView(@NonNull Context context) {
        super(context);
    }

    public LoadMoreRecylerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecylerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old wrapper stops listening to its inner adapter first, so a replaced adapter's
        // changes no longer reach this view.
        if (mFooterAdapter != null) {
            mFooterAdapter.release();
            mFooterAdapter = null;
        }
        if (adapter != null) {
            mFooterAdapter = new FooterAdapter(adapter);
        }
        // When no adapter is given, null is passed on, which clears the view's adapter.
        super.setAdapter(mFooterAdapter);
    }

    public void setFooterLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        // Toggling adds or removes the footer position, which changes getItemCount, hence the full
        // refresh.
        notifyDataSetChanged();
    }

    /**
     * @param state one of STATE_LOADING, STATE_COMPLETE, STATE_NO_DATA
     */
    public void setFooterViewState(int state) {
        mFooterState = state;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }

    private String getFooterText() {
        switch (mFooterState) {
            case STATE_LOADING:
                return "Loading…";
            case STATE_COMPLETE:
                return "No more";
            case STATE_NO_DATA:
                return "No meetings";
            default:
                // Any other state leaves the footer blank.
                return "";
        }
    }

    private TextView createFooterView() {
        TextView footer = new TextView(getContext());
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 12dp converted to pixels for this display; at density 2.0 that is 24px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footer.setTextColor(Color.GRAY);
        return footer;
    }

    /**
     * Hands every position but the last (the footer) on to the wrapped adapter, and follows that
     * adapter's notifyDataSetChanged.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter mInner;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is overridden, so only the inner adapter's notifyDataSetChanged
                // is repeated on the wrapper.
                notifyDataSetChanged();
            }
        };

        FooterAdapter(Adapter inner) {
            mInner = inner;
            mInner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            // Must be called before the wrapper is dropped, as setAdapter does, or the inner
            // adapter keeps a reference to it.
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        private boolean isFooter(int position) {
            // The footer's index equals the inner item count, just after the last real row: with 5
            // rows it is position 5.
            return mLoadMoreEnable && position == mInner.getItemCount();
        }

        @Override
        public int getItemCount() {
            // With 5 inner rows this is 6 while load-more is enabled, and 5 otherwise.
            return mInner.getItemCount() + (mLoadMoreEnable ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : mInner.getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // An anonymous subclass, because ViewHolder is abstract.
                return new ViewHolder(createFooterView()) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (isFooter(position)) {
                ((TextView) holder.itemView).setText(getFooterText());
            } else {
                // Other positions map one to one onto the inner adapter, because the footer is
                // always last.
                mInner.onBindViewHolder(holder, position);
            }
        }
    }
}
