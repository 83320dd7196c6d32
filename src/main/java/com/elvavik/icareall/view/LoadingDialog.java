package com.elvavik.icareall.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal "please wait" dialog: a spinner and an optional hint. Every call may come from any
 * thread; it is carried out on the main thread.
 */
public class LoadingDialog extends Dialog {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final TextView hint;

	public LoadingDialog(Context context) {
		super(context);
		setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		layout.addView(hint);
		setContentView(layout);
	}

	public void setHint(final String text) {
		main.post(() -> hint.setText(text));
	}

	public void startLoading() {
		main.post(() -> {
			if (!isShowing()) {
				show();
			}
		});
	}

	public void stopLoading() {
		main.post(() -> {
			if (isShowing()) {
				dismiss();
			}
		});
	}
}
