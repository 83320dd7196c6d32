package com.elvavik.icareall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.utils.RemainTools;
import com.elvavik.icareall.view.Titlebar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A screen of the server's records: a title bar, a line of text and a list of two-line rows, filled
 * from the server's replies on the main thread.
 */
abstract class ListScreen extends Activity implements HttpResponseListener {
	protected final List<Map<String, String>> rows = new ArrayList<>();
	protected final Handler main = new Handler(Looper.getMainLooper());
	protected ConnetionTools con;
	protected TextView text;
	protected ListView list;
	protected SimpleAdapter adapter;

	/** The screen's title and the row keys shown as the rows' two lines. */
	void init(int title, String line1, String line2) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart) getApplication()).addActivitys(this);
		setContentView(R.layout.activity_list);
		Titlebar titlebar = findViewById(R.id.list_title);
		titlebar.setTitle(getString(title));
		titlebar.setListener(this::finish);
		text = findViewById(R.id.list_text);
		list = findViewById(R.id.list);
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] {line1, line2},
				new int[] {android.R.id.text1, android.R.id.text2});
		list.setAdapter(adapter);
		con = ConnetionTools.instean(this).setListener(this);
	}

	/** The reply's data ("" when none) for a 200 reply with result 1; otherwise shows the error and gives null. */
	protected Object data(int code, String body) {
		try {
			if (code == 200) {
				JSONObject json = new JSONObject(body);
				if (json.getInt("result") == 1) {
					return json.has("data") ? json.opt("data") : "";
				}
				RemainTools.showToast(this, json.optString("error"), Toast.LENGTH_SHORT);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		RemainTools.showToast(this, getString(R.string.RouteProvingActivity_network_error), Toast.LENGTH_SHORT);
		return null;
	}

	protected static Map<String, String> row(JSONObject json) {
		Map<String, String> row = new HashMap<>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			row.put(key, json.optString(key));
		}
		return row;
	}

	/** Shows the reply's list as the rows. */
	protected void show(JSONArray array) {
		List<Map<String, String>> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(row(array.optJSONObject(i)));
		}
		main.post(() -> {
			rows.clear();
			rows.addAll(list);
			adapter.notifyDataSetChanged();
		});
	}
}
