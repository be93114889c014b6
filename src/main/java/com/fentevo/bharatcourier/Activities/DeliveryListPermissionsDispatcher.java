/*
 * Runs the fine and coarse location permission flow that guards DeliveryList.CheckGPS.
 * CheckGPSWithCheck calls CheckGPS when both permissions are held, passes a request object to the
 * rationale handler when Android wants one, and otherwise asks the system directly. The activity
 * forwards the system's answer to onRequestPermissionsResult here, which picks the granted, denied
 * or never-ask path.
 */
package com.fentevo.bharatcourier.Activities;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DeliveryListPermissionsDispatcher {
    private static final String[] PERMISSION_CHECKGPS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * This has to differ from the activity's other request codes: only this value is handled, and
     * anything else is ignored.
     */
    private static final int REQUEST_CHECKGPS = 2;

    private DeliveryListPermissionsDispatcher() {
    }

    static void CheckGPSWithCheck(@NonNull DeliveryList target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKGPS)) {
            target.CheckGPS();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKGPS)) {
            target.checkGPSOnShowRationale(new CheckGPSPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CHECKGPS, REQUEST_CHECKGPS);
        }
    }

    static void onRequestPermissionsResult(@NonNull DeliveryList target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKGPS:
                // For apps targeting below API 23, the permissions really held decide the outcome,
                // whatever grantResults says.
                if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKGPS))) {
                    target.checkGPSOnPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.CheckGPS();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKGPS)) {
                    target.checkGPSOnNeverAskAgain();
                } else {
                    target.checkGPSOnPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class CheckGPSPermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so a pending rationale dialog does not keep a closed activity alive.
         * Both methods skip their work once it has been collected.
         */
        private final WeakReference<DeliveryList> weakTarget;

        private CheckGPSPermissionRequest(DeliveryList target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            DeliveryList target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_CHECKGPS, REQUEST_CHECKGPS);
            }
        }

        @Override
        public void cancel() {
            DeliveryList target = this.weakTarget.get();
            if (target != null) {
                target.checkGPSOnPermissionDenied();
            }
        }
    }
}
