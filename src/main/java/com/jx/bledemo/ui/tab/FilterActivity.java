/*
 * Edits a BoScanFilter and hands it back to the caller. initView takes the filter from the
 * "_CONTENT" extra, or a new one when that is absent, wires the three toggles and the RSSI seek
 * bar, and then refreshViews copies the filter's fields into the views. The toggles and the seek
 * bar write into the shared filter field as the user acts. The four range fields are read only in
 * closePage, which checks them and returns the filter as the RESULT_OK data under the same
 * "_CONTENT" key.
 */
package com.jx.bledemo.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import util.BleLog;
import util.BleUtil;
import util.ResUtil;

import com.jx.bledemo.R;
import com.jx.bledemo.entity.BoScanFilter;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import listener.ClickAdapter;

public class FilterActivity extends BaseActivity {

    private ImageView rssiToggle;
    private ImageView majorToggle;
    private ImageView minorToggle;
    private EditText majorStartInput;
    private EditText majorEndInput;
    private EditText minorStartInput;
    private EditText minorEndInput;
    private AppCompatSeekBar rssiSeekBar;

    /**
     * The one filter being edited; the view listeners and closePage all write into this instance,
     * and it is what goes back to the caller.
     */
    private BoScanFilter filter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter;
    }

    @Override
    protected int getTitleResId() {
        return R.string.filter;
    }

    @Override
    protected void closePage() {
        // Start and end must differ, with end above start; equal values are rejected too. On
        // failure a toast names the field and the page stays open with no result set. Major is
        // checked before minor, so only one toast shows at a time.
        // The typed ranges go into the filter before they are checked.
        filter.majorStart = readNumber(majorStartInput);
        filter.majorEnd = readNumber(majorEndInput);
        filter.minorStart = readNumber(minorStartInput);
        filter.minorEnd = readNumber(minorEndInput);
        if (filter.majorEnd <= filter.majorStart) {BleLog.toast(ResUtil.getString(R.string.check_param) + ResUtil.getString(R.string.major)); return;}
        if (filter.minorEnd <= filter.minorStart) {BleLog.toast(ResUtil.getString(R.string.check_param) + ResUtil.getString(R.string.minor)); return;}
        Intent intent = new Intent();
        // The result uses the same "_CONTENT" key that initView reads.
        intent.putExtra("_CONTENT", filter);
        setResult(Activity.RESULT_OK, intent);
        // The result is set before super.closePage so it is in place when the page closes.
        super.closePage();
    }

    @Override
    protected void initView() {
        showToolbarLeft();

        filter = getIntent().getParcelableExtra("_CONTENT");
        // Without an extra, editing starts from a default BoScanFilter.
        if (filter == null) {filter = new BoScanFilter();}

        rssiToggle = findView(R.id.ivFilterRssi);
        rssiToggle.setOnClickListener(new FilterToggleListener());
        majorToggle = findView(R.id.ivFilterMajor);
        majorToggle.setOnClickListener(new FilterToggleListener());
        minorToggle = findView(R.id.ivFilterMinor);
        minorToggle.setOnClickListener(new FilterToggleListener());

        final TextView rssiText = findView(R.id.tvRssi);
        rssiSeekBar = findView(R.id.sbRssi);
        // seek bar progress p stands for an RSSI of -(p + 40) dBm
        rssiSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {rssiText.setText(ResUtil.formatString(R.string.minimum_rssi_temp, (progress + 40) * -1));}
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            // minRssi changes only when a drag ends, so the setProgress call in refreshViews
            // updates the label but never writes back into the filter.
            @Override public void onStopTrackingTouch(SeekBar seekBar) {filter.minRssi = (seekBar.getProgress() + 40) * -1;}
        });

        majorStartInput = findView(R.id.etMajorStart);
        majorEndInput = findView(R.id.etMajorEnd);
        minorStartInput = findView(R.id.etMinorStart);
        minorEndInput = findView(R.id.etMinorEnd);

        // This runs after the seek bar listener is set, so a changed progress also refreshes the
        // RSSI label.
        refreshViews();
    }

    private void refreshViews() {
        rssiToggle.setSelected(filter.filterRssi);
        majorToggle.setSelected(filter.filterMajor);
        minorToggle.setSelected(filter.filterMinor);

        // This is the inverse of the seek bar mapping: a minRssi of -70 gives progress 70 - 40 =
        // 30.
        rssiSeekBar.setProgress(filter.minRssi * -1 - 40);

        majorStartInput.setText(String.valueOf(filter.majorStart));
        majorEndInput.setText(String.valueOf(filter.majorEnd));
        minorStartInput.setText(String.valueOf(filter.minorStart));
        minorEndInput.setText(String.valueOf(filter.minorEnd));
    }

    /**
     * An empty field reads as 0.
     */
    private static int readNumber(EditText input) {
        String text = BleUtil.getText(input);
        // Otherwise the text is parsed as a decimal int, so "120" gives 120.
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    private void showToolbarLeft() {findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);}

    private class FilterToggleListener extends ClickAdapter {
        @Override public void onViewClick(View target) {
            // The view's selected state is the toggle's on/off value. It flips first and is then
            // copied to the flag that matches the view id; other ids change nothing.
            target.setSelected(!target.isSelected());
            switch (target.getId()) {
                case R.id.ivFilterRssi: filter.filterRssi = target.isSelected(); break;
                case R.id.ivFilterMajor: filter.filterMajor = target.isSelected(); break;
                case R.id.ivFilterMinor: filter.filterMinor = target.isSelected(); break;
            }
        }
    }
}
