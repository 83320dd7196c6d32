/*
 * Checks the new password when the ensure button is tapped, testing its length before comparing it
 * with the confirmation, so an entry that is both short and mismatched gets only the range
 * message. Only after both checks pass is it saved and the activity closed with a result.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.elvavik.icareall.R;
import com.zendevo.widget.PwdTextView;

import zuo.biao.library.base.BaseActivity;

/**
 * Changes the account's login password (6 to 30 characters, typed twice), kept in the "Account"
 * preferences beside the e-mail; answers AccountInfoActivity.ModifySuccess when it is changed.
 */
public class ModifyLoginPasswordActivity extends BaseActivity {
    private PwdTextView newPwd;
    private PwdTextView confirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_password);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        newPwd = findView(R.id.ptv_new_pwd);
        confirmPwd = findView(R.id.ptv_confirm_pwd);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        findView(R.id.bt_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = newPwd.getText().toString();
                // Length counts chars: "abc12" (5) fails here, and any entry of 6 to 30 characters
                // goes on to the match check.
                if (pwd.length() < 6 || pwd.length() > 30) {
                    showShortToast(R.string.login_pwd_range);
                } else if (!pwd.equals(confirmPwd.getText().toString())) {
                    showShortToast(R.string.pwd_inconsistence);
                } else {
                    // apply writes in the background; only the "password" key changes, and other
                    // Account values stay.
                    getSharedPreferences("Account", Context.MODE_PRIVATE).edit().putString("password", pwd).apply();
                    // setResult comes before finish so the caller receives ModifySuccess; leaving
                    // any other way returns the default canceled result.
                    setResult(AccountInfoActivity.ModifySuccess);
                    finish();
                }
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
