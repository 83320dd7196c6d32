package com.elvavik.icareall.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.elvavik.icareall.R;

/**
 * A waiting dialog that, once started, counts down the seconds of its time-out and closes itself
 * when they run out. start() may be called from any thread.
 */
public class TimeoutDialog extends Dialog {
	private static final int TIMEOUT_SECONDS = 60;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final TextView count;
	private int left;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			count.setText(left + " s");
			if (left-- > 0) {
				main.postDelayed(this, 1000);
			} else {
				dismiss();
			}
		}
	};

	public TimeoutDialog(Context context, int themeResId) {
		super(context, themeResId);
		setCancelable(false);
		setContentView(R.layout.dialog_timeout);
		count = findViewById(R.id.timeout_count);
	}

	public void start() {
		main.post(() -> {
			main.removeCallbacks(tick);
			left = TIMEOUT_SECONDS;
			tick.run();
		});
	}

	@Override
	public void dismiss() {
		main.removeCallbacks(tick);
		super.dismiss();
	}
}
