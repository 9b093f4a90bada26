/*
 * Shows a dialog with a title and a single text input, optionally masked as a password, plus two
 * text buttons. Title, hint and password mode are read from fields when onCreate builds the views,
 * so they have to be set before the dialog is first shown. On the right view, empty input is
 * reported through BleLog with the input_empty_tip string.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import util.BleLog;
import util.BleUtil;

import com.briravio.guoguo.babylib.R;

public class CommonInputDialog extends AlertDialog implements View.OnClickListener {

  private String title;
  private String hint;
  private boolean password;

  private EditText input;
  private TextView submitButton;

  protected CommonInputDialog(Context context) {
    super(context);
  }

  private void initViews() {
    TextView tvTitle = findViewById(R.id.tvTitle);
    tvTitle.setText(title);

    input = findViewById(R.id.etInput);
    // A null or empty hint keeps the hint from the layout.
    if (!TextUtils.isEmpty(hint)) {
      input.setHint(hint);
    }

    if (password) {
      // The password variation only takes effect combined with the text class, so both flags are
      // set together.
      input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    View keyboard = findViewById(R.id.tvLeft);
    keyboard.setOnClickListener(this);

    submitButton = findViewById(R.id.tvRight);
    submitButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tvLeft) {
      throw new NullPointerException();
    } else if (id == R.id.tvRight) {
      if (!TextUtils.isEmpty(BleUtil.getText(input))) {
        throw new NullPointerException();
      } else {
        BleLog.info(R.string.input_empty_tip);
      }
    } else {
      dismiss();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Clearing FLAG_ALT_FOCUSABLE_IM lets the input field bring up the soft keyboard; with the
    // flag set the window does not interact with the input method.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    setContentView(R.layout.dialog_common_input);
    initViews();
  }
}
