package com.elvavik.icareall.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.elvavik.icareall.LockActivity;
import com.elvavik.icareall.R;
import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.db.DBManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives the alarm pushes (data messages: gwid, deviceno, deviceid, typeno, title, time,
 * trigger). Each alarm is stored as a warning row, posted as a notification on the channel of its
 * kind (the channels MainActivity makes, named by their sounds), told to the open screens (the
 * new_message broadcast, NumChangeListener.notifyNum) and shown on the alarm screen, or on the open
 * one through the alarmIntent broadcast.
 */
public class AlarmMessagingService extends FirebaseMessagingService {
	private static final AtomicInteger ids = new AtomicInteger();

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Map<String, String> data = message.getData();
		String title = data.get("title");
		new DBManager(this).insertWarning(data.get("gwid"), data.get("deviceno"), data.get("deviceid"), data.get("typeno"),
				title, data.get("time"));
		String sound = "android.resource://" + getPackageName() + "/raw/" + sound(data.get("deviceno"));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(ids.incrementAndGet(),
				new NotificationCompat.Builder(this, sound).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
						.setContentText(data.get("trigger")).setSound(Uri.parse(sound)).setAutoCancel(true).build());
		sendBroadcast(new Intent("new_message").setPackage(getPackageName()).putExtra("title", title));
		new Handler(Looper.getMainLooper()).post(() -> {
			for (Activity screen : Zksmart.zksmart.getActivitys()) {
				if (screen instanceof NumChangeListener && !screen.isDestroyed()) {
					((NumChangeListener) screen).notifyNum();
				}
			}
		});
		Intent alarm = new Intent(this, LockActivity.class).putExtra("title", title).putExtra("time", data.get("time"))
				.putExtra("trigger", data.get("trigger")).putExtra("sound_uri", sound)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		sendBroadcast(new Intent("alarmIntent").setPackage(getPackageName()).putExtras(alarm));
		startActivity(alarm);
	}

	/** The sound, and so the channel, of an alarm of the device type. */
	private static String sound(String deviceno) {
		switch (String.valueOf(deviceno)) {
			case "015":
				return "sos";
			case "06":
				return "fire";
			case "018":
				return "medical";
			case "019":
				return "flood";
			case "05":
				return "door";
			default:
				return "global";
		}
	}
}
