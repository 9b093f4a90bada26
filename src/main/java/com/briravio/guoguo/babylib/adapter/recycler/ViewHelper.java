/*
 * Inflates one row layout and caches lookups of its child views by id, so a found id is searched
 * in the view tree only once per helper. The helper stores itself as the root view's tag, which
 * lets obtain take an existing view, recover its helper and reuse it when the layout id matches,
 * or inflate a fresh one otherwise.
 */
package com.briravio.guoguo.babylib.adapter.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 万能viewHelper  减少findviewById代码量
 */

public class ViewHelper {

    Object tag;
    private final Context context;
    private final SparseArray<View> views;
    private View rootView;
    private int layoutId;
    private int position;

    protected ViewHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.layoutId = layoutId;
        views = new SparseArray<>();
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // view to the parent, which RecyclerView requires for item views.
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        rootView.setTag(this);
    }

    static ViewHelper obtain(Context context, View view, ViewGroup parent, int layoutId, int position) {
        if (view == null) {
            return new ViewHelper(context, parent, layoutId, position);
        } else {
            // Assumes the view's tag is a ViewHelper, as the constructor sets it; any other tag
            // throws ClassCastException.
            ViewHelper viewHelper = (ViewHelper) view.getTag();
            if (viewHelper.layoutId != layoutId) {
                return new ViewHelper(context, parent, layoutId, position);
            } else {
                // On reuse only the position is updated; the cached child views stay valid because
                // the layout id is the same.
                viewHelper.position = position;
                return viewHelper;
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    public View findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            // An id that is not found stores null, which SparseArray.get treats as absent, so it
            // is searched again on the next call.
            views.put(id, view);
        }
        return view;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 设置文本
     *
     * @param viewId viewId
     * @param value  value
     */
    public ViewHelper setText(int viewId, CharSequence value) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(value);
        return this;
    }
}
