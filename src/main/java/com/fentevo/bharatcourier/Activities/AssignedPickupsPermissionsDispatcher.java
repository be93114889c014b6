/*
 * Decides whether AssignedPickups may place a call and drives the permission flow around
 * callPhone. callPhoneWithCheck either calls at once, shows the rationale, or asks the system;
 * onRequestPermissionsResult then grants the held request or picks the denied or never-ask-again
 * handler. The pending request is kept in one static field between the ask and the result.
 */
package com.fentevo.bharatcourier.Activities;

import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.fentevo.bharatcourier.Models.AssignedPickupsInfo;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class AssignedPickupsPermissionsDispatcher {
    /**
     * Request code the activity must pass back into onRequestPermissionsResult; only 0 is handled.
     */
    private static final int REQUEST_CALLPHONE = 0;

    private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};

    /**
     * Only one pending call at a time; a second tap before the result replaces the first request
     * and its pickup.
     */
    private static GrantableRequest PENDING_CALLPHONE;

    private AssignedPickupsPermissionsDispatcher() {
    }

    /**
     * With both permissions held, dials immediately; otherwise stores a request holding context
     * and pickup so grant can dial later.
     */
    static void callPhoneWithCheck( AssignedPickups target, Context context, AssignedPickupsInfo info) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
            target.callPhone(context, info);
        } else {
            PENDING_CALLPHONE = new CallPhonePermissionRequest(target, context, info);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
                target.callPhoneOnShowRationale(PENDING_CALLPHONE);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
            }
        }
    }

    static void onRequestPermissionsResult( AssignedPickups target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLPHONE:
                // On apps targeting below API 23, results are not trusted and the actual grant
                // state is rechecked.
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
                    target.callPhoneOnPermissionDenied();
                    return;
                }
                // Both permissions must be granted; otherwise, if no rationale is due, the user
                // chose never ask again.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_CALLPHONE != null) {
                        PENDING_CALLPHONE.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
                        target.callPhoneOnNeverAskAgain();
                    } else {
                        target.callPhoneOnPermissionDenied();
                    }
                }
                // Cleared after every outcome so a later result cannot replay an old call.
                PENDING_CALLPHONE = null;
                break;
            default:
                break;
        }
    }

    private static final class CallPhonePermissionRequest implements GrantableRequest {
        private final WeakReference<AssignedPickups> weakTarget;
        private final Context context;
        private final AssignedPickupsInfo info;

        private CallPhonePermissionRequest( AssignedPickups target, Context context, AssignedPickupsInfo info) {
            // The activity is held weakly so the static field does not keep it alive; every method
            // returns quietly once it has been collected.
            this.weakTarget = new WeakReference<>(target);
            this.context = context;
            this.info = info;
        }

        @Override
        public void proceed() {
            AssignedPickups target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }

        @Override
        public void cancel() {
            AssignedPickups target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.callPhoneOnPermissionDenied();
        }

        @Override
        public void grant() {
            AssignedPickups target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.callPhone(context, info);
        }
    }
}
