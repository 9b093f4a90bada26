/*
 * Shows the service agreement screen by making the toolbar's left view visible and loading the
 * bundled service_agreement asset into a TextView.
 */
package com.jx.bledemo.ui.about;

import android.view.View;
import android.widget.TextView;

import com.jx.bledemo.R;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ServiceAgreementActivity extends BaseActivity {

    @Override
    protected int getTitleResId() {
        return R.string.service_agreement;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_agreement;
    }

    @Override
    protected void initView() {
        showToolbarLeft();
        TextView tvAgreement = findView(R.id.tvAgreement);
        tvAgreement.setText(readAgreementText());
    }

    /**
     * Builds the text line by line and appends a newline after each, because readLine drops line
     * endings; an IOException, including a missing asset, is only logged and the text gathered so
     * far is returned.
     */
    private String readAgreementText() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            InputStream inputStream = getResources().getAssets().open("service_agreement");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                stringBuilder.append(line + "\n");
            // Closing the buffered reader also closes the wrapped reader and the asset stream.
            bufReader.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private void showToolbarLeft() {
        TextView tvToolbarLeft = findView(R.id.toolbarLeft);
        tvToolbarLeft.setVisibility(View.VISIBLE);
    }
}
