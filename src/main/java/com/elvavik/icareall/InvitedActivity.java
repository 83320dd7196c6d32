/*
 * Joins an invited member to a shared gateway through two chained requests. Join sends the code
 * for lookup. A type 29 reply then sends the add request with that reply's "gwid" and "no", the
 * code, phone, name and the phone's MAC. Any other successful reply ends the flow: SetNameActivity
 * opens with "iscustom" set to "1" and this screen finishes. The loading dialog stays up from the
 * click until a failure or the last step.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.utils.MACTools;
import com.elvavik.icareall.utils.RemainTools;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.Titlebar;

import org.json.JSONObject;

/**
 * An invited member joins a shared gateway: the invitation code names the gateway
 * (member/getaddinfo), the member is added to it with a name and phone number (gw/addtogw), and
 * SetNameActivity ("iscustom") tells that the gateway was joined, on the way to the gateway list.
 */
public class InvitedActivity extends Activity implements HttpResponseListener {
	private EditText code, name, tel;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart) getApplication()).addActivitys(this);
		setContentView(R.layout.activity_invited);
		Titlebar titlebar = findViewById(R.id.titlebar);
		titlebar.setTitle(getString(R.string.no_hear));
		titlebar.setListener(this::finish);
		dialog = new LoadingDialog(this);
		code = findViewById(R.id.code);
		name = findViewById(R.id.name_edit);
		tel = findViewById(R.id.tel);
		findViewById(R.id.join).setOnClickListener(v -> {
			// The dialog is not stopped here; only response stops it, after the add request or on
			// a failure.
			dialog.startLoading();
			ConnetionTools.instean(this).setListener(this).getAddInfo(code.getText().toString().trim());
		});
	}

	@Override
	public void response(int responseCode, String body, int requestCode) {
		try {
			// A non-200 reply is parsed as "{}", so optInt("result") gives 0 and the error branch
			// runs. Because "error" is absent, the network-error text is shown.
			JSONObject json = new JSONObject(responseCode == 200 ? body : "{}");
			if (json.optInt("result") != 1) {
				dialog.stopLoading();
				RemainTools.showToast(this, json.optString("error", getString(R.string.RouteProvingActivity_network_error)), Toast.LENGTH_LONG);
			} else if (requestCode == 29) {
				JSONObject gateway = json.getJSONObject("data");
				// The listener is still this screen, so the add reply also lands in response; any
				// type other than 29 reaches the last branch.
				ConnetionTools.instean(this).setListener(this).addGWMember(gateway.optString("gwid"),
						code.getText().toString().trim(), MACTools.getMacAddress(this), tel.getText().toString().trim(),
						name.getText().toString().trim(), gateway.optString("no"), this);
			} else {
				dialog.stopLoading();
				startActivity(new Intent(this, SetNameActivity.class).putExtra("iscustom", "1"));
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog.stopLoading();
			RemainTools.showToast(this, getString(R.string.Data_exception), Toast.LENGTH_LONG);
		}
	}
}
