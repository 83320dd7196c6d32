package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for HMS Scan Kit's scan screen (a scanner is a device): the user types the code's text
 * instead of pointing the camera at it; OK returns it as the HmsScan under ScanUtil.RESULT.
 */
public class ScanKitActivity extends Activity {
	public EditText code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		code = new EditText(this);
		code.setHint("QR code");
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, new HmsScan(code.getText().toString())));
			finish();
		});
		layout.addView(code);
		layout.addView(ok);
		setContentView(layout);
	}
}
