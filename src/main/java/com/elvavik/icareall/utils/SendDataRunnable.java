package com.elvavik.icareall.utils;

import android.content.Context;
import android.os.Handler;

import com.elvavik.icareall.R;
import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.GateWayData;
import com.elvavik.icareall.view.LoadingDialog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Sends one command (a ConfigData's cmddata) to the current gateway through the server's command
 * relay at PUSH_IP:25001 and reads the gateway's reply, on the thread it runs on. The relay takes
 * one JSON line (ServerJsonData) and answers with JSON lines: {"progress":N} while a long command
 * runs, then {"result":1,"data":reply} done, {"result":2} busy with another command, or
 * {"result":0,"error":text} refused. The handler hears: 1 show the dialog, 2 dismiss it, 3 done,
 * 4 time-out, 5 failed (obj: the error text), 11 progress (obj: Integer %), 14 performing,
 * 18 cleared, 20 the gateway's reply (obj: its text) for a password query (and for 027, the
 * query of a gateway being added).
 */
public class SendDataRunnable implements Runnable {
	public static final int PORT = 25001;

	private final Context context;
	private final Handler handler;
	private final String gwMac;
	private ConfigData configData;
	private int time = 20000;
	private boolean progress;
	private boolean clear;
	private boolean del;
	private boolean password;
	private boolean search;

	public SendDataRunnable(Context context, Handler handler, LoadingDialog dialog) {
		this(context, handler, (ConfigData) null, null);
	}

	public SendDataRunnable(Context context, Handler handler, LoadingDialog dialog, ConfigData configData) {
		this(context, handler, configData, null);
	}

	/** For a gateway that is not chosen yet (while it is added): addressed by its MAC. */
	public SendDataRunnable(Context context, Handler handler, ConfigData configData, String gwMac) {
		this.context = context;
		this.handler = handler;
		this.configData = configData;
		this.gwMac = gwMac;
	}

	public void setConfigData(ConfigData configData) {
		this.configData = configData;
	}

	/** The time-out in milliseconds. */
	public void setTime(int time) {
		this.time = time;
	}

	/** Reports the gateway's progress (message 11) while the command runs. */
	public void setProgress(boolean progress) {
		this.progress = progress;
	}

	/** Clears every slot of the command's function (message 18 when done). */
	public void setClear(boolean clear) {
		this.clear = clear;
	}

	/** Deletes the command's slot. */
	public void setDel(boolean del) {
		this.del = del;
	}

	/** Asks for the gateway's password: its reply comes as message 20. */
	public void setisPassword(boolean password) {
		this.password = password;
	}

	/** A state query: no dialog and no result messages; the lists show the state they read. */
	public void isSearch(boolean search) {
		this.search = search;
	}

	@Override
	public void run() {
		if (!search) {
			handler.sendEmptyMessage(1);
		}
		GateWayData data = new GateWayData(gwMac, configData.getCmddata(), del, clear);
		String request = new ServerJsonData(Zksmart.zksmart.getShareVlues("SID"), new GateWayTools(context, data)).getJsonData();
		int what;
		Object obj = null;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ValueUtil.PUSH_IP, PORT), time);
			socket.setSoTimeout(time);
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("utf-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
			JSONObject reply = null;
			for (String line; reply == null && (line = in.readLine()) != null; ) {
				JSONObject json = new JSONObject(line);
				if (!json.has("progress")) {
					reply = json;
				} else if (progress) {
					handler.obtainMessage(11, json.getInt("progress")).sendToTarget();
				}
			}
			if (reply == null) {
				throw new IllegalStateException("no reply");
			}
			int result = reply.getInt("result");
			if (result == 1) {
				what = password || "027".equals(configData.getCmddata().getFuncationCode()) ? 20 : clear ? 18 : 3;
				obj = reply.optString("data");
			} else if (result == 2) {
				what = 14;
			} else {
				what = 5;
				obj = reply.optString("error", context.getString(R.string.ConfigActivity_Execute_failed));
			}
		} catch (SocketTimeoutException e) {
			what = 4;
		} catch (Exception e) {
			e.printStackTrace();
			what = 5;
			obj = context.getString(R.string.ConfigActivity_Execute_failed);
		}
		if (!search) {
			handler.sendEmptyMessage(2);
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
