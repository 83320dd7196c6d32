package com.elvavik.icareall.view;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.R;

/**
 * The message dialogs of gateway set-up, each closed by OK.
 */
public class DialogFactory {
	private final Context context;

	public DialogFactory(Context context) {
		this.context = context;
	}

	/** What the hotspot set-up does. */
	public void ap_explanation() {
		show(R.string.DialogFactory_ap_explanation);
	}

	/** The gateway could not be set up. */
	public void psError() {
		show(R.string.ps_error_dialog_xml);
	}

	/** The gateway was not found in time. */
	public void timeoutDlg() {
		show(R.string.DialogFactory_timeout);
	}

	public void networkErrorDlg() {
		show(R.string.RouteProvingActivity_network_error);
	}

	private void show(int message) {
		new MaterialDialog.Builder(context).content(message).positiveText(R.string.HomesDetailActivity_ok).show();
	}
}
