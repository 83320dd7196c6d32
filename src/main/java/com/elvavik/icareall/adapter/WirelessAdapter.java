package com.elvavik.icareall.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.utils.ScanResultListener;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.NormalInputDialog;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.Arrays;
import java.util.List;

/**
 * The slots of one accessory kind (WirelessActivity): each slot's name and the code of the device
 * in it. Tapping an empty slot scans the device's QR code (request code 1; the screen hands the
 * code back through execResult); a scanned code or a tap on a used slot asks for the device's name
 * and sends the slot's command with its code. The edit reaches the screen's list as message 0
 * ([row, position]); the command's results come as SendDataRunnable's messages.
 */
public class WirelessAdapter extends ItemsAdapter<ConfigData> implements ScanResultListener {
	private final Handler handler;
	private final LoadingDialog dialog;
	private int position;

	public WirelessAdapter(Context context, Handler handler, List<ConfigData> data, LoadingDialog dialog) {
		super(context, data, android.R.layout.simple_list_item_2);
		this.handler = handler;
		this.dialog = dialog;
	}

	public List<ConfigData> getData() {
		return data;
	}

	@Override
	void bind(View view, final ConfigData cd) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cd.getCmddata().getTitle());
		((TextView) view.findViewById(android.R.id.text2)).setText(cd.getCmddata().getData());
		view.setOnClickListener(v -> {
			position = data.indexOf(cd);
			if (cd.getCmddata().getData() == null) {
				ScanUtil.startScan((Activity) context, 1,
						new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
			} else {
				execResult(cd.getCmddata().getData());
			}
		});
	}

	/** The code of the device for the slot tapped last: asks for its name, then sends the slot. */
	@Override
	public void execResult(final String code) {
		final CmdData slot = data.get(position).getCmddata();
		final NormalInputDialog input = new NormalInputDialog(context);
		final EditText name = input.getEditText();
		name.setText(slot.getTitle());
		input.setHint(context.getString(R.string.WirelessAdapter_name));
		input.setOnNegativeListener(v -> input.dismiss());
		input.setOnPositiveListener(v -> {
			String text = name.getText().toString().trim();
			if (text.isEmpty()) {
				Toast.makeText(context, R.string.InputDialog_empty, Toast.LENGTH_LONG).show();
				return;
			}
			input.dismiss();
			ConfigData edit = new ConfigData();
			edit.setType("8");
			edit.setCmddata(new CmdData());
			edit.getCmddata().setFuncationCode(slot.getFuncationCode());
			edit.getCmddata().setCommondno(slot.getCommondno());
			edit.getCmddata().setData(code);
			edit.getCmddata().setName(text);
			edit.getCmddata().setTitle(text);
			edit.getCmddata().setBool(slot.getBool() == null ? "0" : slot.getBool());
			handler.obtainMessage(0, Arrays.asList(edit, position)).sendToTarget();
			new Thread(new SendDataRunnable(context, handler, dialog, edit)).start();
		});
		input.show();
	}
}
