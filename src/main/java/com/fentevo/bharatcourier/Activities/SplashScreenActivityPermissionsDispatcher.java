/*
 * Gates the splash screen's location step on both location permissions. CheckGPSWithCheck calls
 * CheckGPS at once when both are held and otherwise asks the system with request code 6;
 * onRequestPermissionsResult calls CheckGPS only when that code returns with every permission
 * granted.
 */
package com.fentevo.bharatcourier.Activities;

import android.os.Build;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashScreenActivityPermissionsDispatcher {
  private static final int REQUEST_CHECKGPS = 6;

  private static final String[] PERMISSION_CHECKGPS = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private SplashScreenActivityPermissionsDispatcher() {
  }

  static void CheckGPSWithCheck(SplashScreenActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKGPS)) {
      target.CheckGPS();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKGPS, REQUEST_CHECKGPS);
    }
  }

  static void onRequestPermissionsResult(SplashScreenActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKGPS:
      // Apps targeting below M get permissions at install, so if one is still missing here the
      // method returns without calling CheckGPS.
      if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKGPS)) {
          return;
        }
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.CheckGPS();
        }
      break;
      default:
      break;
    }
  }
}
