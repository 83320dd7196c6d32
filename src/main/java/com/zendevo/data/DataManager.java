/*
 * Its static methods share one SQLiteOpenHelper, made from the application context on the first
 * db() call and reused after that. Records are written through values() and read back through
 * find(), which orders by id descending, so the newest rows come first. A null user is stored and
 * searched as "", so its records can still be found.
 */
package com.zendevo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The camera alarms kept on the phone (SQLite), newest first. */
public class DataManager {
    private static final String TABLE = "alarm_record";
    /**
     * Created once under db()'s lock and kept for the process, shared by every caller.
     */
    private static Helper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1 with an empty onUpgrade: raising the version alone leaves the table
            // unchanged.
            super(context, "zendevo.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, activeUser TEXT, "
                    + "deviceId TEXT, alarmTime TEXT, alarmType TEXT, alarmPictruePath TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            // The application context keeps the long-lived helper from holding on to an activity.
            helper = new Helper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    private static String user(String activeUser) {
        // SQL "= ?" never matches NULL, so mapping null to "" on both write and search keeps such
        // rows findable.
        return activeUser == null ? "" : activeUser;
    }

    public static void insertAlarmRecord(Context context, AlarmRecord record) {
        // insert returns the new row id, or -1 if it failed; the record keeps that id for later
        // update and delete.
        record.id = db(context).insert(TABLE, null, values(record));
    }

    public static void updateAlarmRecord(Context context, AlarmRecord record) {
        db(context).update(TABLE, values(record), "id = ?", new String[] {String.valueOf(record.id)});
    }

    public static void deleteAlarmRecord(Context context, AlarmRecord record) {
        db(context).delete(TABLE, "id = ?", new String[] {String.valueOf(record.id)});
    }

    /** offsetAndLimit: {offset, limit}. */
    public static List<AlarmRecord> findAlarmRecordByActiveUser(Context context, String activeUser, int[] offsetAndLimit) {
        // SQLite reads the limit "offset,count": {20, 10} becomes "20,10", which skips the 20
        // newest rows and returns the next 10.
        return find(context, "activeUser = ?", new String[] {user(activeUser)},
                offsetAndLimit[0] + "," + offsetAndLimit[1]);
    }

    public static AlarmRecord findAlarmRecordByDeviceIdAndTime(Context context, String activeUser, String deviceId,
                                                             String alarmTime) {
        List<AlarmRecord> found = find(context, "activeUser = ? AND deviceId = ? AND alarmTime = ?",
                new String[] {user(activeUser), deviceId, alarmTime}, "1");
        // At most one row is requested; the result is null when no row matches all three values.
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<AlarmRecord> find(Context context, String where, String[] args, String limit) {
        List<AlarmRecord> list = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a column throws; a missing column
        // fails at getColumnIndexOrThrow.
        try (Cursor c = db(context).query(TABLE, null, where, args, null, null, "id DESC", limit)) {
            while (c.moveToNext()) {
                AlarmRecord r = new AlarmRecord();
                r.id = c.getLong(c.getColumnIndexOrThrow("id"));
                r.activeUser = c.getString(c.getColumnIndexOrThrow("activeUser"));
                r.deviceId = c.getString(c.getColumnIndexOrThrow("deviceId"));
                r.alarmTime = c.getString(c.getColumnIndexOrThrow("alarmTime"));
                r.alarmType = c.getString(c.getColumnIndexOrThrow("alarmType"));
                r.alarmPictruePath = c.getString(c.getColumnIndexOrThrow("alarmPictruePath"));
                list.add(r);
            }
        }
        return list;
    }

    private static ContentValues values(AlarmRecord record) {
        // id is left out, so insert gets a new AUTOINCREMENT id and update never changes it.
        ContentValues v = new ContentValues();
        v.put("activeUser", user(record.activeUser));
        v.put("deviceId", record.deviceId);
        v.put("alarmTime", record.alarmTime);
        v.put("alarmType", record.alarmType);
        v.put("alarmPictruePath", record.alarmPictruePath);
        return v;
    }
}
