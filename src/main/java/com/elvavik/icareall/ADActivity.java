package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

/**
 * The first launch's screen: the ad, shown for three seconds or until it is tapped, then the
 * server choice.
 */
public class ADActivity extends Activity {
	/** The session of a member who signed in here; none yet, so the server choice adds a gateway. */
	public static String sid;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = this::next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_view);
		findViewById(R.id.ad_page).setOnClickListener(v -> next());
		handler.postDelayed(next, 3000);
	}

	private void next() {
		handler.removeCallbacks(next);
		if (!isFinishing()) {
			startActivity(new Intent(this, SelectServerActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(next);
		super.onDestroy();
	}
}
