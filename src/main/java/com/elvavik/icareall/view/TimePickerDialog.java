/*
 * timePicketDialog parses the row's JSON status into up to three TimeInfo entries and shows a
 * checkbox and picker for each. OK hands the widgets to send, which rebuilds the list, writes both
 * the status and the command data, and runs the runnable on a new thread.
 */
package com.elvavik.icareall.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.elvavik.icareall.ConfigActivity;
import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.TimeInfo;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a timed arm, disarm or home arm (rows 53, 54, 55): three times of day, each on or off, sent
 * as "HHmmHHmmHHmm" with 9999 for a time that is off, and kept as the row's status (a list of
 * TimeInfo). On ConfigActivity it leaves them in ConfigActivity.infos, cd_id and timing_flag, which
 * the screen stores once the gateway has taken them.
 */
public class TimePickerDialog {
	/**
	 * This fixes both the three rows shown and the twelve-character data string.
	 */
	private static final int SLOTS = 3;
	private final Context context;
	private final ConfigData cd;
	private final SendDataRunnable runnable;

	public TimePickerDialog(Context context, ConfigData cd, SendDataRunnable runnable, String gwid) {
		this.context = context;
		this.cd = cd;
		this.runnable = runnable;
	}

	public TimePickerDialog(Context context, ConfigData cd, List<ConfigData> page, SendDataRunnable runnable, String gwid) {
		this(context, cd, runnable, gwid);
	}

	public void timePicketDialog() {
		List<TimeInfo> now = null;
		// A null or empty status means nothing was set, so all three slots start unchecked.
		if (cd.getStatus() != null && !"".equals(cd.getStatus())) {
			now = new Gson().fromJson(cd.getStatus(), new TypeToken<List<TimeInfo>>() {
			}.getType());
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final CheckBox[] set = new CheckBox[SLOTS];
		final TimePicker[] pickers = new TimePicker[SLOTS];
		for (int i = 0; i < SLOTS; i++) {
			// If fewer than three entries are stored, the later slots start empty; entries beyond
			// the third are ignored.
			TimeInfo info = now != null && i < now.size() ? now.get(i) : null;
			boolean on = info != null && "1".equals(info.getHasSet());
			set[i] = new CheckBox(context);
			set[i].setText(String.valueOf(i + 1));
			set[i].setChecked(on);
			pickers[i] = new TimePicker(context);
			pickers[i].setIs24HourView(true);
			// Only a checked slot is preset from storage, so the "99" written for an unset slot is
			// never parsed here. Unchecked pickers keep their default time.
			if (on) {
				pickers[i].setCurrentHour(Integer.valueOf(info.getHour()));
				pickers[i].setCurrentMinute(Integer.valueOf(info.getMin()));
			}
			layout.addView(set[i]);
			layout.addView(pickers[i]);
		}
		new AlertDialog.Builder(context)
				.setTitle(cd.getCmdtitle())
				.setView(layout)
				.setPositiveButton(R.string.HomesDetailActivity_ok, (dialog, which) -> send(set, pickers))
				.setNegativeButton(R.string.HomesDetailActivity_cancel, null)
				.show();
	}

	private void send(CheckBox[] set, TimePicker[] pickers) {
		List<TimeInfo> infos = new ArrayList<>();
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < SLOTS; i++) {
			TimeInfo info = new TimeInfo();
			info.setHasSet(set[i].isChecked() ? "1" : "0");
			// An unchecked slot contributes "99" + "99". Slot one on at 07:30, slot two off and
			// slot three on at 22:05 give "073099992205".
			info.setHour(set[i].isChecked() ? String.format("%02d", pickers[i].getCurrentHour()) : "99");
			info.setMin(set[i].isChecked() ? String.format("%02d", pickers[i].getCurrentMinute()) : "99");
			infos.add(info);
			data.append(info.getHour()).append(info.getMin());
		}
		// The status is stored in the same JSON list form that timePicketDialog reads back.
		cd.setStatus(new Gson().toJson(infos));
		cd.getCmddata().setData(data.toString());
		// Only a ConfigActivity context receives the static hand-off; other screens just send.
		if (context instanceof ConfigActivity) {
			ConfigActivity.infos = infos;
			ConfigActivity.cd_id = cd.getId();
			ConfigActivity.timing_flag = true;
		}
		runnable.setConfigData(cd);
		new Thread(runnable).start();
	}
}
