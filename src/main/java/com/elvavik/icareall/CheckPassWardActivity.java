package com.elvavik.icareall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.Titlebar;

/**
 * The gateway's admin password: checks a typed password against the gateway's, which the same
 * query the factory reset uses gives (030: the digits after the reply's first character).
 */
public class CheckPassWardActivity extends Activity {
	private EditText input;
	private LoadingDialog dialog;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					dialog.startLoading();
					break;
				case 2:
					dialog.stopLoading();
					break;
				case 20:
					String reply = String.valueOf(msg.obj);
					String password = reply.length() > 1 ? reply.substring(1).replaceFirst("\\D.*", "") : "";
					boolean correct = !password.isEmpty() && password.equals(input.getText().toString().trim());
					Toast.makeText(CheckPassWardActivity.this,
							correct ? R.string.CheckPassWardActivity_correct : R.string.ConfigActivity_incorrect_pw, Toast.LENGTH_LONG).show();
					input.setText("");
					break;
				case 4:
					Toast.makeText(CheckPassWardActivity.this, R.string.CheckPassWardActivity_password_timeouts, Toast.LENGTH_LONG).show();
					break;
				case 14:
					Toast.makeText(CheckPassWardActivity.this, R.string.ConfigActivity_Execute_performing, Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(CheckPassWardActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart) getApplication()).addActivitys(this);
		setContentView(R.layout.activity_check_password);
		Titlebar titlebar = findViewById(R.id.check_pw_title);
		titlebar.setTitle(getString(R.string.Configuras_host_admini_password));
		titlebar.setListener(this::finish);
		dialog = new LoadingDialog(this);
		input = findViewById(R.id.check_pw_input);
		findViewById(R.id.check_pw_confirm).setOnClickListener(v -> {
			ConfigData query = new ConfigData();
			query.setCmddata(new CmdData());
			query.getCmddata().setFuncationCode("030");
			SendDataRunnable runnable = new SendDataRunnable(this, handler, dialog, query);
			runnable.setisPassword(true);
			new Thread(runnable).start();
		});
	}
}
