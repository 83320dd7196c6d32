/*
 * Settings screen that shows the current user id and routes four entries. Logout asks for
 * confirmation and then broadcasts ACTION_SWITCH_USER; account and system open their activities;
 * exit broadcasts ACTION_EXIT at once. The broadcasts carry no package, and this class does not
 * act on them itself.
 */
package com.zendevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.activity.AccountInfoActivity;
import com.zendevo.activity.SettingSystemActivity;
import com.zendevo.util.StringUtil;
import com.zendevo.util.ValueUtil;
import com.elvavik.icareall.R;

import zuo.biao.library.base.BaseFragment;

public class SettingFrag extends BaseFragment implements View.OnClickListener {
    private TextView mName;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_setting);

        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        mName = findView(R.id.mailAdr);
        // The id is read once, when the view is built, so a later change to ValueUtil.userId is
        // not shown until the view is recreated.
        mName.setText(StringUtil.get(ValueUtil.userId));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        // Each call registers this fragment as the click listener, and the ids must match the
        // cases in onClick.
        findView(R.id.logout_layout, this);
        findView(R.id.account_set, this);
        findView(R.id.system_set, this);
        findView(R.id.exit_layout, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_layout:
                // The switch-user broadcast goes out only from the positive button; the negative
                // button has no callback attached.
                new MaterialDialog.Builder(context)
                        .title(R.string.SettingFrag_log_out)
                        .content(R.string.SettingFrag_logout)
                        .positiveText(R.string.ensure)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent();
                                intent.setAction("com.elvavik.icareallACTION_SWITCH_USER");
                                context.sendBroadcast(intent);
                            }
                        })
                        .show();
                break;
            case R.id.account_set:
                // Cases share one switch scope, so the intent declared here is reassigned by the
                // later cases.
                Intent intent = new Intent();
                intent.setClass(context, AccountInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.system_set:
                intent = new Intent();
                intent.setClass(context, SettingSystemActivity.class);
                startActivity(intent);
                break;
            case R.id.exit_layout:
                // Unlike logout, exit sends its broadcast without a confirmation dialog.
                intent = new Intent();
                intent.setAction("com.elvavik.icareallACTION_EXIT");
                context.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }
}
