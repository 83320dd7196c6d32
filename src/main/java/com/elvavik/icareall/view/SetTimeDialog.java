package com.elvavik.icareall.view;

import android.app.AlertDialog;
import android.content.Context;

import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.utils.SendDataRunnable;

import java.util.List;

/**
 * Picks one value of a setting's range (the choices ConfigDataTools.getList gives) and sends it as
 * the command's data. A word in place of a number stands for its place in the range (mute 0, ring
 * until disarmed 255); a word before the range (off) sends 0.
 */
public class SetTimeDialog {
	private final Context context;
	private ConfigData cd;
	private SendDataRunnable runnable;
	private List<String> times;

	public SetTimeDialog(Context context) {
		this.context = context;
	}

	public void initData(ConfigData cd, SendDataRunnable runnable) {
		this.cd = cd;
		this.runnable = runnable;
	}

	public void setTimes(List<String> times) {
		this.times = times;
	}

	public void showDiadlog() {
		new AlertDialog.Builder(context)
				.setTitle(cd.getCmdtitle())
				.setItems(times.toArray(new String[0]), (dialog, which) -> send(which))
				.setNegativeButton(R.string.HomesDetailActivity_cancel, null)
				.show();
	}

	private void send(int which) {
		String[] range = cd.getValue().split(",");
		int start = Integer.parseInt(range[0]);
		int before = times.size() - (Integer.parseInt(range[1]) - start + 1);
		String choice = times.get(which);
		cd.getCmddata().setData(choice.matches("\\d+") ? choice : which < before ? "0" : String.valueOf(start + which - before));
		runnable.setConfigData(cd);
		new Thread(runnable).start();
	}
}
