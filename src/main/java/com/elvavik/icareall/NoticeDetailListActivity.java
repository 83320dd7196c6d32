/*
 * Shows the notices kept in the local database: titles appear at once and each row's second line
 * fills in as its detail arrives. One detail request is sent per notice. Each reply is matched to
 * rows by "id" on the main thread.
 */
package com.elvavik.icareall;

import android.os.Bundle;

import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.Notice;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The service's notices, each with its detail from the server (system/noticedetail). */
public class NoticeDetailListActivity extends ListScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.string.NoticeDetailListActivity_title, "title", "content");
		for (Notice notice : new DBManager(this).getNotices()) {
			Map<String, String> row = new HashMap<>();
			row.put("id", notice.getId());
			row.put("title", notice.getTitle());
			rows.add(row);
			// N notices send N requests, and their replies can come back in any order, so each
			// reply is matched by id rather than by position.
			con.noticedetail(notice.getId(), Zksmart.zksmart.getShareVlues("SID"));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void response(int code, String body, int type) {
		Object data = data(code, body);
		if (data instanceof JSONObject) {
			JSONObject detail = (JSONObject) data;
			main.post(() -> {
				for (Map<String, String> row : rows) {
					// Every row with the reply's id gets the content; a reply whose id matches no
					// row changes nothing.
					if (detail.optString("id").equals(row.get("id"))) {
						row.put("content", detail.optString("content"));
					}
				}
				adapter.notifyDataSetChanged();
			});
		}
	}
}
