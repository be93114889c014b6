/*
 * Shows the delivery pages in a ViewPager and, on start, makes sure location permission is held
 * and the device location settings are on. onCreate hands control to
 * DeliveryListPermissionsDispatcher. It calls CheckGPS once both location permissions are granted,
 * or routes to the rationale, denial or never-ask handlers here, and system answers come back
 * through onRequestPermissionsResult. CheckGPS asks Play services whether the current settings
 * satisfy two location requests. If the user can fix them, it opens the system dialog, whose
 * answer returns to onActivityResult under REQUEST_CHECK_SETTINGS.
 */
package com.fentevo.bharatcourier.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fentevo.bharatcourier.Adapters.ViewPagerAdapter;
import com.fentevo.bharatcourier.CommonClasses.AlertDialogManager;
import com.fentevo.bharatcourier.CommonClasses.ICustomClickListener;
import com.fentevo.bharatcourier.GpsTracker.GPSTracker;
import com.fentevo.bharatcourier.R;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * DeliveryListPermissionsDispatcher calls the annotated handlers below from the same package, so
 * they must not be made private.
 */
@RuntimePermissions
public class DeliveryList extends AppCompatActivity {

    ViewPager viewPagerMain;
    PagerTitleStrip ptsMain;
    /**
     * Created in onCreate before the permission check, because the rationale and never-ask
     * handlers can run from that check and need it to show their dialogs.
     */
    AlertDialogManager alertDialog;

    /*Check GPS*/
    static final int REQUEST_CHECK_SETTINGS = 999;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequestHighAccuracy;
    LocationRequest mLocationRequestBalancedPowerAccuracy;
    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_list);
        alertDialog = new AlertDialogManager(DeliveryList.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle("App Version: " + SharedPreferenceManager.getAndroidVersion(DeliveryList.this));
        }
        // Runs before the views are looked up. When permission is already held, this starts the
        // asynchronous settings check straight away.
        DeliveryListPermissionsDispatcher.CheckGPSWithCheck(DeliveryList.this);
        viewPagerMain = findViewById(R.id.viewPagerMain);
        ptsMain = findViewById(R.id.ptsMain);
        ptsMain.setTextColor(Color.WHITE);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerMain.setAdapter(viewPagerAdapter);
    }

    /**
     * The dispatcher calls this only when both fine and coarse location are granted.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void CheckGPS() {
        checkGPS();
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void checkGPSOnShowRationale(final PermissionRequest request) {
        alertDialog.showDialog("App Permission Required",
                "Location permission required for calling.", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        // proceed asks the system for both permissions again, and the answer
                        // arrives in onRequestPermissionsResult.
                        request.proceed();
                    }
                },
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        // cancel goes through the dispatcher to checkGPSOnPermissionDenied, so
                        // declining shows the denial toast and closes the screen.
                        request.cancel();
                        DeliveryList.this.finish();
                    }
                });
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void checkGPSOnPermissionDenied() {
        Toast.makeText(this, "Location permission denied.", Toast.LENGTH_SHORT).show();
        // The screen cannot work without location, so a denial closes it instead of showing the
        // list.
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void checkGPSOnNeverAskAgain() {
        alertDialog.showDialog("App Permission Required",
                "Location permission denied with never ask again.", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        // Opens this app's details page in system settings, the place left to
                        // grant the permission once never-ask was chosen, and then closes this
                        // screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        DeliveryList.this.finish();
                    }
                },
                null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is needed: without it, a grant would never reach CheckGPS and a refusal
        // would show nothing.
        DeliveryListPermissionsDispatcher.onRequestPermissionsResult(DeliveryList.this, requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, the same as the up arrow.
        finish();
    }

    /*METHOD CHECK GPS*/
    private void checkGPS() {
        // 30 * 1000 gives a 30000 ms interval and 1 * 1000 a 1000 ms fastest interval. Here both
        // requests only describe what the settings check must satisfy and start no updates.
        mLocationRequestHighAccuracy = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(30 * 1000)
                .setFastestInterval(1 * 1000);

        mLocationRequestBalancedPowerAccuracy = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(30 * 1000)
                .setFastestInterval(1 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestHighAccuracy)
                .addLocationRequest(mLocationRequestBalancedPowerAccuracy);

        // Bluetooth scanning is not part of the requirement, so the check can pass without it.
        builder.setNeedBle(false);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(DeliveryList.this).checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the settings fall short of the requests.
                    // On success nothing more is done.
                    LocationSettingsResponse response = task.getResult(ApiException.class);

                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // Only the user-fixable status opens the system dialog. Any other status
                        // code ends here with no message.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(DeliveryList.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                            } catch (ClassCastException e) {
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LocationSettingsStates.fromIntent(data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // All required changes were successfully made
                        Toast.makeText(DeliveryList.this, "GPS is ON!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The user declined the change, so location stays off, but the screen stays
                    // open.
                    case Activity.RESULT_CANCELED: {
                        Toast.makeText(DeliveryList.this, "GPS is OFF!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }


}
