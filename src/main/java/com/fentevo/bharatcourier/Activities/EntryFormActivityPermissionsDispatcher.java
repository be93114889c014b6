/*
 * Gates the entry form's video and photo capture behind the camera and external-storage write
 * permissions. Each *WithCheck method runs its action at once when both permissions are held.
 * Otherwise it either hands the activity a PermissionRequest so a rationale can be shown, or asks
 * the system directly. The activity must forward the system's answer to
 * onRequestPermissionsResult, where the request code picks which action to resume or which denial
 * message to show.
 */
package com.fentevo.bharatcourier.Activities;

import android.Manifest.permission;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Final with a private constructor; it is used only through its static methods.
 */
final class EntryFormActivityPermissionsDispatcher {

    /**
     * Both actions need the same two permissions and differ only in their request code.
     */
    private static final String[] PERMISSION_DISPATCHTAKEVIDEOINTENT = {permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The two request codes differ so that the result handler can tell which action to resume.
     */
    private static final int REQUEST_DISPATCHTAKEVIDEOINTENT = 3;

    private static final String[] PERMISSION_CAPTUREIMAGE = {permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_CAPTUREIMAGE = 4;

    private EntryFormActivityPermissionsDispatcher() {
    }

    static void dispatchTakeVideoIntentWithCheck(EntryFormActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DISPATCHTAKEVIDEOINTENT)) {
            target.dispatchTakeVideoIntent();
        } else {
            // True when the user has denied before without choosing not to be asked again; the
            // PermissionRequest given to the rationale then decides whether to ask.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DISPATCHTAKEVIDEOINTENT)) {
                target.showRationaleForCamera(new DispatchTakeVideoIntentPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DISPATCHTAKEVIDEOINTENT, REQUEST_DISPATCHTAKEVIDEOINTENT);
            }
        }
    }

    static void captureImageWithCheck(EntryFormActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.captureImage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                target.showRationaleForCamera(new CaptureImagePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
            }
        }
    }

    static void onRequestPermissionsResult(EntryFormActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DISPATCHTAKEVIDEOINTENT:
                // For an app targeting below Android M the grant array is not consulted; the
                // current permission state alone decides, and a missing permission ends in the
                // denied message.
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_DISPATCHTAKEVIDEOINTENT)) {
                    target.showDeniedForCamera();
                    return;
                }
                // verifyPermissions needs every entry in grantResults to be granted, so denying
                // either of the two permissions leads to the denial branch.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.dispatchTakeVideoIntent();
                } else {
                    // After a denial, the absence of a rationale means the user chose not to be
                    // asked again, so the never-ask message replaces the plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DISPATCHTAKEVIDEOINTENT)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            case REQUEST_CAPTUREIMAGE:
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
                    target.showDeniedForCamera();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.captureImage();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            // Request codes from elsewhere are ignored here.
            default:
                break;
        }
    }

    /**
     * Lets the rationale UI resume or drop the video request; proceed asks again with the same
     * permissions and code, so the answer lands in the same case of onRequestPermissionsResult.
     */
    private static final class DispatchTakeVideoIntentPermissionRequest implements PermissionRequest {

        /**
         * A weak reference keeps a pending rationale from holding a destroyed activity alive; once
         * the activity is collected, proceed and cancel do nothing.
         */
        private final WeakReference<EntryFormActivity> weakTarget;

        private DispatchTakeVideoIntentPermissionRequest(EntryFormActivity target) {
            this.weakTarget = new WeakReference<EntryFormActivity>(target);
        }

        @Override
        public void proceed() {
            EntryFormActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DISPATCHTAKEVIDEOINTENT, REQUEST_DISPATCHTAKEVIDEOINTENT);
        }

        @Override
        public void cancel() {
            EntryFormActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }

    /**
     * Works like the video request but resumes captureImage through REQUEST_CAPTUREIMAGE.
     */
    private static final class CaptureImagePermissionRequest implements PermissionRequest {

        private final WeakReference<EntryFormActivity> weakTarget;

        private CaptureImagePermissionRequest(EntryFormActivity target) {
            this.weakTarget = new WeakReference<EntryFormActivity>(target);
        }

        @Override
        public void proceed() {
            EntryFormActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }

        @Override
        public void cancel() {
            EntryFormActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
