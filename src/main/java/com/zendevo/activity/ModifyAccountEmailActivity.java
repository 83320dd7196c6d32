/*
 * Lets the user begin changing the account email: the field is prefilled from the "Account"
 * preferences, and the Next button is active only while the text differs from the stored email.
 * Tapping it validates the address in order, then opens a password dialog whose buttons only
 * dismiss it.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.util.StringUtil;
import com.elvavik.icareall.R;

import zuo.biao.library.base.BaseActivity;

public class ModifyAccountEmailActivity extends BaseActivity{
	EditText mEmail;
	Button mNext;
	/**
	 * Email stored under "email" in the private Account preferences, or an empty string when none
	 * is stored.
	 */
	String old_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_account_email);
		
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		SharedPreferences sharedPreferences=getSharedPreferences("Account",Context.MODE_PRIVATE);
		old_email=sharedPreferences.getString("email", "");
		mEmail=findView(R.id.email);
		mNext=findView(R.id.next);

		// Added before setText below, so the prefill fires afterTextChanged once and leaves the
		// button gray with no click handler.
		mEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String newString=mEmail.getText().toString();
				// When the text matches the stored email, the listener is cleared so the button
				// does nothing; otherwise each edit attaches a new listener.
				if(newString.equals(old_email)){
					mNext.setBackgroundResource(R.drawable.button_new_gray);
					mNext.setOnClickListener(null);
				}else{
					mNext.setBackgroundResource(R.drawable.button_selector_allcorner_org);

					mNext.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String email = mEmail.getText().toString();
							// The checks run in order: empty after trimming, then the
							// StringUtil.isEmail format, then length 3 to 32; for example, a
							// well-formed 40-character address gets the too-long toast.
							if ("".equals(email.trim())) {
								showShortToast(R.string.input_email);
							} else if (!StringUtil.isEmail(email)) {
								showShortToast(R.string.email_format_error);
							} else if (email.length() > 32 || email.length() < 3) {
								showShortToast(R.string.email_too_long);
							} else {//弹出输入密码对话框
								// A masked text input that accepts 6 to 30 characters; autoDismiss
								// false keeps the dialog open until a button callback dismisses
								// it.
								new MaterialDialog.Builder(context)
										.title(R.string.change_email)
										.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
										.inputRange(6, 30)
										.input(getString(R.string.input_login_pwd), null, new MaterialDialog.InputCallback() {
											@Override
											public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
											}
										})
										.autoDismiss(false)
										.canceledOnTouchOutside(false)
										.positiveText(R.string.confirm)
										.negativeText(R.string.cancel)
										.onPositive(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
												dialog.dismiss();
											}
										})
										.onNegative(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
												dialog.dismiss();
											}
										})
										.show();
							}
						}
					});

				}
			}
		});
		
		// Setting the text triggers the watcher, and the cursor is placed after the last
		// character.
		mEmail.setText(old_email);
		mEmail.setSelection(old_email.length());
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
