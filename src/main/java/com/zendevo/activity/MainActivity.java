/*
 * Hosts three tab pages in camera_main_content, swapping in a new fragment on each tab tap, and
 * closes itself on either of two broadcasts. onCreate sets ValueUtil.userId from the phone MAC,
 * shows the camera page, registers the receiver, then wires the tabs. onDestroy unregisters the
 * receiver, so registering and removing it stay paired over the activity's life.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elvavik.icareall.R;
import com.elvavik.icareall.Zksmart;
import com.zendevo.fragment.AlarmRecyclerFragment;
import com.zendevo.fragment.ContactFrag;
import com.zendevo.fragment.SettingFrag;
import com.zendevo.util.ValueUtil;

import zuo.biao.library.base.BaseActivity;

/**
 * The camera module: the camera list (ContactFrag, given the listflag extra), the camera alarms
 * and the settings, one tab each. The user is this phone's id. ACTION_EXIT closes it;
 * ACTION_SWITCH_USER also forgets the user.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_main);
        // Set before initView, so the user id is already in place when the first page is built.
        ValueUtil.userId = Zksmart.zksmart.getPhoneMac();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        // Passing the cameras tab through onClick makes the camera list the starting page before
        // any tab has a listener.
        onClick(findView(R.id.tab_cameras));
    }

    @Override
    public void initData() {
        // Each action string joins the package name and the suffix with no dot between them, so a
        // sender must build it the same way to be heard.
        IntentFilter filter = new IntentFilter("com.elvavik.icareall" + "ACTION_EXIT");
        filter.addAction("com.elvavik.icareall" + "ACTION_SWITCH_USER");
        registerReceiver(receiver, filter);
    }

    @Override
    public void initEvent() {
        findView(R.id.tab_cameras, this);
        findView(R.id.tab_alarms, this);
        findView(R.id.tab_settings, this);
    }

    /** A tab shows its page anew. */
    @Override
    public void onClick(View v) {
        Fragment page;
        switch (v.getId()) {
            case R.id.tab_alarms:
                page = AlarmRecyclerFragment.createInstance();
                break;
            case R.id.tab_settings:
                page = new SettingFrag();
                break;
            default:
                page = new ContactFrag();
                // Only the camera list is given the activity's extras, which carry listflag.
                page.setArguments(getIntent().getExtras());
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_main_content, page).commit();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions finish the activity; only the switch-user one, matched by its suffix,
            // also clears the user id.
            if (intent.getAction().endsWith("ACTION_SWITCH_USER")) {
                ValueUtil.userId = null;
            }
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
