/*
 * Collects a gateway phone number and password for setting up the gateway over SMS. One button
 * passes both to SetApnActivity; the other opens the phone's SMS app with a message built from the
 * password, addressed to the gateway number.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.Titlebar;

public class GprsSettingsActivity extends Activity implements
		View.OnClickListener {
	private Titlebar titlebar;
	private EditText gwNumber, gwPassword;
	private Button btnApn, btnGprs;
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart)getApplication()).addActivitys(this);
		setContentView(R.layout.activity_gprs_settings);
		dialog = new LoadingDialog(this);
		initView();
	}

	private void initView() {
		titlebar = findViewById(R.id.settings_title);
		titlebar.setTitle(getString(R.string.GprsSettingsActivity_sms_settings));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				GprsSettingsActivity.this.finish();
			}
		});
		gwNumber = findViewById(R.id.gwNumber);
		gwPassword = findViewById(R.id.gwPassword);
		btnApn = findViewById(R.id.btnApn);
		btnGprs = findViewById(R.id.btnGprs);
		btnApn.setOnClickListener(this);
		btnGprs.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are checked before the button switch, so each button needs both. Only a
		// truly empty field is rejected; a field of spaces passes.
		if ("".equals(gwNumber.getText().toString())) {
			Toast.makeText(this,
					R.string.SetFirstSmsActivity_gw_number_not_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(gwPassword.getText().toString())) {
			Toast.makeText(this,
					R.string.SetFirstSmsActivity_gw_password_not_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch(v.getId())
		{
			case R.id.btnApn:
				Intent intent = new Intent(this, SetApnActivity.class);
				intent.putExtra("gw_number", gwNumber.getText().toString());
				intent.putExtra("gw_password", gwPassword.getText().toString());
				startActivity(intent);
				break;
			case R.id.btnGprs:
				// The body is the password followed by "APN". A password of "1234" gives the text
				// "1234APN".
				String msg = gwPassword.getText().toString() + "APN";
				Uri smsToUri = Uri.parse("smsto:" + gwNumber.getText().toString());
				// ACTION_SENDTO with an smsto: URI opens an SMS app with the text filled in; the
				// user still sends it there.
				intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", msg);
				startActivity(intent);
				break;
		}
	}
}
