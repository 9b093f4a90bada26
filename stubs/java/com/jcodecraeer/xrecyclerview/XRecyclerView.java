/*
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview), which no registry here serves: a
 * RecyclerView whose first row is a pull-to-refresh header. Only the members this app calls.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final String PULL_TEXT = "Pull down to refresh";
    private static final String REFRESHING_TEXT = "Refreshing...";

    private TextView header;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private float downY;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface LoadingListener {
        void onRefresh();

        /**
         * This stub never calls onLoadMore; XRecyclerView calls it when the list is scrolled to
         * its end with loading more enabled.
         */
        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * This list has no load-more footer, so there is nothing to switch.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /**
     * A pull down while the list shows its top starts a refresh.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The header is a fixed row of text that doesn't stretch with the finger as
        // XRecyclerView's header does. A refresh starts only on release, after a pull longer than
        // a tenth of the view's height.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - downY > getHeight() / 10f
                && pullRefreshEnabled && !refreshing && loadingListener != null && !canScrollVertically(-1)) {
            refreshing = true;
            setHeaderText(REFRESHING_TEXT);
            loadingListener.onRefresh();
        }
        return super.onTouchEvent(event);
    }

    public void refreshComplete() {
        refreshing = false;
        setHeaderText(PULL_TEXT);
    }

    /**
     * The rows from position on are bound again from the list.
     */
    public void notifyItemInserted(List list, int position) {
        wrapAdapter.notifyItemInserted(position + 1);
        wrapAdapter.notifyItemRangeChanged(position + 1, list.size() - position);
    }

    public void notifyItemChanged(int position) {
        wrapAdapter.notifyItemChanged(position + 1);
    }

    public void destroy() {
        loadingListener = null;
        setAdapter(null);
    }

    private void setHeaderText(String text) {
        if (header != null) {
            header.setText(text);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : adapter.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType != TYPE_HEADER) {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            header = new TextView(parent.getContext());
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setPadding(0, 24, 0, 24);
            header.setGravity(Gravity.CENTER);
            header.setText(refreshing ? REFRESHING_TEXT : PULL_TEXT);
            return new ViewHolder(header) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position > 0) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
