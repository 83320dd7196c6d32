package com.elvavik.icareall;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Routes the CAMERA check before FamailyDoorActivity scans a code, showing the rationale first
 * when the platform asks for it.
 */
final class FamailyDoorActivityPermissionsDispatcher {
    private static final int REQUEST_SCANQRCODE = 12;

    private static final String[] PERMISSION_SCANQRCODE = new String[] {"android.permission.CAMERA"};

    private FamailyDoorActivityPermissionsDispatcher() {
    }

    /**
     * If the permission is already held the call is direct; otherwise the system is asked (after
     * the rationale, when one is due) and the result resumes the call in onRequestPermissionsResult.
     */
    static void scanQrCodeWithPermissionCheck(@NonNull FamailyDoorActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANQRCODE)) {
            target.scanQrCode();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANQRCODE)) {
            target.showRationaleForCamera(new ScanQrCodePermissionRequest(target));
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

    private static final class ScanQrCodePermissionRequest implements PermissionRequest {
        private final WeakReference<FamailyDoorActivity> weakTarget;

        private ScanQrCodePermissionRequest(FamailyDoorActivity target) {
            this.weakTarget = new WeakReference<FamailyDoorActivity>(target);
        }

        @Override
        public void proceed() {
            FamailyDoorActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_SCANQRCODE, REQUEST_SCANQRCODE);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
