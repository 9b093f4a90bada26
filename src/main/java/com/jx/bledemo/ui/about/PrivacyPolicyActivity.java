/*
 * Shows the privacy policy screen: initView makes the toolbar's left view visible and fills a
 * TextView with the full text of a bundled asset, read line by line.
 */
package com.jx.bledemo.ui.about;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jx.bledemo.R;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyPolicyActivity extends BaseActivity {


    @Override
    protected int getTitleResId() {
        return R.string.privacy_policy;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected void initView() {
        showToolbarLeft();
        TextView tvAgreement = findView(R.id.tvAgreement);
        tvAgreement.setText(readAgreementText());
    }

    /**
     * Reads the asset into one string and adds a newline after each line, since readLine strips
     * it; on an IOException the stack trace is printed and whatever was read so far, possibly
     * nothing, is returned.
     */
    private String readAgreementText() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String asset = "";
            if(TextUtils.equals("foreign","china")){
                asset = "privacy_policy";
            }else{
                asset = "privacy_policy_foreign";
            }
            // The asset name chosen above is opened from the app's assets folder; if no such asset
            // exists, open throws and the screen shows empty text.
            InputStream inputStream = getResources().getAssets().open(asset);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                stringBuilder.append(line + "\n");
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
