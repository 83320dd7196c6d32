package com.elvavik.icareall.utils;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A gateway command as the server's command relay takes it: one line of JSON with the session,
 * the phone, the gateway, the command data and the delete/clear flags.
 */
public class ServerJsonData {
	private final String sid;
	private final GateWayTools tools;

	public ServerJsonData(String sid, GateWayTools tools) {
		this.sid = sid;
		this.tools = tools;
	}

	public String getJsonData() {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("sid", sid);
		json.put("phonemac", tools.getPhoneMac());
		json.put("gwmac", tools.getGwMac());
		json.put("del", tools.getData().isDel());
		json.put("clear", tools.getData().isClear());
		json.put("cmddata", tools.getData().getCmddata());
		return new Gson().toJson(json) + "\n";
	}
}
