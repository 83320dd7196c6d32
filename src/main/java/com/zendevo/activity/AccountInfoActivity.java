/*
 * Shows the account's user id and its bound email, which is read from the "Account" shared
 * preferences. It also opens screens to change the email or the login password. The password
 * screen is started for a result. When it returns ModifySuccess, this activity shows a toast,
 * broadcasts a user-switch action and closes itself.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendevo.util.StringUtil;
import com.zendevo.util.ValueUtil;
import com.elvavik.icareall.R;

import zuo.biao.library.base.BaseActivity;

public class AccountInfoActivity extends BaseActivity{

	
	TextView three_number_text,email_text;
	/**
	 * This is the result code the password screen must return under request code 2 for
	 * onActivityResult to treat the change as done.
	 */
	public static final int ModifySuccess =3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initView();
		initData();
		initEvent();
	}
	
	public void initView() 
	{ 
		three_number_text = findView(R.id.three_number_text);
		email_text = findView(R.id.email_text);
		three_number_text.setText(StringUtil.get(ValueUtil.userId));
		String email = getSharedPreferences("Account", Context.MODE_PRIVATE).getString("email", "");
		// An empty stored value shows the unbound label instead. That includes the "" default
		// returned when no email key exists.
		if (!email.equals("")) {
			email_text.setText(email);
		} else {
			email_text.setText(R.string.unbound);
		}
	}
 
	public void initData() 
	{
	}
 
	public void initEvent() 
	{
		findView(R.id.change_email, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ModifyAccountEmailActivity.class);
				startActivity(intent);
			}
		});
		findView(R.id.modify_login_pwd, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ModifyLoginPasswordActivity.class);
				// Request code 2 is the one onActivityResult matches. The email screen is started
				// without asking for a result, so it never reaches that method.
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * 处理返回的响应
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
		case 2:
			if (resultCode == ModifySuccess) 
			{
				showShortToast(R.string.modify_pwd_success);
				Intent intent = new Intent();
				// After a successful password change, this user-switch action is broadcast and the
				// screen finishes. Any other request or result code only reaches the superclass
				// call.
				intent.setAction("com.elvavik.icareallACTION_SWITCH_USER");
				context.sendBroadcast(intent);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public Activity getActivity() 
	{
		return this;
	}
}
