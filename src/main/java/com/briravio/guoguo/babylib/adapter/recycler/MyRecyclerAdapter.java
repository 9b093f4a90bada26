/*
 * Binds a list to a RecyclerView, with the layout id given at construction serving as the default
 * view type that onCreateViewHolder inflates through ViewHelper.obtain. Subclasses can return
 * other layout ids from getViewType to mix row layouts. Each holder keeps its ViewHelper; on bind
 * the helper is tagged with the row's item and passed to bindView with the item and position. A
 * listener set through setItemClickListener is called from each row's click handler with the
 * holder, the clicked view and the holder's adapter position at click time.
 */
package com.briravio.guoguo.babylib.adapter.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Description : 多类型适配器
 */
@SuppressWarnings("unchecked")
public abstract class MyRecyclerAdapter<T> extends RecyclerView.Adapter
        implements binding.ItemListener {

    private final Context context;
    private final int layoutId;
    private List items;
    private OnItemClickListener itemClickListener;
    private int selectedPosition =0;

    public MyRecyclerAdapter(Context context, int layoutId, @NonNull List data) {
        this.items = data;
        // The constructor throws for null, so items is never null once an instance exists; the
        // check still runs because the NonNull annotation is not enforced at run time.
        if(data==null){
            throw new IllegalArgumentException("非法参数，此处的data只能是引用！！！");
        }
        this.context = context;
        this.layoutId = layoutId;
    }

    public ViewHelper getViewHelper(RecyclerView.ViewHolder holder) {
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        return recyclerViewHolder.helper;
    }

    public int getViewType(T t, int position) {
        return layoutId;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, View itemView, int position);
    }

    public T getItem(int position){
        // Returns null for a position at or past the end, e.g. size 3 and position 3 gives null,
        // instead of throwing.
        return position >= items.size() ? null : (T)items.get(position);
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
        // Ids equal positions, so they follow positions rather than items.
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

       final ViewHelper helper = ViewHelper.obtain(context, null, parent, viewType, -1);
        return new RecyclerViewHolder(helper.getRootView(), helper);
    }

    public final class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ViewHelper helper;

        public RecyclerViewHolder(View itemView, ViewHelper helper) {
            super(itemView);
            this.helper = helper;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after the
                    // holders were created still receives clicks; with none set the click is
                    // ignored.
                    if (itemClickListener != null) {
                        // The position is looked up when the click happens, so it reflects moves
                        // since binding; it can be RecyclerView.NO_POSITION while a layout update
                        // is pending.
                        itemClickListener.onItemClick(RecyclerViewHolder.this, v, getAbsoluteAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    public interface LongClickCallback {
    }
}
