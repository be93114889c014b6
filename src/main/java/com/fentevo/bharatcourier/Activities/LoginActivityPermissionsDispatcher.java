/*
 * Runs LoginActivity's login request only when both CALL_PHONE and READ_PHONE_STATE are held.
 * getCredentialsOnBehalfOfIMEINoWithCheck either calls the request at once, shows the rationale
 * with a PermissionRequest callback, or asks the system. The system's answer returns through
 * LoginActivity.onRequestPermissionsResult to onRequestPermissionsResult here, which matches it by
 * request code.
 */
package com.fentevo.bharatcourier.Activities;

import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {

  /**
   * Both the request and the result handler use this code; results with any other code are
   * ignored.
   */
  private static final int REQUEST_GETCREDENTIALSONBEHALFOFIMEINO = 5;

  private static final String[] PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO = new String[] {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};

  private LoginActivityPermissionsDispatcher() {
  }

  /**
   * Checks the permissions afresh on every tap, so a grant made earlier skips the prompts.
   */
  static void getCredentialsOnBehalfOfIMEINoWithCheck(LoginActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO)) {
      target.getCredentialsOnBehalfOfIMEINo();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO)) {
        target.callPhoneOnShowRationale(new GetCredentialsOnBehalfOfIMEINoPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO, REQUEST_GETCREDENTIALSONBEHALFOFIMEINO);
      }
    }
  }

  /**
   * After a refusal, no rationale being offered means "never ask again" was chosen, so the
   * settings route is shown; otherwise it is treated as a plain denial.
   */
  static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETCREDENTIALSONBEHALFOFIMEINO:
      // Apps targeting below API 23 get no runtime grant results; check the actual permission state instead
      if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO)) {
        target.callPhoneOnPermissionDenied();
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getCredentialsOnBehalfOfIMEINo();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO)) {
          target.callPhoneOnNeverAskAgain();
        } else {
          target.callPhoneOnPermissionDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  /**
   * Holds the activity weakly so an open rationale dialog does not keep a destroyed activity
   * alive; both methods do nothing once the activity is gone.
   */
  private static final class GetCredentialsOnBehalfOfIMEINoPermissionRequest implements PermissionRequest {
    private final WeakReference<LoginActivity> weakTarget;

    private GetCredentialsOnBehalfOfIMEINoPermissionRequest(LoginActivity target) {
      this.weakTarget = new WeakReference<LoginActivity>(target);
    }

    @Override
    public void proceed() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO, REQUEST_GETCREDENTIALSONBEHALFOFIMEINO);
    }

    @Override
    public void cancel() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      target.callPhoneOnPermissionDenied();
    }
  }
}
