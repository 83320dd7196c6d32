package com.elvavik.icareall;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/** Routes the CAMERA check before FamailyDoorActivity scans a code. */
final class FamailyDoorActivityPermissionsDispatcher {
    private static final int REQUEST_SCANQRCODE = 12;

    private static final String[] PERMISSION_SCANQRCODE = new String[] {"android.permission.CAMERA"};

    private FamailyDoorActivityPermissionsDispatcher() {
    }

    /**
     * If the permission is already held the call is direct; otherwise the system is asked and the
     * result resumes the call in onRequestPermissionsResult.
     */
    static void scanQrCodeWithPermissionCheck(@NonNull FamailyDoorActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANQRCODE)) {
            target.scanQrCode();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SCANQRCODE, REQUEST_SCANQRCODE);
        }
    }

    static void onRequestPermissionsResult(@NonNull FamailyDoorActivity target, int requestCode, @NonNull int[] grantResults) {
        // On denial nothing is called.
        if (requestCode == REQUEST_SCANQRCODE && PermissionUtils.verifyPermissions(grantResults)) {
            target.scanQrCode();
        }
    }
}
