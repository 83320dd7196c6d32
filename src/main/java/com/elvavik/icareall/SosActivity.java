package com.elvavik.icareall;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

/** The SOS screen: its button records and sends the SOS video for the gateway. */
public class SosActivity extends ListScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.string.HomeDeviceStatuActivity_sos, "", "");
		// the gateway of the extra, else the one open now
		String extra = getIntent().getStringExtra("gwid");
		final String gwid = extra != null ? extra : Zksmart.zksmart.getShareVlues("gwid");
		Button sos = new Button(this);
		sos.setText(R.string.SosActivity_start);
		sos.setOnClickListener(v -> startActivity(new Intent(this, MediaRecorderActivity.class).putExtra("gwid", gwid)));
		list.addHeaderView(sos);
	}

	@Override
	public void response(int code, String body, int type) {
	}
}
