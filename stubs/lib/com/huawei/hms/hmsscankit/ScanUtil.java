package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Stand-in for HMS Scan Kit (a scanner is a device): opens the stand-in scan screen, whose result
 * comes back to the caller's onActivityResult with the HmsScan under RESULT.
 */
public class ScanUtil {
	public static final String RESULT = "SCAN_RESULT";
	public static final int SUCCESS = 0;

	public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
		activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
		return SUCCESS;
	}
}
