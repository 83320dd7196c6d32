/*
 * Each call builds a new dialog. Cancel sends nothing; OK writes the picked moment into the row's
 * command data and runs the runnable on a fresh thread, keeping the network send off the main
 * thread.
 */
package com.elvavik.icareall.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.utils.SendDataRunnable;

import java.util.Locale;

/** Sets the gateway's date and time: a date and a time picker, sent as yyyyMMddHHmmss. */
public class DateTimeDialog {
	private final Context context;

	public DateTimeDialog(Context context) {
		this.context = context;
	}

	public void dateTimePicKDialog(final ConfigData cd, final SendDataRunnable runnable) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker date = new DatePicker(context);
		final TimePicker time = new TimePicker(context);
		// The 24-hour view keeps the picked hour in the 0-23 range written to the data.
		time.setIs24HourView(true);
		layout.addView(date);
		layout.addView(time);
		new AlertDialog.Builder(context)
				.setTitle(cd.getCmdtitle())
				.setView(layout)
				.setPositiveButton(R.string.HomesDetailActivity_ok, (dialog, which) -> {
					// DatePicker months start at 0, hence the +1, and seconds are always 00.
					// Locale.US keeps the digits ASCII whatever the phone's locale; month index 2
					// becomes "03", hour 9 becomes "09".
					cd.getCmddata().setData(String.format(Locale.US, "%04d%02d%02d%02d%02d00", date.getYear(),
							date.getMonth() + 1, date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute()));
					runnable.setConfigData(cd);
					// Every OK starts another thread with the same runnable object.
					new Thread(runnable).start();
				})
				.setNegativeButton(R.string.HomesDetailActivity_cancel, null)
				.show();
	}
}
