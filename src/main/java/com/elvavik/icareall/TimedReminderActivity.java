package com.elvavik.icareall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvavik.icareall.view.Titlebar;

import org.json.JSONArray;

import java.util.Map;

/**
 * The gateway's timed reminders as it reports them (its "038" devices: number, title, time and
 * repeat days); each opens AddTimedActivity to edit it, the add button opens it for the next free
 * number.
 */
public class TimedReminderActivity extends ListScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.string.TimedReminderActivity_title, "title", "time");
		Titlebar titlebar = findViewById(R.id.list_title);
		titlebar.setAddVisibility(View.VISIBLE);
		titlebar.setAddListener(() -> startActivity(new Intent(this, AddTimedActivity.class).putExtra("commondno", next())));
		list.setOnItemClickListener((parent, view, position, id) -> {
			Map<String, String> row = rows.get(position);
			startActivity(new Intent(this, AddTimedActivity.class).putExtra("title", row.get("title"))
					.putExtra("time", row.get("time")).putExtra("week", row.get("week")).putExtra("commondno", row.get("deviceid")));
		});
		load();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		load();
	}

	private void load() {
		con.setListener(this);
		con.listDeviceBelow(Zksmart.zksmart.getShareVlues("SID"), Zksmart.zksmart.getShareVlues("gwid"), "038");
	}

	/** The lowest reminder number no reminder has, two digits. */
	private String next() {
		for (int i = 1; ; i++) {
			String no = String.format("%02d", i);
			boolean used = false;
			for (Map<String, String> row : rows) {
				used |= no.equals(row.get("deviceid"));
			}
			if (!used) {
				return no;
			}
		}
	}

	@Override
	public void response(int code, String body, int type) {
		Object data = data(code, body);
		if (data instanceof JSONArray) {
			show((JSONArray) data);
		}
	}
}
