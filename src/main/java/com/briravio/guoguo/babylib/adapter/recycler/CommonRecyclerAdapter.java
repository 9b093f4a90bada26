/*
 * Adapts a list to a RecyclerView in which each row is inflated by a ViewHelper from a layout
 * resource id. The layout id given to the constructor doubles as the view type: getItemViewType
 * asks getViewType, which returns that id unless overridden, and onCreateViewHolder passes the
 * viewType straight to ViewHelper.obtain as the layout to inflate. On bind, the helper is taken
 * back out of the holder, tagged with the row's item and handed to bindView together with the item
 * and its position.
 */
package com.briravio.guoguo.babylib.adapter.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Description : 单类型适配器通用
 */

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter
        implements binding.ItemListener {

    private Context context;
    private List items;
    /**
     * Holds the layout resource id; a subclass overriding getViewType must also return layout ids,
     * because onCreateViewHolder inflates whatever view type it receives.
     */
    private int viewType;

    public CommonRecyclerAdapter(Context context, int layoutId, List data) {
        this.context = context;
        this.viewType = layoutId;
        this.items = data;
    }

    public ViewHelper getViewHelper(RecyclerView.ViewHolder holder) {
        final  CommonViewHolder commonViewHolder = (CommonViewHolder) holder;
        return commonViewHolder.helper;
    }

    public int getViewType(T t, int position) {
        return viewType;
    }

    public T getItem(int position) {
        // Returns null instead of throwing for a position at or past the end, e.g. size 3 and
        // position 3 gives null; a negative position still reaches List.get.
        return position >= items.size() ? null : (T) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(getItem(position), position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows the position rather than the item.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHelper helper = getViewHelper(holder);
        helper.setTag(getItem(position));
        bindView(helper, getItem(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // A null view makes obtain build and inflate a new helper; -1 is stored as the helper's
        // position.
        final ViewHelper helper = ViewHelper.obtain(context, null, parent, viewType, -1);
        return new CommonViewHolder(helper.getRootView(), helper);
    }

    private final class CommonViewHolder extends RecyclerView.ViewHolder {
        ViewHelper helper;

        public CommonViewHolder(View itemView, ViewHelper helper) {
            super(itemView);
            this.helper = helper;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    return false;
                }
            });
        }
    }

    public interface ClickCallback {
    }

    public interface LongClickCallback {
    }
}
