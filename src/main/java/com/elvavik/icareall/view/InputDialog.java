package com.elvavik.icareall.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.utils.SendDataRunnable;

/**
 * Asks for the text a command needs and sends it. For an accessory slot (ConfigData type "8") the
 * text is the device's name, otherwise it is the command's data (a user number, a phone number).
 * OK with text sends the command through the runnable on a new thread; the delete button is
 * shown and wired by the screens that delete.
 */
public class InputDialog extends Dialog {
	private final EditText et;
	private final ImageButton delete;
	private ConfigData configData;
	private SendDataRunnable runnable;
	private Handler handler;
	private String bool;

	public InputDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		et = new EditText(context);
		et.setSingleLine();
		layout.addView(et);
		LinearLayout buttons = new LinearLayout(context);
		delete = new ImageButton(context);
		delete.setImageResource(R.drawable.ic_delete);
		delete.setVisibility(View.GONE);
		buttons.addView(delete);
		Button cancel = new Button(context);
		cancel.setText(R.string.HomesDetailActivity_cancel);
		cancel.setOnClickListener(v -> close());
		buttons.addView(cancel);
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText(R.string.HomesDetailActivity_ok);
		ok.setOnClickListener(v -> send());
		buttons.addView(ok);
		layout.addView(buttons);
		setContentView(layout);
	}

	public void init(ConfigData configData, SendDataRunnable runnable) {
		this.configData = configData;
		this.runnable = runnable;
	}

	public EditText getEt() {
		return et;
	}

	public ImageButton getDelete() {
		return delete;
	}

	public void setHint(String hint) {
		et.setHint(hint);
	}

	public void setInput(String text) {
		et.setText(text);
	}

	public void setInputType(int type) {
		et.setInputType(type);
	}

	/** The command's flag, sent with the new name. */
	public void setBool(String bool) {
		this.bool = bool;
	}

	/** Where the "empty" notice goes (message 1, obj: its text) instead of a toast. */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void open() {
		show();
	}

	public void close() {
		dismiss();
	}

	private void send() {
		String text = et.getText().toString().trim();
		if (text.isEmpty()) {
			String empty = getContext().getString(R.string.InputDialog_empty);
			if (handler != null) {
				handler.obtainMessage(1, empty).sendToTarget();
			} else {
				Toast.makeText(getContext(), empty, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if ("8".equals(configData.getType())) {
			configData.getCmddata().setName(text);
			configData.getCmddata().setTitle(text);
			if (bool != null) {
				configData.getCmddata().setBool(bool);
			}
		} else {
			configData.getCmddata().setData(text);
		}
		// an edit, also when the same runnable deleted a slot before
		runnable.setDel(false);
		runnable.setConfigData(configData);
		new Thread(runnable).start();
		close();
	}
}
