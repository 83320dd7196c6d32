package com.elvavik.icareall.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.icareall.ConfigActivity;
import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.view.LoadingDialog;

import java.util.List;

/**
 * The rows of a gateway settings page: the title, the value where the row has one, a mark on the
 * chosen row of a choice, and for a switch (type "3") an on/off button that sends the switch's
 * command at once; the page's handler hears the results. On ConfigActivity the spray switch (row
 * 48) also reports its new state (message 6).
 */
public class ConfigAdapter extends ItemsAdapter<ConfigData> {
	private final Handler handler;
	private final LoadingDialog dialog;

	public ConfigAdapter(Context context, Handler handler, List<ConfigData> data, LoadingDialog dialog) {
		super(context, data, R.layout.item_config);
		this.handler = handler;
		this.dialog = dialog;
	}

	@Override
	void bind(View view, final ConfigData cd) {
		((TextView) view.findViewById(R.id.config_title)).setText(cd.getCmdtitle());
		String value = "";
		if ("4".equals(cd.getType())) {
			value = "1".equals(cd.getStatus()) ? "✓" : "";
		} else if (("5".equals(cd.getType()) && cd.getValue() != null && !"".equals(cd.getValue())) || "7".equals(cd.getType())) {
			value = cd.getCmddata() == null || cd.getCmddata().getData() == null ? "" : cd.getCmddata().getData();
		} else if ("1".equals(cd.getType()) || "8".equals(cd.getType())) {
			value = ">";
		}
		((TextView) view.findViewById(R.id.config_value)).setText(value);
		ImageButton button = view.findViewById(R.id.config_switch);
		button.setVisibility("3".equals(cd.getType()) ? View.VISIBLE : View.GONE);
		if ("3".equals(cd.getType())) {
			button.setImageResource("1".equals(cd.getCmddata().getData()) ? R.drawable.on : R.drawable.off);
			button.setOnClickListener(v -> toggle(cd));
		}
	}

	private void toggle(ConfigData cd) {
		String state = "1".equals(cd.getCmddata().getData()) ? "0" : "1";
		cd.getCmddata().setData(state);
		if (cd.getId() == 48 && context instanceof ConfigActivity) {
			handler.obtainMessage(6, state).sendToTarget();
		}
		new Thread(new SendDataRunnable(context, handler, dialog, cd)).start();
	}
}
