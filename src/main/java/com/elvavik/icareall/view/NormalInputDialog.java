package com.elvavik.icareall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavik.icareall.R;

/**
 * A dialog asking for one line of text: a hint above the field, Cancel and OK. The buttons do only
 * what their listeners do, so a listener decides whether the dialog closes.
 */
public class NormalInputDialog extends Dialog {
	private final TextView hint;
	private final EditText editText;

	public NormalInputDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_normal_input);
		hint = findViewById(R.id.normal_input_hint);
		editText = findViewById(R.id.normal_input_text);
	}

	public EditText getEditText() {
		return editText;
	}

	public void setHint(String text) {
		hint.setText(text);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		findViewById(R.id.normal_input_ok).setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		findViewById(R.id.normal_input_cancel).setOnClickListener(listener);
	}
}
