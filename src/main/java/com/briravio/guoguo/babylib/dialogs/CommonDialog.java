/*
 * Shows a dialog with an optional title and message and two text buttons, reporting clicks to a
 * DialogCallback. Views are looked up in onCreate after the content layout is set, and an empty
 * title or message hides its view. The left view acts as confirm and dismisses the dialog only
 * when the callback's shouldDismiss returns true, while the right view calls onOtherClick and
 * leaves the dialog open.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import util.ResUtil;

import com.briravio.guoguo.babylib.R;

/**
 * 通用dialog
 */

public class CommonDialog extends AlertDialog implements View.OnClickListener {

  private String title;
  private String message;
  private int textColor;
  /**
   * Not changed anywhere here, so touches outside the dialog do not cancel it.
   */
  private boolean cancelable = false;
  private DialogCallback callback;
  public TextView positiveButton;
  public TextView neutralButton;

  public CommonDialog(Context context, String title, String message, DialogCallback callback) {
    // Defaults the right button's colour to the dialog_button_text colour resource.
    this(context, title, message, R.color.dialog_button_text, callback);
  }

  public CommonDialog(Context context, String title, String message, int textColor, DialogCallback callback) {
    super(context, R.style.CommonDialog);
    this.title = title;
    this.message = message;
    this.textColor = textColor;
    this.callback = callback;
  }

  private void initViews() {
    TextView tvTitle = findViewById(R.id.tvTitle);
    if (TextUtils.isEmpty(title)) {
      tvTitle.setVisibility(View.GONE);
    } else {
      tvTitle.setVisibility(View.VISIBLE);
      tvTitle.setText(title);
    }

    TextView tvMsg = findViewById(R.id.tvMessage);
    if (TextUtils.isEmpty(message)) {
      tvMsg.setVisibility(View.GONE);
    } else {
      tvMsg.setVisibility(View.VISIBLE);
      tvMsg.setText(message);
    }

    positiveButton = findViewById(R.id.tvLeft);
    positiveButton.setOnClickListener(this);

    neutralButton = findViewById(R.id.tvRight);
    // textColor is a colour resource id resolved through ResUtil; passing 0 keeps the colour from
    // the layout.
    if (textColor != 0) {
      neutralButton.setTextColor(ResUtil.getColor(textColor));
    }
    neutralButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tvLeft) {
      // callback must be non-null or the click throws; onConfirm runs before shouldDismiss is
      // asked.
      callback.onConfirm();

      if (callback.shouldDismiss()) {
        dismiss();
      }
    } else if (id == R.id.tvRight) {
      callback.onOtherClick();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_common);
    setCanceledOnTouchOutside(cancelable);
    initViews();
  }

  public interface DialogCallback {
    /**
     * 页面点击事件回调
     */
    void onConfirm();

    void onOtherClick();

    /**
     * 是否需要消失Dialog
     *
     * @return true 消失Dialog，false 不将消失Dialog
     */
    boolean shouldDismiss();
  }
}
