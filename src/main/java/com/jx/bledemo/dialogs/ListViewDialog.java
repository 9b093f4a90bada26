/*
 * Shows the given strings in a plain list inside a styled dialog; a tap closes the dialog and
 * reports the tapped index to the listener.
 */
package com.jx.bledemo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.bledemo.R;

/**
 * A list to pick one item from; picking closes it.
 */
public class ListViewDialog extends Dialog {
    private final Activity activity;
    private final String[] items;
    private final OnItemSelectedListener listener;

    public ListViewDialog(Activity activity, String[] items, OnItemSelectedListener listener) {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_view);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then reports the position, which is the index into items.
                dismiss();
                listener.onItemSelected(position);
            }
        });
    }

    /**
     * Call this only after show: the layout, and with it tvTitle, is set in onCreate.
     */
    public void setTitleRes(int resId) {
        TextView title = findViewById(R.id.tvTitle);
        title.setVisibility(View.VISIBLE);
        title.setText(resId);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
