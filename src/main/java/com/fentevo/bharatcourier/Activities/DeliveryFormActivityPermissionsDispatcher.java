/*
 * Runs the camera and storage permission flow that guards DeliveryFormActivity.captureImage.
 * captureImageWithCheck calls captureImage at once when both permissions are held, shows the
 * activity's rationale with a request object when Android asks for one, and otherwise asks the
 * system. The system's answer reaches the activity's onRequestPermissionsResult, which has to pass
 * it on to onRequestPermissionsResult here. That call then picks captureImage, showDeniedForCamera
 * or showNeverAskForCamera.
 */
package com.fentevo.bharatcourier.Activities;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DeliveryFormActivityPermissionsDispatcher {
    private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Only results carrying this code are handled. Any other code falls to the default branch and
     * does nothing.
     */
    private static final int REQUEST_CAPTUREIMAGE = 1;

    private DeliveryFormActivityPermissionsDispatcher() {
    }

    static void captureImageWithCheck(@NonNull DeliveryFormActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.captureImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
            target.showRationaleForCamera(new CaptureImagePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }
    }

    static void onRequestPermissionsResult(@NonNull DeliveryFormActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREIMAGE:
                // When the app targets below API 23, the outcome is taken from the permissions
                // actually held, not from grantResults. A missing permission then counts as a
                // plain denial.
                if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE))) {
                    target.showDeniedForCamera();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.captureImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            default:
                break;
        }
    }

    private static final class CaptureImagePermissionRequest implements PermissionRequest {
        /**
         * Held weakly because this request can outlive the activity, for example while a rationale
         * dialog is open. proceed and cancel do nothing once the activity is gone.
         */
        private final WeakReference<DeliveryFormActivity> weakTarget;

        private CaptureImagePermissionRequest(DeliveryFormActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            DeliveryFormActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
            }
        }

        @Override
        public void cancel() {
            DeliveryFormActivity target = this.weakTarget.get();
            if (target != null) {
                target.showDeniedForCamera();
            }
        }
    }
}
