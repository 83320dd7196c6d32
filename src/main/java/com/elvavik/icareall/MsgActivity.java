/*
 * Lists the member's video messages by title and time from one request made in onCreate with "0"
 * and "100". A click rebuilds a Hint from the tapped row's string map, through JSON and Gson, and
 * passes it to MsgDetailActivity.
 */
package com.elvavik.icareall;

import android.content.Intent;
import android.os.Bundle;

import com.elvavik.icareall.entity.Hint;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/** The member's video messages (member/svideolist); each opens its detail (MsgDetailActivity). */
public class MsgActivity extends ListScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.string.MsgActivity_title, "title", "time");
		list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, MsgDetailActivity.class)
				.putExtra("msg", new Gson().fromJson(new JSONObject(rows.get(position)).toString(), Hint.class))));
		con.videolist(Zksmart.zksmart.getShareVlues("SID"), "0", "100");
	}

	@Override
	public void response(int code, String body, int type) {
		Object data = data(code, body);
		// Data that is not an array, such as "" for a reply without data, leaves the list as it
		// is.
		if (data instanceof JSONArray) {
			show((JSONArray) data);
		}
	}
}
