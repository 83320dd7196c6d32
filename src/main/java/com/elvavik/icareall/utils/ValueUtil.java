/*
 * Static fields shared across the app hold the chosen server's endpoints. init restores PUSH_IP
 * and PROJECT_URL from the "vcare_app" preferences, and buildUrls derives every endpoint from
 * PROJECT_URL. Until either has run, every field is null. buildUrls leaves PROJECT_URL_INPUT,
 * PUSH_IP_INPUT, WXPAY_URL and PAY_URL untouched, so calling init again refreshes only the derived
 * endpoints.
 */
package com.elvavik.icareall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server addresses. SelectServerActivity sets them when the user chooses a server; otherwise
 * Zksmart builds them at start from the stored choice (prefs PROJECT_URL and PUSH_IP) through init.
 * WXPAY_URL and PAY_URL are never given a value.
 */
public class ValueUtil {
	/**
	 * This is the server base, written without a trailing slash, because buildUrls appends paths
	 * that begin with "/". For a base P, LOGIN_URL becomes P + "/api.php/member/login".
	 */
	public static String PROJECT_URL;
	/**
	 * It is restored together with PROJECT_URL but is not used in any URL built here.
	 */
	public static String PUSH_IP;
	public static String PROJECT_URL_INPUT;
	public static String PUSH_IP_INPUT;
	/**
	 * This is the API root that every member, gw and system endpoint below is appended to.
	 */
	public static String URL;
	public static String NOTIFY_URL;
	/**
	 * This is the bare server base, with no API path.
	 */
	public static String VDEIO_PATH;
	public static String REGISTER_URL;
	public static String LOGIN_URL;
	public static String SETGOOGLETOKEN_URL;
	public static String NOTICE_URL;
	public static String SENDMSG_URL;
	public static String LISTDEV_URL;
	public static String LISTDEV_TYPE_URL;
	public static String SINGLE_DEVICE_STATUS_URL;
	public static String SINGLE_DEVICE_CONFIG_URL;
	public static String ALARM_RECODE_URL;
	public static String ALARM_RECODE_BY_TYPE_URL;
	public static String GET_GW_MEMBER_URL;
	public static String DEL_GW_MEMBER_URL;
	public static String ADD_GW_MEMBER_URL;
	public static String GET_INVI_CODE_URL;
	public static String LISTDEV_BELOW_URL;
	public static String LIST_CONTROL_URL;
	public static String SETTING_ADDRESS;
	public static String DEL_GW_HOST_URL;
	public static String CONFIG_URL;
	public static String HINT_URL;
	public static String LOG_URL;
	public static String DOWNLOAD_URL;
	public static String VIDEO_LIST_URL;
	public static String GET_ORDERNO_URL;
	public static String VIDEO_DETAIL_URL;
	public static String NOTICE_DETAIL_URL;
	public static String HINT_DOWN_URL;
	public static String UPLOAD_PERSON_URL;
	public static String UPDATA_USER_NAME;
	public static String UPDATA_USER_INFO;
	public static String GET_HINT;
	public static String DEL_HINT;
	public static String GET_STB_CODE_URL;
	public static String GET_VERIFICATION_CODE_URL;
	public static String CREATE_PASSWORD_URL;
	public static String CHANGE_PASSWORD_STATUS_URL;
	public static String CHANGE_PASSWORD_URL;
	public static String GET_GW_SETTINGS_BY_ID_URL;
	public static String ADD_CAMERA_URL;
	public static String GET_CAMERA_LIST_URL;
	public static String DELETE_CAMERA_URL;
	public static String MODIFY_CAMERA_URL;
	public static String GET_UNIQUE_PHONE_ID_URL;
	public static String INFO_URL;
	public static String UPDATE_APP_URL;
	public static String FEEDBACK_URL;
	public static String GW_LIST_INFO;
	public static String ADD_ZENDEVO_URL;
	public static String GET_ZENDEVO_LIST_URL;
	public static String MODIFY_ZENDEVO_NAME_URL;
	public static String MODIFY_ZENDEVO_ACCOUNT_URL;
	public static String DELETE_ZENDEVO_URL;
	public static String WXPAY_URL;
	public static String PAY_URL;

	/** At start: the stored server, when one was chosen before. */
	public static void init(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("vcare_app", Context.MODE_PRIVATE);
		// A stored PROJECT_URL is the only sign that a server was chosen. Without this check,
		// buildUrls would concatenate null and produce endpoints starting with "null/api.php/".
		if (prefs.getString("PROJECT_URL", null) != null) {
			// Both values use a null default, so PUSH_IP may still be null when PROJECT_URL is
			// present.
			PUSH_IP = prefs.getString("PUSH_IP", null);
			PROJECT_URL = prefs.getString("PROJECT_URL", null);
			buildUrls();
		}
	}

	/** Every URL from PROJECT_URL, as SelectServerActivity's confirm builds them. */
	private static void buildUrls() {
		// URL must be assigned first, because every later endpoint except NOTIFY_URL and
		// VDEIO_PATH is built from it.
		URL = PROJECT_URL + "/api.php/";
		// The notify endpoint hangs off the server base, not the API root.
		NOTIFY_URL = PROJECT_URL + "/alipay/notify_url.php";
		VDEIO_PATH = PROJECT_URL;
		REGISTER_URL = URL + "member/create";
		LOGIN_URL = URL + "member/login";
		SETGOOGLETOKEN_URL = URL + "member/setgoogletoken";
		NOTICE_URL = URL + "system/notice";
		SENDMSG_URL = URL + "member/sendsvideo";
		LISTDEV_URL = URL + "member/gwlist";
		LISTDEV_TYPE_URL = URL + "gw/stdtype";
		SINGLE_DEVICE_STATUS_URL = URL + "gw/detail";
		// This resolves to the API root itself, with no path; the empty prefix changes nothing.
		SINGLE_DEVICE_CONFIG_URL = "" + URL;
		ALARM_RECODE_URL = URL + "gw/alarm";
		ALARM_RECODE_BY_TYPE_URL = URL + "gw/alarmbytype";
		GET_GW_MEMBER_URL = URL + "gw/members";
		DEL_GW_MEMBER_URL = URL + "gw/delmember";
		ADD_GW_MEMBER_URL = URL + "gw/addtogw";
		GET_INVI_CODE_URL = URL + "gw/code";
		LISTDEV_BELOW_URL = URL + "gw/std";
		LIST_CONTROL_URL = URL + "gw/control";
		SETTING_ADDRESS = URL + "gw/setaddress";
		DEL_GW_HOST_URL = URL + "gw/del";
		// CONFIG_URL and UPLOAD_PERSON_URL both resolve to member/appsync.
		CONFIG_URL = URL + "member/appsync";
		HINT_URL = URL + "member/appsynchint";
		LOG_URL = URL + "member/savedelete";
		DOWNLOAD_URL = URL + "member/getappsyncinfo";
		VIDEO_LIST_URL = URL + "member/svideolist";
		GET_ORDERNO_URL = URL + "member/orderno";
		VIDEO_DETAIL_URL = URL + "member/svideodetail";
		NOTICE_DETAIL_URL = URL + "system/noticedetail";
		HINT_DOWN_URL = URL + "member/gethintsync";
		UPLOAD_PERSON_URL = URL + "member/appsync";
		UPDATA_USER_NAME = URL + "member/setname";
		UPDATA_USER_INFO = URL + "member/setinfo";
		GET_HINT = URL + "member/gethint";
		DEL_HINT = URL + "member/delhint";
		GET_STB_CODE_URL = URL + "gw/stbCode";
		GET_VERIFICATION_CODE_URL = URL + "member/getVerificationCode";
		CREATE_PASSWORD_URL = URL + "member/appRegistered";
		CHANGE_PASSWORD_STATUS_URL = URL + "member/appPasswordOpen";
		CHANGE_PASSWORD_URL = URL + "member/modifyAppPassword";
		GET_GW_SETTINGS_BY_ID_URL = URL + "member/getGwSettingsById";
		ADD_CAMERA_URL = URL + "member/addCamera";
		GET_CAMERA_LIST_URL = URL + "member/getCameraList";
		DELETE_CAMERA_URL = URL + "member/deleteCamera";
		MODIFY_CAMERA_URL = URL + "member/modifyCamera";
		GET_UNIQUE_PHONE_ID_URL = URL + "member/getUniquePhoneId";
		INFO_URL = URL + "member/getaddinfo";
		UPDATE_APP_URL = URL + "system/update";
		FEEDBACK_URL = URL + "member/feedback";
		GW_LIST_INFO = URL + "member/gwlistcmdinfo";
		ADD_ZENDEVO_URL = URL + "member/addZendevoCamera";
		GET_ZENDEVO_LIST_URL = URL + "member/getZendevoCameraList";
		MODIFY_ZENDEVO_NAME_URL = URL + "member/modifyZendevoCameraName";
		MODIFY_ZENDEVO_ACCOUNT_URL = URL + "member/modifyZendevoCameraAccount";
		DELETE_ZENDEVO_URL = URL + "member/deleteZendevoCamera";
	}
}
