/*
 * Puts GprsProvingActivity.goToGprsSetting behind the SEND_SMS and READ_SMS runtime permissions.
 * It calls the method at once when both are held. Otherwise it shows the activity's rationale
 * dialog or asks Android directly, and it finishes the call when the activity forwards the
 * permission result.
 */
package com.elvavik.icareall;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class GprsProvingActivityPermissionsDispatcher {
  private static final String[] PERMISSION_GOTOGPRSSETTING = new String[]{Manifest.permission.SEND_SMS,Manifest.permission.READ_SMS};

  /**
   * Tags this permission request; onRequestPermissionsResult reacts only to this code.
   */
  private static final int REQUEST_GOTOGPRSSETTING = 4;


  private GprsProvingActivityPermissionsDispatcher() {
  }

  static void goToGprsSettingWithPermissionCheck(GprsProvingActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GOTOGPRSSETTING)) {
      target.goToGprsSetting();
    } else {
      // When a rationale is due, the request waits until the user answers the dialog and proceeds.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOTOGPRSSETTING)) {
        target.showRationaleForSMS(new GprsProvingActivityGoToGprsSettingPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GOTOGPRSSETTING, REQUEST_GOTOGPRSSETTING);
      }
    }
  }

  static void onRequestPermissionsResult(GprsProvingActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GOTOGPRSSETTING:
        // Every requested permission must be granted. On any denial nothing happens and the
        // settings screen stays closed.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.goToGprsSetting();
        }
        break;
      default:
        break;
    }
  }

  private static final class GprsProvingActivityGoToGprsSettingPermissionRequest implements PermissionRequest {
    /**
     * A weak reference lets the activity be collected while the rationale dialog is pending.
     * proceed then does nothing.
     */
    private final WeakReference<GprsProvingActivity> weakTarget;

    private GprsProvingActivityGoToGprsSettingPermissionRequest(GprsProvingActivity target) {
      this.weakTarget = new WeakReference<GprsProvingActivity>(target);
    }

    @Override
    public void proceed() {
      GprsProvingActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GOTOGPRSSETTING, REQUEST_GOTOGPRSSETTING);
    }

    @Override
    public void cancel() {
    }
  }
}
