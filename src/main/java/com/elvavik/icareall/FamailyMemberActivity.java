/*
 * Lists a gateway's members with a role line, lets the phone's owner remove a guest by long press,
 * and shows the invitation code in the text line above the list. Both requests go out in onCreate.
 * Their replies come back through response, which branches on the reply type: 10 fills the rows,
 * 11 follows a removal and fetches the list again, and 13 sets the code text.
 */
package com.elvavik.icareall;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;

/**
 * A gateway's members (gw/members): the owner removes a guest with a long press (gw/delmember);
 * the invitation code (gw/code) lets another phone join.
 */
public class FamailyMemberActivity extends ListScreen {
	private String gwid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "role" is not a key of the server's member records; response adds it to each record
		// before show, so the second line has something to display.
		init(R.string.FamailyMemberActivity_title, "memberid", "role");
		gwid = getIntent().getExtras().getString("gwid");
		list.setOnItemLongClickListener((parent, view, position, id) -> {
			final String member = rows.get(position).get("memberid");
			// The dialog opens only when the stored "isHost" pref is "1" and the pressed row's
			// isHost is "2"; any other press is consumed and does nothing.
			if ("1".equals(Zksmart.zksmart.getShareVlues("isHost")) && "2".equals(rows.get(position).get("isHost"))) {
				new MaterialDialog.Builder(this).content(R.string.FamailyMemberActivity_remove)
						.positiveText(R.string.HomesDetailActivity_ok).negativeText(R.string.HomesDetailActivity_cancel)
						.onPositive((dialog, which) -> con.setListener(this).delGWMember(sid(), gwid, member)).show();
			}
			return true;
		});
		con.getGWMember(sid(), gwid);
		con.getInviCode(sid(), gwid, "1");
	}

	private static String sid() {
		return Zksmart.zksmart.getShareVlues("SID");
	}

	@Override
	public void response(int code, String body, int type) {
		Object data = data(code, body);
		if (data == null) {
			return;
		}
		if (type == 10) {
			JSONArray members = (JSONArray) data;
			for (int i = 0; i < members.length(); i++) {
				// Any isHost other than "1", including a missing one, gets the guest label.
				boolean owner = "1".equals(members.optJSONObject(i).optString("isHost"));
				try {
					members.optJSONObject(i).put("role", getString(owner ? R.string.DeviceAdapter_owner : R.string.DeviceAdapter_guest));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			show(members);
		} else if (type == 11) {
			// After a removal the connection's listener is pointed back at this screen before the
			// list is fetched again.
			con.setListener(this).getGWMember(sid(), gwid);
		} else if (type == 13) {
			main.post(() -> text.setText(getString(R.string.FamailyMemberActivity_code) + data));
		}
	}
}
