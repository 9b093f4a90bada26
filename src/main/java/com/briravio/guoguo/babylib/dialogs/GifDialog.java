/*
 * Shows a dialog, not cancelled by outside touches, with an optional title and message and two
 * buttons whose clicks go to a GifCallback. onCreate sets the dialog_gif layout before initViews
 * looks up views, and an empty title or message hides its text view. Each button gets its own
 * ButtonClickListener, which tells the buttons apart by view id and calls onLeftClick or
 * onRightClick.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import pl.droidsonroids.gif.GifImageView;

import com.briravio.guoguo.babylib.R;

import listener.ClickAdapter;

public class GifDialog extends AlertDialog {

  private GifImageView gifView;
  private GifCallback callback;
  private String title;
  private String message;


  public GifDialog(Context context, String title, String message, GifCallback callback) {
    super(context, R.style.CommonDialog);
    this.title = title;
    this.message = message;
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

    // Clicks arrive through ClickAdapter's onViewClick, which ButtonClickListener overrides
    // instead of onClick.
    findViewById(R.id.btnLeft).setOnClickListener(new ButtonClickListener());
    findViewById(R.id.btnRight).setOnClickListener(new ButtonClickListener());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_gif);
    setCanceledOnTouchOutside(false);
    initViews();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    if (gifView != null) {
      gifView = null;
    }
  }

  private class ButtonClickListener extends ClickAdapter {

    @Override
    public void onViewClick(View v) {
      // One listener class serves both buttons, so the view id decides which callback method runs.
      int id = v.getId();
      if (id == R.id.btnLeft) {
        // callback must be non-null; neither button dismisses the dialog, so the callback has to
        // close it when needed.
        callback.onLeftClick();
      } else if (id == R.id.btnRight) {
        callback.onRightClick();
      }
    }
  }

  public interface GifCallback {
    /**
     * 左侧按钮点击事件回调
     */
    void onLeftClick();

    void onRightClick();
  }
}
