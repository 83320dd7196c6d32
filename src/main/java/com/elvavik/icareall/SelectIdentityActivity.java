/*
 * Offers three ways to add a gateway and opens the matching screen. This screen does not finish
 * itself, so Back from the opened screen returns here; the title bar's back button finishes it.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elvavik.icareall.view.Titlebar;

/**
 * Who adds the gateway: its owner sets a new one up over Wi-Fi (RouteProvingActivity) or GPRS
 * (GprsProvingActivity); an invited member joins a shared one (InvitedActivity).
 */
public class SelectIdentityActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart) getApplication()).addActivitys(this);
		setContentView(R.layout.activity_select_identity);
		Titlebar titlebar = findViewById(R.id.titlebar);
		titlebar.setTitle(getString(R.string.no_hear));
		titlebar.setListener(this::finish);
		findViewById(R.id.owner_wifi).setOnClickListener(this);
		findViewById(R.id.owner_gprs).setOnClickListener(this);
		findViewById(R.id.invited).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener is shared by the three buttons, and the clicked view's id picks the screen;
		// any other id does nothing.
		switch (v.getId()) {
		case R.id.owner_wifi:
			startActivity(new Intent(this, RouteProvingActivity.class));
			break;
		case R.id.owner_gprs:
			startActivity(new Intent(this, GprsProvingActivity.class));
			break;
		case R.id.invited:
			startActivity(new Intent(this, InvitedActivity.class));
			break;
		default:
			break;
		}
	}
}
