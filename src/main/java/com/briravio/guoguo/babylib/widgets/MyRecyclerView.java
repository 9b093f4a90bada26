/*
 * Keeps a reference to the list behind its rows so that notifyItemChanged can ignore positions
 * past the list's end.
 */
package com.briravio.guoguo.babylib.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * The device list: a pull-to-refresh list over the rows of one data list.
 */
public class MyRecyclerView extends XRecyclerView {
    private List dataList;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without a list every notifyItemChanged is ignored; the list is kept by reference, so later
     * changes to it count.
     */
    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    /**
     * A row that the data list no longer holds is left alone.
     */
    @Override
    public void notifyItemChanged(int position) {
        if (dataList != null && position < dataList.size()) {
            super.notifyItemChanged(position);
        }
    }
}
