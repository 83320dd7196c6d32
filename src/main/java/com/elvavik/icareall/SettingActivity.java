/*
 * Drives the app lock and feedback through one connection. Each action first stores the value it
 * wants to commit (newPassword, newEmail, newStatus), then sends its request with this screen as
 * listener. response parses the reply with Gson. Then, on the main thread, it either shows the
 * error or writes the pending values to the prefs by reply type; both paths redraw with show().
 * The prefs decide what the widgets show, not the widgets themselves.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.Result;
import com.elvavik.icareall.utils.MACTools;
import com.elvavik.icareall.view.NormalInputDialog;
import com.elvavik.icareall.view.Titlebar;
import com.google.gson.Gson;

/**
 * The app's settings: the app lock password (created with a code the server mails, turned on or
 * off, changed), kept in the prefs as the login keeps it (password, pw_status, pw_email), and the
 * member's feedback.
 */
public class SettingActivity extends Activity implements HttpResponseListener {
	/**
	 * response posts all widget and toast work here, so it runs on the main thread whichever
	 * thread delivers the reply.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private ConnetionTools con;
	private String sid;
	private String phonemac;
	private EditText password;
	private EditText email;
	private EditText code;
	private CheckBox status;
	private EditText content;
	/** What the request in flight sets once the server has taken it. */
	private String newPassword;
	/**
	 * Committed together with newPassword, and only on a successful type 44 reply.
	 */
	private String newEmail;
	private String newStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart) getApplication()).addActivitys(this);
		setContentView(R.layout.activity_setting);
		Titlebar titlebar = findViewById(R.id.setting_title);
		titlebar.setTitle(getString(R.string.SettingActivity_title));
		titlebar.setListener(this::finish);
		con = ConnetionTools.instean(this);
		sid = Zksmart.zksmart.getShareVlues("SID");
		phonemac = MACTools.getMacAddress(this);
		password = findViewById(R.id.setting_password);
		email = findViewById(R.id.setting_email);
		code = findViewById(R.id.setting_code);
		status = findViewById(R.id.setting_pw_status);
		content = findViewById(R.id.setting_fb_content);
		findViewById(R.id.setting_get_code).setOnClickListener(v -> listen().getVerificationCode(sid, phonemac));
		findViewById(R.id.setting_create).setOnClickListener(v -> {
			// Stored before the empty check; if the check fails nothing is sent, so nothing
			// commits these values.
			newPassword = text(password);
			newEmail = text(email);
			// filled stops at the first empty value and shows a single toast for it.
			if (filled(newPassword, newEmail, text(code))) {
				listen().createPassword(sid, phonemac, newPassword, newEmail, text(code));
			}
		});
		status.setOnClickListener(v -> {
			// The checkbox has already toggled when its click listener runs, so isChecked is the
			// wanted new state. If the server refuses, show() in response resets the box from the
			// prefs.
			newStatus = status.isChecked() ? "1" : "0";
			listen().changePwStatus(sid, phonemac, newStatus);
		});
		findViewById(R.id.setting_change).setOnClickListener(v -> change());
		findViewById(R.id.setting_fb_send).setOnClickListener(v -> {
			String name = text(findViewById(R.id.setting_fb_name));
			String tel = text(findViewById(R.id.setting_fb_tel));
			if (filled(text(content))) {
				listen().feedback(sid, name, tel, text(content));
			}
		});
		show();
	}

	/** The lock's state as the prefs hold it: creating a password, or turning it on and off. */
	private void show() {
		// A missing "password" pref means no lock exists yet: the create layout shows and the lock
		// layout hides.
		boolean has = Zksmart.zksmart.getShareVlues("password") != null;
		findViewById(R.id.setting_create_layout).setVisibility(has ? View.GONE : View.VISIBLE);
		findViewById(R.id.setting_lock_layout).setVisibility(has ? View.VISIBLE : View.GONE);
		// Only "1" checks the box; any other or missing pw_status leaves it unchecked.
		status.setChecked("1".equals(Zksmart.zksmart.getShareVlues("pw_status")));
	}

	private void change() {
		final NormalInputDialog input = new NormalInputDialog(this);
		input.setHint(getString(R.string.SettingActivity_new_password));
		input.setOnNegativeListener(v -> input.dismiss());
		input.setOnPositiveListener(v -> {
			newPassword = text(input.getEditText());
			// On empty input the dialog stays open so the user can type again.
			if (filled(newPassword)) {
				input.dismiss();
				listen().changePw(sid, phonemac, newPassword);
			}
		});
		input.show();
	}

	/**
	 * The listener is set again right before each request, so the reply reaches this screen even
	 * if the listener was changed after onCreate.
	 */
	private ConnetionTools listen() {
		con.setListener(this);
		return con;
	}

	private static String text(EditText field) {
		return field.getText().toString().trim();
	}

	/** True when every value is given; otherwise says one is missing. */
	private boolean filled(String... values) {
		for (String value : values) {
			// text() trims its input, so a field holding only spaces, e.g. "   ", counts as empty
			// here.
			if (value.isEmpty()) {
				Toast.makeText(this, R.string.InputDialog_empty, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	@Override
	public void response(int statuscode, String json, final int type) {
		Result result = null;
		try {
			// A non-200 status and a body Gson cannot parse both leave reply null, which is shown
			// as the network error.
			result = statuscode == 200 ? new Gson().fromJson(json, Result.class) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Result reply = result;
		main.post(() -> {
			if (reply == null || reply.getResult() != 1) {
				Toast.makeText(this, reply == null ? getString(R.string.RouteProvingActivity_network_error) : reply.getError(),
						Toast.LENGTH_LONG).show();
				// Redrawing from the prefs undoes a checkbox toggle that the server refused.
				show();
				return;
			}
			// 44 creates the lock: password, lock on, email. 45 sets the on/off state, 46 changes
			// the password, and 16 is feedback.
			if (type == 44) {
				Zksmart.zksmart.editShare("password", newPassword);
				Zksmart.zksmart.editShare("pw_status", "1");
				Zksmart.zksmart.editShare("pw_email", newEmail);
			} else if (type == 45) {
				Zksmart.zksmart.editShare("pw_status", newStatus);
			} else if (type == 46) {
				Zksmart.zksmart.editShare("password", newPassword);
			} else if (type == 16) {
				// Only the feedback text is cleared; the name and phone fields keep their values.
				content.setText("");
			}
			show();
			Toast.makeText(this, R.string.ConfigActivity_Execute_successfully, Toast.LENGTH_LONG).show();
		});
	}
}
