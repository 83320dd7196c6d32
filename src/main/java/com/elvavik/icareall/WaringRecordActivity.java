/*
 * Lists a gateway's alarm records from one request made in onCreate. The "type" extra picks the
 * by-type request. Both requests pass "0", "100" and the current time.
 */
package com.elvavik.icareall;

import android.os.Bundle;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A gateway's alarm records (gw/alarm), or those of one device type when a type is given. */
public class WaringRecordActivity extends ListScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.string.WaringRecordActivity_title, "title", "time");
		Bundle extras = getIntent().getExtras();
		// getExtras must not be null here. A missing "type" extra gives null, which selects the
		// request for all types.
		String gwid = extras.getString("gwid");
		String type = extras.getString("type");
		// The time is formatted with "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String sid = Zksmart.zksmart.getShareVlues("SID");
		if (type == null) {
			con.getAlarmRecord(sid, gwid, "0", "100", now);
		} else {
			con.getAlarmRecordByType(sid, gwid, "0", "100", type, now);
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
