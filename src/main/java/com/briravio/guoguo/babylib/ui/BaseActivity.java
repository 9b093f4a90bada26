/*
 * Lets a screen without a presenter of its own use MVPBaseActivity with a plain BasePresenter, and
 * routes its setup and closing through two hooks.
 */
package com.briravio.guoguo.babylib.ui;

import mvp.BasePresenter;

/**
 * A screen of the library without a presenter: the layout from getLayoutId, the toolbar's title
 * from getTitleResId, then initView; the back key and the toolbar's left button call closePage.
 */
public abstract class BaseActivity extends MVPBaseActivity<BasePresenter> {

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>(this);
    }

    protected abstract void initView();

    @Override
    protected void initData() {
        initView();
    }

    /**
     * Closing goes through closePage so that subclasses can override it; closePage calls super,
     * not this, so there is no loop.
     */
    @Override
    protected void closeActivity() {
        closePage();
    }

    protected void closePage() {
        super.closeActivity();
    }

    protected void setTitleText(String title) {
        // titleView belongs to MVPBaseActivity.
        titleView.setText(title);
    }
}
