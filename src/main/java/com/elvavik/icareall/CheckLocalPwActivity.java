package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The app lock: only the lock password stored at login (pref password) lets the user on. Back
 * leaves the app's screens behind it locked: the app goes to the background.
 */
public class CheckLocalPwActivity extends Activity {
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_local_pw);
		password = findViewById(R.id.local_pw);
		findViewById(R.id.local_pw_ok).setOnClickListener(v -> check());
	}

	private void check() {
		String stored = Zksmart.zksmart.getShareVlues("password");
		if (stored != null && stored.equals(password.getText().toString())) {
			// opened after the server choice, nothing of the app lies behind it
			if (isTaskRoot()) {
				startActivity(new Intent(this, ActivityDevices.class));
			}
			finish();
		} else {
			password.setText("");
			Toast.makeText(this, R.string.CheckLocalPwActivity_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}
}
