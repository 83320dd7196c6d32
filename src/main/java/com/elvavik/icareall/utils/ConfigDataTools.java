/*
 * Builds the lists behind the gateway settings pages and writes edits back to a JSON settings file
 * on external storage. Most constructors load a Config and keep its ConfigData list as
 * localConfigData. localConfig and localWirelessAll fill the caller's page list data from that
 * list or from one item cd, then send message 8 to the handler so the page can redraw. saveConfig
 * and saveWirelessConfig merge page edits into localConfigData and rewrite the whole file from
 * mConfig. setTitle swaps stored titles for localized strings by id, and getList builds the
 * choices for a numeric range.
 */
package com.elvavik.icareall.utils;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.Config;
import com.elvavik.icareall.entity.ConfigData;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConfigDataTools {

	/**
	 * Used only to look up string resources for titles, names and choices.
	 */
	private Context context;
	/**
	 * Receives message 8 once a page list has been filled. The two-argument constructor leaves it
	 * null, so that form serves only methods that need just context and cd, such as getList,
	 * setTitle and getNextLev.
	 */
	private Handler handler;
	// 页面的数据
	private List<ConfigData> data;
	// 本地的数据
	private List<ConfigData> localConfigData;
	// 配置的对象，配置了很多信息
	private Config mConfig;
	/**
	 * Parent id whose children localConfig lists; 0 selects the top level.
	 */
	private int id = 0;
	/**
	 * The single item that localWirelessAll expands, saveWirelessConfig saves into, and getList
	 * reads its range from.
	 */
	private ConfigData cd;

	public ConfigDataTools(Context context, Handler handler,
						   List<ConfigData> localConfigData, List<ConfigData> data, int id) {
		super();
		this.context = context;
		this.handler = handler;
		this.data = data;
		this.localConfigData = localConfigData;
		this.id = id;
		// The list passed in is kept only when the file gives no Config or no list. mConfig may
		// stay null here, and both save methods rely on it.
		String localFilePath = "sdcard/ZkSmart/file/UserConfigs.json";
		mConfig = ConfigAnalyze.init(context, localFilePath).getConfig();
		if (mConfig != null && mConfig.getConfig() != null)
			this.localConfigData = mConfig.getConfig();
	}
	public ConfigDataTools(Context context, Handler handler,
						   List<ConfigData> localConfigData, List<ConfigData> data, int id, boolean isInit) {
		super();
		this.context = context;
		this.handler = handler;
		this.data = data;
		this.localConfigData = localConfigData;
		this.id = id;
		// Unlike the other constructors, the passed-in list is replaced by the local config's list
		// without a check, even when that list is null.
		mConfig = ConfigAnalyze.init(context).getLocalConfig();
		this.localConfigData = mConfig.getConfig();
	}

	public ConfigDataTools(Context context, Handler handler,
						   List<ConfigData> localConfigData, List<ConfigData> data, ConfigData cd) {
		super();
		this.context = context;
		this.handler = handler;
		this.cd = cd;
		this.data = data;
		this.localConfigData = localConfigData;
		String localFilePath = "sdcard/ZkSmart/file/UserConfigs.json";
		mConfig = ConfigAnalyze.init(context, localFilePath).getConfig();//先从本地目录里面读取数据
		// Same fallback as the first constructor: the argument list survives only if the file
		// supplies nothing.
		if (mConfig != null && mConfig.getConfig() != null)
			this.localConfigData = mConfig.getConfig();
	}

	/**
	 * @param context 上下文
	 * @param cd 配置项
	 */
	public ConfigDataTools(Context context, ConfigData cd) {
		// Sets only context and cd; handler, data, localConfigData and mConfig stay null.
		super();
		this.context = context;
		this.cd = cd;
	}

	/**
	 * Expands cd into one type "8" entry per number in its "start,end" value. Each entry is named
	 * from a resource picked by cd's id (21 to 30) or else from cd's title. Saved entries, kept as
	 * a JSON array of CmdData in cd's status, are then laid over the new entries by command
	 * number.
	 */
	public void localWirelessAll() {
		if (mConfig != null && mConfig.getConfig() != null)
			localConfigData = mConfig.getConfig();

		List<CmdData> savedCmdDatas = null;
		// An empty status means nothing was saved, so savedCmdDatas stays null and the overlay
		// step is skipped.
		if (!"".equals(cd.getStatus())) {
			String jsonstr = cd.getStatus();
			Type type = new TypeToken<List<CmdData>>() {
			}.getType();
			savedCmdDatas = new Gson().fromJson(jsonstr, type);
		}
		/* 按编号范围逐个生成无线设备条目 */
		String[] str = cd.getValue().split(",");
		// The value must hold at least two comma-separated integers; anything else throws before
		// any entry is added and before the handler is told.
		int startnumber = Integer.parseInt(str[0]);
		int endnumber = Integer.parseInt(str[1]);
		for (int i = startnumber; i <= endnumber; i++) {
			ConfigData cds = new ConfigData();
			cds.setType("8");
			// Width comes from the end number's text. For value "1,16" the entries are numbered
			// "01" to "16"; for "1,9" they are "1" to "9". getList uses the start's width instead.
			String number = padLeft(String.valueOf(i), str[1].length(), "0");
			cds.setCmdtitle(number);

			/* 配置的数据 */
			CmdData ch = new CmdData();
			// Every generated entry shares cd's function code, so entries differ only by command
			// number and name.
			ch.setFuncationCode(cd.getCmddata().getFuncationCode());
			ch.setCommondno(number);
			// For example, id 22 with number "05" gives the emergency SOS string followed by "
			// 05".
			if (cd.getId() == 21) {
				ch.setName(context
						.getString(R.string.Configuras_host_remote) + " " + number);
			} else if (cd.getId() == 22) {
				ch.setName(context
						.getString(R.string.Configuras_host_emergency_sos) + " "
						+ number);
			} else if (cd.getId() == 23) {
				ch.setName(context
						.getString(R.string.ConfigDataTools_detector) + " "
						+ number);
			} else if (cd.getId() == 24) {
				ch.setName(context
						.getString(R.string.ConfigDataTools_fire) + " "
						+ number);
			} else if (cd.getId() == 25) {
				ch.setName(context.getString(R.string.Configuras_host_medical_sos)
						+ " " + number);
			} else if (cd.getId() == 26) {
				ch.setName(context
						.getString(R.string.Configuras_host_water_detector) + " "
						+ number);
			} else if (cd.getId() == 27) {
				ch.setName(context
						.getString(R.string.Configuras_host_visual_door_bell) + " "
						+ number);
			} else if (cd.getId() == 28) {
				ch.setName(context
						.getString(R.string.HomesDetailActivity_intelligent_control)
						+ " " + number);
			} else if (cd.getId() == 29) {
				ch.setName(context
						.getString(R.string.Configuras_host_wireless_alarm) + " "
						+ number);
			} else if (cd.getId() == 30) {
				ch.setName(context
						.getString(R.string.Configuras_host_pepper_spray) + " "
						+ number);
			} else {
				// Ids outside 21 to 30 fall back to cd's own title as the prefix.
				ch.setName(cd.getCmdtitle() + " " + number);
			}
			// 仅显示
			ch.setTitle(ch.getName());
			cds.setCmddata(ch);
			// Entries are appended to the caller's list, and anything already in it stays. The
			// overlay below scans the whole list, including those earlier items.
			data.add(cds);
		}
		/* 统计配置结果，然后更新data里面的数据和赋值过程 */
		if (savedCmdDatas != null) {
			// A saved entry with a null command number is ignored. A saved number that matches no
			// page entry is dropped rather than added. A match overwrites six fields, including
			// the name and title set above.
			for (int i = 0; i < savedCmdDatas.size(); i++) {
				CmdData cd = savedCmdDatas.get(i);
				for (int j = 0; j < data.size(); j++) {
					ConfigData c = data.get(j);
					if (cd.getCommondno() != null
							&& cd.getCommondno().equals(
							c.getCmddata().getCommondno())) {
						data.get(j).getCmddata().setData(cd.getData());
						data.get(j).getCmddata().setName(cd.getName());
						data.get(j).getCmddata().setBool(cd.getBool());
						data.get(j).getCmddata().setTitle(cd.getTitle());
						data.get(j).getCmddata().setCommondno(
								cd.getCommondno());
						data.get(j).getCmddata().setFuncationCode(cd.getFuncationCode());
					}
				}
			}
		}
		// Sent only after the list is complete; a parse or lookup failure earlier throws out of
		// the method with no message.
		handler.sendEmptyMessage(8);
	}

	/**
	 * With id 0, lists the top-level items (parent 0) and adds an "about gateway" item when no
	 * item has id 5. Otherwise it lists the direct children of id. The same objects held in
	 * localConfigData are added, so setTitle's localized titles also land in that list and are
	 * written by saveConfig.
	 */
	public void localConfig() {
		if (id == 0) {
			boolean hasAbout = false;
			for (ConfigData cd : localConfigData) {
				if (cd.getParentid() == 0) {
					setTitle(cd);
					data.add(cd);
				}
				// The check covers every item, not only top-level ones, so an id 5 child also
				// suppresses the added item.
				if (cd.getId() == 5) {
					hasAbout = true;
				}
			}
			if (!hasAbout) {// 之前没有加入的
				// This item is not put into localConfigData. saveConfig only replaces entries
				// whose ids already exist there, so the item is never written to the file.
				ConfigData cnf = new ConfigData();
				cnf.setType("1");
				cnf.setCmdtitle(context
						.getString(R.string.Configuras_about_gateway));
				cnf.setParentid(0);
				cnf.setId(5);
				cnf.setStatus("");
				data.add(cnf);
			}
		} else {
			for (ConfigData cd : localConfigData) {
				if (cd.getParentid() == id) {// 查出本级的数据，展开下级
					setTitle(cd);
					data.add(cd);
				}
			}
		}
		handler.sendEmptyMessage(8);
	}

	/**
	 * Rereads the settings file on each call and returns that Config with its list cut down to the
	 * children of pid, titles localized. The locals shadow the fields of the same names, so this
	 * instance's state is left untouched. An empty or null list gives a Config with an empty list.
	 */
	public Config getNextLev(int pid) {
		List<ConfigData> data = new ArrayList<ConfigData>();
		Config mConfig = ConfigAnalyze.init(context, "sdcard/ZkSmart/file/UserConfigs.json")
				.getConfig();
		List<ConfigData> localConfigData = mConfig.getConfig();
		if (localConfigData != null && localConfigData.size() > 0) {
			for (ConfigData cd : localConfigData) {
				if (cd.getParentid() == pid) {// 查出本级的数据，展开下级
					setTitle(cd);
					data.add(cd);
				}
			}
		}
		mConfig.setConfig(data);
		return mConfig;
	}

	/**
	 * Each page item replaces every local entry with the same id: the old entry is removed and the
	 * page object appended. Edited items therefore move to the end. For local [A, B, C] and page
	 * [B'] the result is [A, C, B']. The appended object meets itself again at the last index and
	 * is removed and re-added in the same place, which ends the scan.
	 */
	public void saveConfig() {// 把结果，点击的结果整理整合
		for (int i = 0; i < data.size(); i++) {
			ConfigData pageCd = data.get(i);
			for (int j = 0; j < localConfigData.size(); j++) {
				ConfigData cd = localConfigData.get(j);
				if (pageCd.getId() == cd.getId()) {
					localConfigData.remove(j);
					localConfigData.add(pageCd);
				}
			}

		}
		// The whole file is rewritten from mConfig, which is made into text before the file is
		// opened, so that a failure leaves the file as it was. A failure (no mConfig, a write
		// error) is printed; the file is closed either way.
		try {
			File toFile = new File("sdcard/ZkSmart/file/UserConfigs.json");
			mConfig.setConfig(localConfigData);
			String str = new Gson().toJson(mConfig);
			try (FileOutputStream fos = new FileOutputStream(toFile)) {
				fos.write(str.getBytes());
			}
		} catch (Exception e) {// 不保存
			e.printStackTrace();
		}
	}

	/**
	 * Stores the page's wireless entries as a JSON array of CmdData in the status of the local
	 * entries that share cd's id. That is the form localWirelessAll parses from status. The whole
	 * file is then rewritten as in saveConfig.
	 */
	public void saveWirelessConfig() {
		List<CmdData> cmdDatas = new ArrayList<CmdData>();
		for (int i = 0; i < data.size(); i++) {
			ConfigData pageCd = data.get(i);
			// Entries without a name are left out; each entry built by localWirelessAll has one.
			if (pageCd.getCmddata().getName() != null) {
				cmdDatas.add(pageCd.getCmddata());
			}
		}

		// 更新data的数据，然后保存data
		String putData = new Gson().toJson(cmdDatas);

		for (int i = 0; i < localConfigData.size(); i++) {
			// Every local entry with cd's id gets the same status; cd itself changes only if it is
			// one of those objects.
			if (cd.getId() == localConfigData.get(i).getId()) {
				localConfigData.get(i).setStatus(putData);
			}
		}
		// As in saveConfig, a failure is printed and the file is left as it was, because the text
		// is built before the stream is opened.
		try {
			File toFile = new File("sdcard/ZkSmart/file/UserConfigs.json");
			mConfig.setConfig(localConfigData);
			String str = new Gson().toJson(mConfig);
			try (FileOutputStream fos = new FileOutputStream(toFile)) {
				fos.write(str.getBytes());
			}
		} catch (Exception e) {// 不保存
			e.printStackTrace();
		}
	}

	/**
	 * Prepends pad once for each character src falls short of len, so padLeft("7", 3, "0") gives
	 * "007". A src at or over len is returned unchanged.
	 */
	private String padLeft(String src, int len, String pad) {
		int digits = src.length();
		String prefix = "";
		if (digits < len) {
			for (int i = 0; i < (len - digits); i++) {
				prefix = pad + prefix;
			}
		}
		return prefix + src;
	}
	/**
	 * Builds the choice strings for cd's "start,end" range. The width comes from the start's text,
	 * so "00,99" gives "00" to "99" while "0,99" gives "0" to "99". Special choices are chosen by
	 * comparing cd's title with the current localized strings, as setTitle sets them for ids 43
	 * and 46.
	 */
	public List<String> getList() {
		List<String> ls = new ArrayList<>();
		String values = cd.getValue();//0,8
		String[] str = values.split(",");//命令参数的范围，获取范围数据
		int width = str[0].length();
		int startnumber = Integer.parseInt(str[0]);
		int endnumber = Integer.parseInt(str[1]);

		// The temperature alarm gets a leading "close" choice, so its list is one longer than the
		// range and a range number sits one index after its own value.
		if(cd.getCmdtitle().equals(context.getString(R.string.Configuras_host_temperature_alarm))){
			ls.add(context.getString(R.string.ConfigDataTools_close));
		}
		for (int i = startnumber; i <= endnumber; i++) {
			if (cd.getCmdtitle().equals(context
					.getString(R.string.Configuras_host_siren_delay_time))) {
				// For the siren delay, 0 is shown as mute and 255 as ringing often, in place of
				// the numbers; other values are padded.
				if(i==0){
					ls.add(context.getString(R.string.ConfigDataTools_mute));
				}else if(i==255){
					ls.add(context.getString(R.string.ConfigDataTools_often_ring));
				}else{
					ls.add(padLeft(String.valueOf(i), width, "0"));
				}
			}else if(cd.getCmdtitle().equals(context
					.getString(R.string.Configuras_host_temperature_alarm))){
				// Temperature values are shown unpadded whatever the width.
				ls.add(String.valueOf(i));
			}else{
				ls.add(padLeft(String.valueOf(i), width, "0"));
			}
		}
		return ls;
	}
	/*有些标题需要国际化，统一在这里转换*/
	public void setTitle(ConfigData configData){
		switch (configData.getId()) {
			case 1:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_language));
				break;
			case 2:
				configData
						.setCmdtitle(context.getString(R.string.Configuras_host_wireless_accessories));
				break;
			case 3:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_more_setting_item));
				break;
			case 4:
				configData.setCmdtitle(context
						.getString(R.string.Configuras_reset_settings));
				break;
			case 5:
				configData.setCmdtitle(context.getString(R.string.Configuras_about_gateway));
				break;
			case 11:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_chinese));
				break;
			case 12:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_english));
				break;
			case 14:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_russian));
				break;
			case 15:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_spanish));
				break;
			case 16:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_german));
				break;
			case 17:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_french));
				break;
			case 18:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_italiano));
				break;
			case 19:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_persian));
				break;
			case 20:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_Brasil));
				break;
			// Id 21 joins two resource strings with "/" because it covers both device kinds.
			case 21:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_remote)
						+ "/"
						+ context.getString(R.string.Configuras_host_wireless_keypad));
				break;
			case 22:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_emergency_sos));
				break;
			case 23:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_window_door_additonal_detector));
				break;
			case 24:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_gas_smoke_detector));
				break;
			case 25:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_medical_sos));
				break;
			case 26:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_water_detector));
				break;
			case 27:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_visual_door_bell));
				break;
			case 28:
				configData.setCmdtitle(context.getString(R.string.HomesDetailActivity_intelligent_control));
				break;
			case 29:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_wireless_alarm));
				break;
			case 30:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_wireless_pepper_spray));
				break;
			case 31:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_telephone_net_alarm));
				break;
			case 32:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_wifi_fail_hint));
				break;
			case 33:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_telephone_net_fail_hint));
				break;
			case 34:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_door_window_open_close_hint));
				break;
			case 35:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_power_failure_alarm));
				break;
			case 36:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_arm_disarm_sms_hint));
				break;
			case 37:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_remote_arm_disarm_siren_hint));
				break;
			case 38:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_inside_siren_volume));
				break;
			case 39:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_network_setting));
				break;
			case 40:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_arm_delay_time));
				break;
			case 41:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_alarm_delay_time));
				break;
			case 42:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_disarm_delay_time));
				break;
			case 43:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_siren_delay_time));
				break;
			case 44:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_reminder_delay_time));
				break;
			case 45:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_wire_zone_on_off_long_alarm));
				break;
			case 46:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_temperature_alarm));
				break;
			case 47:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_someone_in_home_hint));
				break;
			case 48:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_tear_jet));
				break;
			case 49:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_install_address));
				break;
			case 50:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_low_power));
				break;
			case 51:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_door_not_close));
				break;
			case 52:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_arming_buzzer_sound_prompt));
				break;
			case 53:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_timing_arm));
				break;
			case 54:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_timing_disarm));
				break;
			case 55:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_timing_arm_home));
				break;
			case 56:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_door_open_not_armed));
				break;
			case 57:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_remote_arm_app_tips));
				break;
			case 58:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_detector_offline_tips));
				break;
			case 59:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_urgent_zone_ring));
				break;
			case 60:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_battery_capacity_low_hint));
				break;
			case 102:
				configData.setCmdtitle(context
						.getString(R.string.Configuras_host_modify_time));
				break;
			case 104:
				configData.setCmdtitle(context
						.getString(R.string.Configuras_host_sms_dail_number));
				break;
			case 105:
				configData.setCmdtitle(context
						.getString(R.string.Configuras_host_admini_password));
				break;
			case 201:
				configData
						.setCmdtitle(context
								.getString(R.string.Configuras_host_Dutch));
				break;
			/* 电话线联网提示 */
			case 311:
				configData
						.setCmdtitle(context
								.getString(R.string.Configuras_host_telephone_net_alarm_close));
				break;
			case 312:
				configData
						.setCmdtitle(context
								.getString(R.string.Configuras_host_telephone_net_alarm_open));
				break;
			case 313:
				configData
						.setCmdtitle(context
								.getString(R.string.Configuras_host_telephone_net_alarm_smart));
				break;
			case 381:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_siren_low));
				break;
			case 382:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_siren_middle));
				break;
			case 383:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_siren_high));
				break;
			case 391:
				configData.setCmdtitle(context
						.getString(R.string.Configuras_host_network_close));
				break;
			case 392:
				configData.setCmdtitle(context
						.getString(R.string.Configuras_host_network_mobile));
				break;
			case 394:
				configData.setCmdtitle(context
						.getString(R.string.Configuras_host_network_smart));
				break;
			case 411:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_defence_area_1_98_alarm_delay));
				break;
			case 412:
				configData.setCmdtitle(context.getString(R.string.Configuras_host_defence_area_99_alarm_delay));
				break;
			/* 短信/拨号号码，已设置时在标题后显示号码 */
			case 1041:
				// When a number is stored, it follows the label after a colon, for example the
				// first SMS label then ":" then the stored number.
				if (configData.getCmddata().getData() == null) {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_1));
				} else {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_1)
							+ ":" + configData.getCmddata().getData());
				}
				break;
			case 1042:
				if (configData.getCmddata().getData() == null) {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_2));
				} else {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_2)
							+ ":" + configData.getCmddata().getData());
				}
				break;
			case 1043:
				if (configData.getCmddata().getData() == null) {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_3));
				} else {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_3)
							+ ":" + configData.getCmddata().getData());
				}
				break;
			case 1044:
				if (configData.getCmddata().getData() == null) {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_1));
				} else {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_1)
							+ ":" + configData.getCmddata().getData());
				}
				break;
			case 1045:
				if (configData.getCmddata().getData() == null) {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_2));
				} else {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_2)
							+ ":" + configData.getCmddata().getData());
				}
				break;
			case 1046:
				if (configData.getCmddata().getData() == null) {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_3));
				} else {
					configData.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_3)
							+ ":" + configData.getCmddata().getData());
				}
				break;
			default:
				break;
		}
	}
}
