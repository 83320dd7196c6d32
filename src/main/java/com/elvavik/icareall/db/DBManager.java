package com.elvavik.icareall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvavik.icareall.entity.DeviceTypeList;
import com.elvavik.icareall.entity.GWList;
import com.elvavik.icareall.entity.GWStatus;
import com.elvavik.icareall.entity.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store (SQLite "zksmart.db"): the gateway list, the notices, the alarms received
 * (warning_list: gateway, device type, device), the states last set from the phone and the
 * device types.
 */
public class DBManager {
	private static final String[] WARNING_KEYS = {"gwid", "deviceno", "deviceid"};

	private final SQLiteDatabase db;

	public DBManager(Context context) {
		db = new Helper(context.getApplicationContext()).getWritableDatabase();
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "zksmart.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE gw_device_list (id TEXT, gwmac TEXT, isHost TEXT, devicename TEXT, effectivedata TEXT)");
			db.execSQL("CREATE TABLE notice (id TEXT PRIMARY KEY, title TEXT)");
			db.execSQL("CREATE TABLE warning_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, gwid TEXT, deviceno TEXT,"
					+ " deviceid TEXT, typeno TEXT, title TEXT, time TEXT)");
			db.execSQL("CREATE TABLE gw_status (gwid TEXT PRIMARY KEY, status TEXT, time TEXT)");
			db.execSQL("CREATE TABLE device_type (deviceno TEXT PRIMARY KEY, devicename TEXT, imgid INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Empties one of the tables above. */
	public void clearTable(String table) {
		db.delete(table, null, null);
	}

	public void insertGWDevice(GWList gw) {
		ContentValues values = new ContentValues();
		values.put("id", gw.getId());
		values.put("gwmac", gw.getGwmac());
		values.put("isHost", gw.getIsHost());
		values.put("devicename", gw.getDevicename());
		values.put("effectivedata", gw.getEffectivedata());
		db.insert("gw_device_list", null, values);
	}

	/** Keeps a notice once, however often it is received. */
	public void insertNotice(Notice notice) {
		ContentValues values = new ContentValues();
		values.put("id", notice.getId());
		values.put("title", notice.getTitle());
		db.insertWithOnConflict("notice", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The stored notices, oldest first. */
	public List<Notice> getNotices() {
		List<Notice> list = new ArrayList<>();
		try (Cursor c = db.query("notice", new String[] {"id", "title"}, null, null, null, null, "rowid")) {
			while (c.moveToNext()) {
				Notice notice = new Notice();
				notice.setId(c.getString(0));
				notice.setTitle(c.getString(1));
				list.add(notice);
			}
		}
		return list;
	}

	/** A gateway's alarms: their row ids. */
	public List<String> getWarnings(String gwid) {
		return getWarningsByArgs(new String[] {gwid});
	}

	/**
	 * The alarms of a gateway {gwid}, of one device type {gwid, deviceno} or of one device
	 * {gwid, deviceno, deviceid}: their row ids.
	 */
	public List<String> getWarningsByArgs(String[] args) {
		List<String> ids = new ArrayList<>();
		try (Cursor c = db.query("warning_list", new String[] {"_id"}, where(args.length), args, null, null, null)) {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		}
		return ids;
	}

	public void deleteWaring(String gwid) {
		db.delete("warning_list", where(1), new String[] {gwid});
	}

	public void deleteWaringById(String gwid, String deviceno, String deviceid) {
		db.delete("warning_list", where(3), new String[] {gwid, deviceno, deviceid});
	}

	private static String where(int keys) {
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < keys; i++) {
			where.append(i == 0 ? "" : " AND ").append(WARNING_KEYS[i]).append("=?");
		}
		return where.toString();
	}

	/** Stores the state, replacing the one stored under the same key (gwid). */
	public void insertGWStatus(GWStatus status) {
		ContentValues values = new ContentValues();
		values.put("gwid", status.getGwid());
		values.put("status", status.getStatus());
		values.put("time", status.getTime());
		db.insertWithOnConflict("gw_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The state stored under the key; one with no status and no time when none is. */
	public GWStatus getGWStatus(String gwid) {
		GWStatus status = new GWStatus();
		status.setGwid(gwid);
		try (Cursor c = db.query("gw_status", new String[] {"status", "time"}, "gwid=?", new String[] {gwid}, null, null, null)) {
			if (c.moveToFirst()) {
				status.setStatus(c.getString(0));
				status.setTime(c.getString(1));
			}
		}
		return status;
	}

	/** The gateway's language as it was last stored ("01".."07"), or null. */
	public String getLanguage(String gwid) {
		return getGWStatus("language" + gwid).getStatus();
	}

	/** Stores an alarm the phone received. */
	public void insertWarning(String gwid, String deviceno, String deviceid, String typeno, String title, String time) {
		ContentValues values = new ContentValues();
		values.put("gwid", gwid);
		values.put("deviceno", deviceno);
		values.put("deviceid", deviceid);
		values.put("typeno", typeno);
		values.put("title", title);
		values.put("time", time);
		db.insert("warning_list", null, values);
	}

	/** Deletes the table's rows whose column holds the value. */
	public void deleteSignle(String table, String column, String[] value) {
		db.delete(table, column + "=?", value);
	}

	public void insertDeviceType(DeviceTypeList type) {
		ContentValues values = new ContentValues();
		values.put("deviceno", type.getDeviceno());
		values.put("devicename", type.getDeviceName());
		values.put("imgid", type.getImgid());
		db.insertWithOnConflict("device_type", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
