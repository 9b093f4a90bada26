/*
 * Screen for editing one piece of text: it reads the title, label, starting content and a position
 * from the starting intent, and pre-fills the edit field. Confirm returns the text and the
 * unchanged position through setResult with RESULT_OK, then finishes. Empty text shows a toast and
 * keeps the screen open.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import util.BleLog;
import util.BleUtil;
import util.ResUtil;

import com.briravio.guoguo.babylib.R;

import listener.ClickAdapter;

public class SetContentActivity extends BaseActivity {
    private EditText contentEdit;
    /**
     * Read from _HANDLE_POSITION, or -1 when the extra is absent, and returned unchanged with the
     * result.
     */
    private int handlePosition;

    private void submitContent() {
        String content = BleUtil.getText(contentEdit);

        // isEmpty is true for both null and an empty string, so nothing is returned in either
        // case.
        if (TextUtils.isEmpty(content)) {
            BleLog.toastRes(R.string.content_empty);
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("_CONTENT", content);
        intent.putExtra("_HANDLE_POSITION", handlePosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initHeader(String title) {
        TextView subtitleView = findView(R.id.subtitle);
        subtitleView.setVisibility(View.VISIBLE);
        // A back icon on the left makes the subtitle act as the back control, wired to clickLeft
        // below.
        ResUtil.setCompoundDrawables(
                subtitleView, R.drawable.ic_back, 0, 0, 0
        );
        subtitleView.setOnClickListener(new ClickAdapter() {
            @Override
            public void onViewClick(View view) {
                clickLeft(view);
            }
        });

        // The action view becomes the confirm button that runs submitContent.
        TextView headView = findView(R.id.action);
        headView.setVisibility(View.VISIBLE);
        headView.setText(R.string.confirm);
        headView.setOnClickListener(new ClickAdapter() {
            @Override
            public void onViewClick(View view) {
                submitContent();
            }
        });
        setTitleText(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_content;
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("_TITLE");
        initHeader(title);

        String label = getIntent().getStringExtra("_LABEL");
        TextView labelView = findView(R.id.label);
        labelView.setText(label);

        String content = getIntent().getStringExtra("_CONTENT");
        handlePosition = getIntent().getIntExtra("_HANDLE_POSITION", -1);

        contentEdit = findView(R.id.content);
        // setSelection with the content length places the cursor after the pre-filled text, for
        // example at 5 for hello.
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
    }
}
