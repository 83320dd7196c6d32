package com.elvavik.icareall;

import android.os.Bundle;

/** The gateway's hardware version. */
public class AboutGwActivity extends ListScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.string.HomeDeviceStatuActivity_about, "", "");
		text.setText(getString(R.string.AboutGwActivity_version) + getIntent().getStringExtra("hardware"));
	}

	@Override
	public void response(int code, String body, int type) {
	}
}
