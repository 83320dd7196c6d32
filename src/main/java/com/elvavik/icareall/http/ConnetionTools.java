/*
 * Sends each client operation to the server as a form POST. Every public request method fills a
 * HashMap with that operation's fields and renders it through StringTool. It adds a "vcode" value
 * that getVCode derives from that rendering, renders the map again as the body of a new
 * HttpRequest and calls connect. All callers share one static instance and the single listener
 * stored in it, and each HttpRequest receives that listener when it is built, along with an
 * integer that varies by operation. Callers get the instance from instean and call setListener
 * before any request method; the request methods return nothing, so results reach callers only
 * through the listener.
 */
package com.elvavik.icareall.http;

import android.content.Context;
import android.util.Log;

import com.elvavik.icareall.utils.MD5Util;
import com.elvavik.icareall.utils.StringTool;
import com.elvavik.icareall.utils.ValueUtil;

import java.util.HashMap;
import java.util.Map;

public class ConnetionTools {
	/**
	 * Each HttpRequest is given this listener when it is constructed. Because every caller shares
	 * one instance, each setListener call replaces the listener for all of them. A request
	 * therefore uses whichever listener was set most recently before its method ran, and later
	 * changes do not reach requests already built.
	 */
	private HttpResponseListener response;
	/**
	 * Starts null and is assigned once, on the first instean call; after that every caller holds
	 * the same object.
	 */
	private static ConnetionTools connetion = null;
	
	/**
	 * Returns the shared instance, creating it only on the first call; later calls return the
	 * existing object unchanged. The Context argument is not read.
	 */
	public static ConnetionTools instean(Context ctx){
		if(connetion!=null) return connetion;
		connetion = new ConnetionTools();
		return connetion;
		
	}
	/**
	 * Stores the listener on this object and returns the static instance so calls can be chained,
	 * as in instean(ctx).setListener(l).login(...). When called on the object from instean, both
	 * are the same. A null listener is stored as given.
	 */
	public ConnetionTools setListener(HttpResponseListener response){
		this.response = response;
		return connetion;
	}


	/**
	 * Registers the phone against a gateway, including the Wi-Fi SSID (sent as gwssid) and the
	 * gateway IP. Unlike the four-argument overload, it calls setTime(5) on the request before
	 * connecting.
	 */
	public void register(String phonemac,String gwmac,String gwname,String ssid,String gwip,String phoneNumber) {
		HttpRequest request=new HttpRequest(ValueUtil.REGISTER_URL, response,1);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("phonemac", phonemac);
		map.put("gwmac", gwmac);
		map.put("gwname", gwname);
		map.put("gwssid", ssid);
		map.put("gwip", gwip);
		map.put("tel", phoneNumber);
		// The vcode is computed from the six fields before vcode is in the map, so it covers every
		// other field. The map is then rendered a second time so the body carries vcode as well.
		// Every request method below follows the same order: fill, render, compute vcode, put
		// vcode, render again, send.
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.setTime(5);
		request.connect();
	}
	
	/**
	 * Same registration without SSID and gateway IP, sent to the same URL with the same code 1. It
	 * never calls setTime, so the request keeps HttpRequest's own setting.
	 */
	public void register(String phonemac, String gwmac,String gwname,String phoneNumber) {
		HttpRequest request=new HttpRequest(ValueUtil.REGISTER_URL, response,1);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("phonemac", phonemac);
		map.put("gwmac", gwmac);
		map.put("gwname", gwname);
		map.put("tel", phoneNumber);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}

	/**
	 * Logs in by phone identifier. The app's package name, taken from the Context, is sent as
	 * pushtype.
	 */
	public void login(String phonemac,Context ctx) {
		HttpRequest request=new HttpRequest(ValueUtil.LOGIN_URL, response,2);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("phonemac", phonemac);
		map.put("pushtype", ctx.getPackageName());
		// The rendering is kept in s so it can be both passed to getVCode and logged. It is taken
		// before vcode is put, so it never contains vcode.
		String s = StringTool.insteans().getRequestData(map,"utf-8").toString();
		map.put("vcode", getVCode(s));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		// Writes the parameter string without vcode to the error log under the tag login. This
		// happens after the body is set and before the request connects.
		Log.e("login", "----===="+s);
		request.connect();
		
	}
	
	/**
	 * Requests a page of notices. The offset and count strings are forwarded without any range
	 * check.
	 */
	public void notice(String sid, String offset, String count) {
		HttpRequest request=new HttpRequest(ValueUtil.NOTICE_URL, response,3);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("offset", offset);
		map.put("count", count);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Posts a message made of a file field plus latitude and longitude, all sent as the strings
	 * given.
	 */
	public void sendMsg(String sid, String file, String latitude, String longitude) {
		HttpRequest request=new HttpRequest(ValueUtil.SENDMSG_URL, response,4);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("file", file);
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	
	/**
	 * Lists devices for a session. With only sid in the map, vcode covers that single field and
	 * the body carries two fields, sid and vcode.
	 */
	public void listDevice(String sid) {
		HttpRequest request=new HttpRequest(ValueUtil.LISTDEV_URL, response,5);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Deletes a gateway host. The gwid argument is sent under the key gwmac, and sid is put first.
	 */
	public void delHostDevice(String gwid, String sid) {
		HttpRequest request=new HttpRequest(ValueUtil.DEL_GW_HOST_URL, response,37);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwmac", gwid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Lists device types for one gateway, identified by gwid alongside the session sid.
	 */
	public void listDeviceType(String sid, String gwid) {
		HttpRequest request=new HttpRequest(ValueUtil.LISTDEV_TYPE_URL, response,6);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}

	/**
	 * Posts to the same URL with the same three keys (sid, gwid, type) as listDeviceAll. The two
	 * differ only in the integer passed to HttpRequest: 14 here, 38 there.
	 */
	public void listDeviceBelow(String sid, String deviceId,String type) {
		HttpRequest request=new HttpRequest(ValueUtil.LISTDEV_BELOW_URL, response,14);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", deviceId);
		map.put("type", type);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}

	/**
	 * Lists controls for one gateway, passing 41 to HttpRequest.
	 */
	public void listControl(String sid, String gwid) {
		HttpRequest request=new HttpRequest(ValueUtil.LIST_CONTROL_URL, response,41);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}

	/**
	 * Maps devid to gwid and code to type, exactly as listDeviceBelow maps its arguments.
	 */
	public void listDeviceAll(String sid, String devid, String code) {
		HttpRequest request=new HttpRequest(ValueUtil.LISTDEV_BELOW_URL, response,38);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", devid);
		map.put("type", code);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}

	/**
	 * Fetches status for a single gateway by gwid, passing 7 to HttpRequest.
	 */
	public void getSingleDeviceStatue(String sid, String gwid) {
		HttpRequest request=new HttpRequest(ValueUtil.SINGLE_DEVICE_STATUS_URL, response,7);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Same fields as getSingleDeviceStatue, but with its own URL and the integer 8.
	 */
	public void getSingleGWConfig(String sid, String gwid) {
		HttpRequest request=new HttpRequest(ValueUtil.SINGLE_DEVICE_CONFIG_URL, response,8);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}

	/**
	 * Pages through alarm records. The offset, count and querytime strings are forwarded
	 * unchanged; for example, offset "0" and count "20" ask for the first twenty entries of the
	 * page window.
	 */
	public void getAlarmRecord(String sid, String gwid, String offset,
			String count, String querytime) {
        HttpRequest request=new HttpRequest(ValueUtil.ALARM_RECODE_URL, response,9);
        request.setMethod("POST");
        Map<String,String> map = new HashMap<String, String>();
        map.put("sid", sid);
        map.put("gwid", gwid);
        map.put("offset", offset);
        map.put("count", count);
        map.put("querytime", querytime);
        map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
        request.connect();
	}

	/**
	 * Adds a type filter to getAlarmRecord's fields and posts to a separate URL. It still passes
	 * the same integer, 9, to HttpRequest.
	 */
	public void getAlarmRecordByType(String sid, String gwid, String offset,
			String count, String type,  String querytime) {
        HttpRequest request=new HttpRequest(ValueUtil.ALARM_RECODE_BY_TYPE_URL, response,9);
        request.setMethod("POST");
        Map<String,String> map = new HashMap<String, String>();
        map.put("sid", sid);
        map.put("gwid", gwid);
        map.put("offset", offset);
        map.put("count", count);
        map.put("type", type);
        map.put("querytime", querytime);
        map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
        request.connect();
		
	}
	/**
	 * Reads the member list of one gateway, passing 10 to HttpRequest.
	 */
	public void getGWMember(String sid, String gwid) {
		HttpRequest request=new HttpRequest(ValueUtil.GET_GW_MEMBER_URL, response,10);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Removes one member from a gateway. The id argument is sent under the key memberid.
	 */
	public void delGWMember(String sid, String gwid, String id) {
		HttpRequest request=new HttpRequest(ValueUtil.DEL_GW_MEMBER_URL, response,11);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("memberid", id);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Requests an invitation code of the given type for one gateway.
	 */
	public void getInviCode(String sid, String gwid, String type) {
		HttpRequest request=new HttpRequest(ValueUtil.GET_INVI_CODE_URL, response,13);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("type", type);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	
	/**
	 * Sends no sid. The literal field version=new is put before the vcode step, so it appears in
	 * both the vcode and the body.
	 */
	public void getAddInfo(String info) {
		HttpRequest request=new HttpRequest(ValueUtil.INFO_URL, response,29);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("addcode", info);
		map.put("version", "new");
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Sends the address under addr and the gwid argument under gwmac, without a session sid.
	 */
	public void getAddress(String address, String gwid) {
		HttpRequest request=new HttpRequest(ValueUtil.SETTING_ADDRESS, response,32);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("addr", address);
		map.put("gwmac", gwid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Joins a gateway using the code, phone identifier, phone number, name and no fields. The
	 * app's package name is added as packetname, read from the Context.
	 */
	public void addGWMember(String ucid, String code, String phonemac, String phoneNumber, String name, String no,Context ctx) {
		HttpRequest request=new HttpRequest(ValueUtil.ADD_GW_MEMBER_URL, response,30);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("phonemac", phonemac);
		map.put("code", code);
		map.put("tel", phoneNumber);
		map.put("name", name);
		map.put("no", no);
		map.put("packetname", ctx.getPackageName());
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Pushes configuration of the given type to a gateway. The data string is sent as one opaque
	 * field, so any structure inside it is up to the caller.
	 */
	public void config(String gwid, String sid, String type, String data) {
		HttpRequest request=new HttpRequest(ValueUtil.CONFIG_URL, response,15);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("gwid", gwid);
		map.put("sid", sid);
		map.put("type", type);
		map.put("data", data);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Fetches gateway command info; only sid and vcode are sent.
	 */
	public void gwlistcmdinfo(String sid) {
		HttpRequest request=new HttpRequest(ValueUtil.GW_LIST_INFO, response,36);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Sends a hint record with type, id, data and time fields, all as strings.
	 */
	public void hint(String sid, String type, String id, String data, String time) {
		HttpRequest request=new HttpRequest(ValueUtil.HINT_URL, response,18);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("type", type);
		map.put("id", id);
		map.put("data", data);
		map.put("time", time);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Requests a download of the given type for one gateway, passing 19 to HttpRequest.
	 */
	public void download(String gwid, String sid, String type) {
		HttpRequest request=new HttpRequest(ValueUtil.DOWNLOAD_URL, response,19);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("gwid", gwid);
		map.put("sid", sid);
		map.put("type", type);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Pages through videos by offset and count, passing 20 to HttpRequest.
	 */
	public void videolist(String sid, String offset, String count) {
		HttpRequest request=new HttpRequest(ValueUtil.VIDEO_LIST_URL, response,20);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("offset", offset);
		map.put("count", count);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Fetches the detail of one video identified by vid.
	 */
	public void videodetail(String sid, String vid) {
		HttpRequest request=new HttpRequest(ValueUtil.VIDEO_DETAIL_URL, response,23);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("vid", vid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * The gwid and id fields are optional. When either is null its key is left out of the map, so
	 * it is absent from both the vcode and the body. The sid and type fields are always put.
	 */
	public void log(String sid, String gwid, String type, String id) {
		HttpRequest request=new HttpRequest(ValueUtil.LOG_URL, response,16);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("type", type);
		if(gwid!=null)map.put("gwid", gwid);
		if(id!=null)map.put("id", id);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Requests an order number, passing 21 to HttpRequest.
	 */
	public void getOrderNo(String sid, String gwid, String monty, String phoneNumber,String ticket) {
		HttpRequest request=new HttpRequest(ValueUtil.GET_ORDERNO_URL, response,21);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("type", phoneNumber);
		map.put("gwid", gwid);
		map.put("expiry", monty);
		map.put("money", ticket);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	public void getWXOrderNo(String sid, String gwid, String monty) {
		HttpRequest request=new HttpRequest(ValueUtil.WXPAY_URL, response,33);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("orderno ", sid);
		map.put("expiry", gwid);
		map.put("money", monty);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Sends only out_trade_no, so the vcode covers that single field.
	 */
	public void pay(String outTradeNo) {
		HttpRequest request=new HttpRequest(ValueUtil.PAY_URL, response,22);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("out_trade_no", outTradeNo);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Checks for an app update using os and phonemac; no session sid is involved.
	 */
	public void update(String os, String phonemac) {
		HttpRequest request=new HttpRequest(ValueUtil.UPDATE_APP_URL, response,27);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("os", os);
		map.put("phonemac", phonemac);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Submits feedback with name, tel and content. It passes 16 to HttpRequest, the same integer
	 * log uses.
	 */
	public void feedback(String sid, String name, String tel, String content) {
		HttpRequest request=new HttpRequest(ValueUtil.FEEDBACK_URL, response,16);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("name", name);
		map.put("tel", tel);
		map.put("content", content);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Fetches one notice; the noticeid argument is sent under the key id.
	 */
	public void noticedetail(String noticeid, String sid) {
		HttpRequest request=new HttpRequest(ValueUtil.NOTICE_DETAIL_URL, response,24);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("id", noticeid);
		map.put("sid", sid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}

	/**
	 * The type field is optional and is left out of the vcode and body when null. The offset and
	 * count fields are always sent. It passes 24 to HttpRequest, as noticedetail does.
	 */
	public void hintDown(String sid, String type,String offset, String count) {
		HttpRequest request=new HttpRequest(ValueUtil.NOTICE_DETAIL_URL, response,24);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		if(type!=null)
		map.put("type", type);
		map.put("offset", offset);
		map.put("count", count);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}

	/**
	 * Pages through hints by offset and count, passing 39 to HttpRequest.
	 */
	public void getHint(String sid, String offset,String count) {
		HttpRequest request=new HttpRequest(ValueUtil.GET_HINT, response,39);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("offset", offset);
		map.put("count", count);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Deletes a single hint by id, passing 40 to HttpRequest.
	 */
	public void delHint(String sid, String id) {
		HttpRequest request=new HttpRequest(ValueUtil.DEL_HINT, response,40);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("id", id);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Requests the Stb code for one gateway, passing 42 to HttpRequest.
	 */
	public void getStbCode(String sid, String gwid) {
		HttpRequest request=new HttpRequest(ValueUtil.GET_STB_CODE_URL, response,42);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Updates only the user's name, sent as truename.
	 */
	public void upDataUserName(String sid, String truename) {
		HttpRequest request=new HttpRequest(ValueUtil.UPDATA_USER_NAME, response,34);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("truename", truename);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Updates name and phone number together in one request, as truename and tel.
	 */
	public void upDataUserInfo(String sid, String truename,String tel) {
		HttpRequest request=new HttpRequest(ValueUtil.UPDATA_USER_INFO, response,35);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("truename", truename);
		map.put("tel", tel);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * The type field is optional, as in log, and is skipped entirely when null. The data field is
	 * always put, even when null.
	 */
	public void uploadPerson(String sid, String type, String data) {
		HttpRequest request=new HttpRequest(ValueUtil.UPLOAD_PERSON_URL, response,26);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		if(type!=null)map.put("type", type);
		map.put("data", data);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Requests a verification code for the session and phone identifier, passing 43 to
	 * HttpRequest.
	 */
	public void getVerificationCode(String sid, String phonemac) {
		HttpRequest request=new HttpRequest(ValueUtil.GET_VERIFICATION_CODE_URL, response,43);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("phonemac", phonemac);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	/**
	 * Sets a lock password, sending the email and verificationcode fields in the same request. All
	 * five values enter both the vcode and the body.
	 */
	public void createPassword(String sid, String phonemac, String lockpassword, String email, String verificationcode) {
		HttpRequest request=new HttpRequest(ValueUtil.CREATE_PASSWORD_URL, response,44);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("phonemac", phonemac);
		map.put("lockpassword", lockpassword);
		map.put("email", email);
		map.put("verificationcode", verificationcode);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	
	/**
	 * Changes the lock password status to the string given, passing 45 to HttpRequest.
	 */
	public void changePwStatus(String sid, String phonemac,String lockpasswordstatus) {
		HttpRequest request=new HttpRequest(ValueUtil.CHANGE_PASSWORD_STATUS_URL, response,45);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("phonemac", phonemac);
		map.put("lockpasswordstatus", lockpasswordstatus);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	
	/**
	 * Sends the ps argument under the key newpassword, together with sid and phonemac.
	 */
	public void changePw(String sid, String phonemac,String ps) {
		HttpRequest request=new HttpRequest(ValueUtil.CHANGE_PASSWORD_URL, response,46);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("phonemac", phonemac);
		map.put("newpassword", ps);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	
	/**
	 * Reads one gateway setting, selected by id within the gateway gwid.
	 */
	public void getGwSettingsById(String sid, String gwid,String id) {
		HttpRequest request=new HttpRequest(ValueUtil.GET_GW_SETTINGS_BY_ID_URL, response,47);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("id", id);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	
	/**
	 * Registers a push token under devicetoken, with the app's package name as packetname.
	 */
	public void setGoogleToken(Context ctx, String sid, String token) {
		HttpRequest request=new HttpRequest(ValueUtil.SETGOOGLETOKEN_URL, response,48);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("devicetoken", token);
		map.put("packetname", ctx.getPackageName());
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	
	// MD5 of the encoded request parameters, sent along as the "vcode" check value
	private String getVCode(String s){
		// Uses utf-8 for the hashed text, the same charset every method passes to StringTool when
		// rendering the map.
		return MD5Util.MD5Encode(s, "utf-8");
	}

	/**
	 * Adds a camera to a gateway. The name and pwd arguments are sent as account and password, and
	 * nickname is sent as name.
	 */
	public void addZendevoCamera(String gwmac, String uid, String name, String pwd,String nickname) {
		HttpRequest request=new HttpRequest(ValueUtil.ADD_ZENDEVO_URL, response,52);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("gwmac", gwmac);
		map.put("uid", uid);
		map.put("account", name);
		map.put("password", pwd);
		map.put("name", nickname);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	
	/**
	 * Renames the camera identified by the gwmac and uid pair; nickname is sent as name.
	 */
	public void modifyZendevoCameraName(String gwmac, String uid, String nickname) {
		HttpRequest request=new HttpRequest(ValueUtil.MODIFY_ZENDEVO_NAME_URL, response,54);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("gwmac", gwmac);
		map.put("uid", uid);
		map.put("name", nickname);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();
	}
	
	/**
	 * Sends the current credentials under account and password and the replacements under
	 * newAccount and newPassword. All four enter the vcode together.
	 */
	public void modifyZendevoCameraAccount(String gwmac, String uid, String name, String pwd,
			String newName, String newPwd) {
		HttpRequest request=new HttpRequest(ValueUtil.MODIFY_ZENDEVO_ACCOUNT_URL, response,55);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("gwmac", gwmac);
		map.put("uid", uid);
		map.put("account", name);
		map.put("password", pwd);
		map.put("newAccount", newName);
		map.put("newPassword", newPwd);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();	
	}
	
	/**
	 * Deletes the camera identified by gwmac and uid, passing 56 to HttpRequest.
	 */
	public void deleteZendevoCamera(String gwmac, String uid) {
		HttpRequest request=new HttpRequest(ValueUtil.DELETE_ZENDEVO_URL, response,56);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("gwmac", gwmac);
		map.put("uid", uid);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();	
	}

	/**
	 * Converts the ints with String.valueOf before they enter the map. For example, pageNum 2 and
	 * range 20 become the strings "2" and "20" in both the vcode and the body. Negative values are
	 * converted the same way, minus sign included.
	 */
	public void getZendevoCameraList(String gwmac, int pageNum, int range) {
		HttpRequest request=new HttpRequest(ValueUtil.GET_ZENDEVO_LIST_URL, response,53);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("gwmac", gwmac);
		map.put("pagenum", String.valueOf(pageNum));
		map.put("range", String.valueOf(range));
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();	
	}

	/**
	 * Sends three device identifiers under the keys androidID, pseudoID and OAID, without a
	 * session sid, passing 57 to HttpRequest.
	 */
	public void getUniquePhoneId(String androidID, String pseudoID, String OAID) {
		HttpRequest request=new HttpRequest(ValueUtil.GET_UNIQUE_PHONE_ID_URL, response,57);
		request.setMethod("POST");
		Map<String,String> map = new HashMap<String, String>();
		map.put("androidID", androidID);
		map.put("pseudoID", pseudoID);
		map.put("OAID", OAID);
		map.put("vcode", getVCode(StringTool.insteans().getRequestData(map,"utf-8").toString()));
		request.setPostData(StringTool.insteans().getRequestData(map,"utf-8").toString());
		request.connect();	
	}
	

}
