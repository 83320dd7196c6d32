package com.callavex.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The progress display of a DHProgressSubscriber, on the main thread. Message 1 shows the
 * progress dialog when it is hidden and dismisses it when it shows; message 2 (the subscription's
 * end) dismisses it. The dialog belongs to the listener's screen, so it shows only when the
 * listener is a Context (an Activity).
 */
public class DHProgressHandler extends Handler {

	private final Context context;

	private ProgressDialog dialog;

	public DHProgressHandler(DHSubscriberListener listener) {
		super(Looper.getMainLooper());
		this.context = listener instanceof Context ? (Context) listener : null;
	}

	@Override
	public void handleMessage(Message msg) {
		if (context == null || msg.what != 1 && msg.what != 2) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return;
		}
		if (msg.what == 2) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		dialog.show();
	}
}
