/*
 * Shows the app version and, when their text is tapped, opens the service agreement or privacy
 * policy page, each started as its own activity.
 */
package com.jx.bledemo.ui.tab;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import util.BleUtil;

import com.jx.bledemo.R;
import com.jx.bledemo.ui.about.PrivacyPolicyActivity;
import com.jx.bledemo.ui.about.ServiceAgreementActivity;
import com.briravio.guoguo.babylib.ui.MVPBaseFragment;

import presenter.AboutPresenter;

import contract.AboutView;

import listener.ClickAdapter;

public class TabItemAboutFragment extends MVPBaseFragment<AboutPresenter> implements AboutView {

    public static TabItemAboutFragment newInstance() {return new TabItemAboutFragment();}

    @Override protected void onVisible() {}
    @Override protected int getLayoutId() {return R.layout.fragment_tab_item_about;}
    @Override protected int getTitleResId() {return R.string.about;}

    @Override protected void initView(View parent) {
        ((TextView) findView(R.id.tvVersion)).setText(BleUtil.format("V%s", BleUtil.getVersionName()));
        // Both links share one listener class that picks the page by the clicked view id.
        findView(R.id.tvServiceAgreement).setOnClickListener(new LinkClickListener());
        findView(R.id.tvPrivacyPolicy).setOnClickListener(new LinkClickListener());
    }

    @Override protected AboutPresenter createPresenter() {return new AboutPresenter(this);}

    @Override public void onDestroy() {super.onDestroy();}

    /**
     * Starts the page with an explicit intent built from the fragment's context.
     */
    private void startPage(Class<?> cls) {startActivity(new Intent(getContext(), cls));}

    private class LinkClickListener extends ClickAdapter {
        @Override public void onViewClick(View target) {
            switch (target.getId()) {
                case R.id.tvServiceAgreement: startPage(ServiceAgreementActivity.class); break;
                case R.id.tvPrivacyPolicy: startPage(PrivacyPolicyActivity.class); break;
            }
        }
    }
}
