/*
 * Only shows the activity_setting_system layout. onCreate calls the view, data and event hooks in
 * that order, and all three are empty, so the screen loads no data and handles no taps of its own.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elvavik.icareall.R;

import zuo.biao.library.base.BaseActivity;

/** The camera module's system settings screen. */
public class SettingSystemActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
