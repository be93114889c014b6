/*
 * Runs the app's launch sequence: it prunes local delivery data, reports a notification as seen
 * when the app is opened from one, and drops stored preferences from an earlier day. It then
 * requires location permission and satisfied location settings before going online. Once both pass
 * and the device is online, downLocalDataFromLive fetches master tables into the list fields, and
 * a background task writes each list into its local table only when that table is empty. When that
 * task completes, it starts getCurrentAndroidVersion, which opens the dashboard or login screen on
 * a match and asks the user to update otherwise. Settings that need the user's action come back
 * through onActivityResult, and every network request shares TAG so that onStop can cancel them
 * together.
 */
package com.fentevo.bharatcourier.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.bharatcourier.CommonClasses.AlertDialogManager;
import com.fentevo.bharatcourier.CommonClasses.ConnectionDetector;
import com.fentevo.bharatcourier.CommonClasses.ICustomClickListener;
import com.fentevo.bharatcourier.Database.DatabaseHandlerDelete;
import com.fentevo.bharatcourier.Database.DatabaseHandlerInsert;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Database.DatabaseHandlerUpdate;
import com.fentevo.bharatcourier.Models.AndroidVersion;
import com.fentevo.bharatcourier.Models.BranchMaster;
import com.fentevo.bharatcourier.Models.ClientMaster;
import com.fentevo.bharatcourier.Models.DestinationMaster;
import com.fentevo.bharatcourier.Models.PacketStatusMaster;
import com.fentevo.bharatcourier.Models.PaymentModeInfo;
import com.fentevo.bharatcourier.Models.RcRelation;
import com.fentevo.bharatcourier.Models.RcRemarks;
import com.fentevo.bharatcourier.Models.ServerDate;
import com.fentevo.bharatcourier.R;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission annotations on the methods below pair with
 * SplashScreenActivityPermissionsDispatcher, which this class calls from onCreate and
 * onRequestPermissionsResult.
 */
@RuntimePermissions
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * onCreate builds all four handlers with this activity as context; dbSelect and dbInsert are
     * also used from the background task in downLocalDataFromLive.
     */
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerInsert dbInsert;
    DatabaseHandlerDelete dbDelete;
    DatabaseHandlerUpdate dbUpdate;
    ConnectionDetector cd;
    AlertDialogManager adm;
    /**
     * The download response fills these lists on the main thread, and its background task then
     * reads them; each list is cleared before it is refilled, so a repeated response replaces its
     * contents instead of appending.
     */
    List<ClientMaster> clientList;
    List<DestinationMaster> destinationList;
    List<BranchMaster> branchList;
    List<RcRelation> relationList;
    List<RcRemarks> remarksList;
    List<ServerDate> serverDateList;
    List<PacketStatusMaster> packetStatusList;
    List<AndroidVersion> androidVersionList;
    List<PaymentModeInfo> paymentModeList;
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * checkGPS rebuilds both requests on every call and uses them only to ask the settings client
     * whether the current device settings satisfy them.
     */
    LocationRequest mLocationRequestHighAccuracy;
    LocationRequest mLocationRequestBalancedPowerAccuracy;
    /**
     * checkGPS passes this request code to startResolutionForResult, and onActivityResult matches
     * it; changing one without the other leaves the settings result unhandled.
     */
    static final int REQUEST_CHECK_SETTINGS = 999;
    /**
     * onCreate assigns this the same instance as adm, so both names show dialogs through one
     * manager.
     */
    AlertDialogManager alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        // The lists are created here before any request can fill them, because the response
        // handlers call clear() and add() on them directly.
        androidVersionList = new ArrayList<>();
        serverDateList = new ArrayList<>();
        remarksList = new ArrayList<>();
        relationList = new ArrayList<>();
        packetStatusList = new ArrayList<>();
        branchList = new ArrayList<>();
        destinationList = new ArrayList<>();
        clientList = new ArrayList<>();
        paymentModeList = new ArrayList<>();
        dbSelect = new DatabaseHandlerSelect(this);
        dbInsert = new DatabaseHandlerInsert(this);
        dbDelete = new DatabaseHandlerDelete(this);
        dbUpdate = new DatabaseHandlerUpdate(this);
        cd = new ConnectionDetector(this);
        adm = new AlertDialogManager(this);
        alertDialog = adm;

        // Runs on every launch before the permission check, so it happens even when the user later
        // refuses location and the activity finishes.
        dbDelete.deleteDeliveryListData(dbSelect.getCurrentDate());
        if (getIntent() != null) {
            // Each extra is null-checked first because getStringExtra returns null when the extra
            // is absent; only a launch marked NOTIFICATION reports its REQUESTID.
            if (getIntent().getStringExtra("FROMPAGE") != null && getIntent().getStringExtra("FROMPAGE").equalsIgnoreCase("NOTIFICATION")) {
                updateReqIDToLive(getIntent().getStringExtra("REQUESTID"));
            }
        }
        // Formats today's date as dd-MMM-yyyy text for comparison with the stored date;
        // equalsIgnoreCase lets case differences in the month abbreviation still match.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
        Date today = new Date();
        String date = formatter.format(today);
        // When the stored day differs, the saved preferences are removed here, before any later
        // getSharedPreferenceExistence check in this activity reads them.
        if (!SharedPreferenceManager.getCurrentDate(this).equalsIgnoreCase(date)) {
            SharedPreferenceManager.removeSharedPreference(this);
        }
        // Going through the dispatcher means CheckGPS runs at once only when both location
        // permissions are held; otherwise the answer to the system prompt returns through
        // onRequestPermissionsResult.
        SplashScreenActivityPermissionsDispatcher.CheckGPSWithCheck(this);
    }

    /**
     * The dispatcher calls this entry point once permissions are held, and it only forwards to the
     * private settings check.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void CheckGPS() {
        checkGPS();
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void checkGPSOnShowRationale(final PermissionRequest request) {
        // Proceeding re-issues the permission request; declining cancels it and closes the splash
        // screen.
        alertDialog.showDialog("App Permission Required", "Location permission required for calling.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.cancel();
                finish();
            }
        });
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void checkGPSOnPermissionDenied() {
        // Ends the launch, since the next screens are only reached after the location step.
        Toast.makeText(this, "Location permission denied.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void checkGPSOnNeverAskAgain() {
        // The positive action opens this app's system details page, where the permission can be
        // granted by hand, and then finishes, so the next launch checks again; no negative action
        // is given.
        alertDialog.showDialog("App Permission Required", "Location permission denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher is required; without it, a grant from the system prompt
        // would never reach CheckGPS.
        SplashScreenActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Fetches all master tables in one GET and parses the response into the list fields. It then
     * hands off to a background task whose completion starts the version check.
     */
    public void downLocalDataFromLive() {
        String URL = "https://cms.courier.example/Api/WebApi_CourierCMS/getAllProperties";
        StringRequest jsonObjReq = new StringRequest(
                Request.Method.GET,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (s != null) {
                            try {
                                JSONObject mainObj = new JSONObject(s);
                                // A response with an ERROR key returns before the background task
                                // is created, so the local inserts, the version check and the
                                // screen change all do not happen.
                                if (mainObj.has("ERROR")) {
                                    return;
                                }
                                // Arrays are read in a fixed order, and getJSONArray throws when a
                                // key is absent. The catch below then stops parsing, so lists
                                // parsed earlier keep their new content and later ones keep what
                                // they held, which is empty on a fresh launch.
                                JSONArray clientArray = mainObj.getJSONArray("ClientMasterTable");
                                clientList.clear();
                                for (int i = 0; i < clientArray.length(); i++) {
                                    JSONObject clientObj = clientArray.getJSONObject(i);
                                    ClientMaster clientMaster = new ClientMaster();
                                    clientMaster.CCODE = clientObj.getString("CCode");
                                    clientMaster.CNAME = clientObj.getString("CName");
                                    clientMaster.CLIENT = clientObj.getString("Client");
                                    clientList.add(clientMaster);
                                }
                                JSONArray destinationArray = mainObj.getJSONArray("DestinationMasterTable");
                                destinationList.clear();
                                for (int j = 0; j < destinationArray.length(); j++) {
                                    JSONObject destinationObj = destinationArray.getJSONObject(j);
                                    DestinationMaster destinationMaster = new DestinationMaster();
                                    destinationMaster.DESTINATIONCODE = destinationObj.getString("DestinationCode");
                                    destinationMaster.DESTINATIONNAME = destinationObj.getString("DestinationName");
                                    destinationMaster.DESTINATION = destinationObj.getString("Destination");
                                    destinationList.add(destinationMaster);
                                }
                                JSONArray branchArray = mainObj.getJSONArray("BranchMasterTable");
                                branchList.clear();
                                for (int k = 0; k < branchArray.length(); k++) {
                                    JSONObject branchObj = branchArray.getJSONObject(k);
                                    BranchMaster branchMaster = new BranchMaster();
                                    branchMaster.BCODE = branchObj.getString("BCode");
                                    branchMaster.BNAME = branchObj.getString("BName");
                                    // The branch field is read from the Station key.
                                    branchMaster.BRANCH = branchObj.getString("Station");
                                    branchList.add(branchMaster);
                                }
                                JSONArray packetStatusArray = mainObj.getJSONArray("PacketStatusMasterTable");
                                packetStatusList.clear();
                                for (int l = 0; l < packetStatusArray.length(); l++) {
                                    JSONObject packetStatusObj = packetStatusArray.getJSONObject(l);
                                    PacketStatusMaster packetStatusMaster = new PacketStatusMaster();
                                    packetStatusMaster.PACKETSTATUSCODE = packetStatusObj.getString("PacketStatusCode");
                                    packetStatusMaster.PACKETSTATUS = packetStatusObj.getString("PacketStatus");
                                    packetStatusList.add(packetStatusMaster);
                                }
                                JSONArray relationArray = mainObj.getJSONArray("RCRelationTable");
                                relationList.clear();
                                for (int m = 0; m < relationArray.length(); m++) {
                                    JSONObject relationObj = relationArray.getJSONObject(m);
                                    RcRelation rcRelation = new RcRelation();
                                    rcRelation.RCRELATIONCODE = relationObj.getString("RcRelationCode");
                                    rcRelation.RCRELATIONNAME = relationObj.getString("RcRelationName");
                                    relationList.add(rcRelation);
                                }
                                JSONArray remarksTableArray = mainObj.getJSONArray("RCRemarksTable");
                                remarksList.clear();
                                for (int n = 0; n < remarksTableArray.length(); n++) {
                                    JSONObject remarksObj = remarksTableArray.getJSONObject(n);
                                    RcRemarks rcRemarks = new RcRemarks();
                                    rcRemarks.RCREMARKSCODE = remarksObj.getString("RcRemarksCode");
                                    rcRemarks.RCREMARKS = remarksObj.getString("RcRemarks");
                                    rcRemarks.PKTSTATUS = remarksObj.getString("PktStatus");
                                    remarksList.add(rcRemarks);
                                }
                                JSONArray serverTableArray = mainObj.getJSONArray("ServerDateTable");
                                serverDateList.clear();
                                for (int o = 0; o < serverTableArray.length(); o++) {
                                    JSONObject serverObj = serverTableArray.getJSONObject(o);
                                    ServerDate serverDate = new ServerDate();
                                    serverDate.SERVERDATE = serverObj.getString("ServerDate");
                                    serverDateList.add(serverDate);
                                }
                                JSONArray androidVersionArray = mainObj.getJSONArray("AndroidVersionTable");
                                androidVersionList.clear();
                                for (int p = 0; p < androidVersionArray.length(); p++) {
                                    JSONObject androidObj = androidVersionArray.getJSONObject(p);
                                    AndroidVersion androidVersion = new AndroidVersion();
                                    androidVersion.ANDROIDVERSION = androidObj.getString("AndroidVersion");
                                    androidVersionList.add(androidVersion);
                                }
                                // Payment modes arrive under the Table8 key, with ValuePart as the
                                // code and TextPart as the display name.
                                JSONArray paymentModeArray = mainObj.getJSONArray("Table8");
                                paymentModeList.clear();
                                for (int p = 0; p < paymentModeArray.length(); p++) {
                                    JSONObject paymentModeObj = paymentModeArray.getJSONObject(p);
                                    PaymentModeInfo modeInfo = new PaymentModeInfo();
                                    modeInfo.PAYMENTMODECODE = paymentModeObj.getString("ValuePart");
                                    modeInfo.PAYMENTMODENAME = paymentModeObj.getString("TextPart");
                                    paymentModeList.add(modeInfo);
                                }
                            } catch (Exception ex) {
                                // A parse failure is only logged; control still falls through to
                                // the background task below, so the version check runs with
                                // whatever was parsed.
                                ex.printStackTrace();
                            }
                        }
                        // The database counts and inserts run off the main thread; this task also
                        // runs when the response string is null.
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                int clientCount = 0, destinationCount = 0, branchCount = 0, packetStatusCount = 0, relationCount = 0, remarksCount = 0, paymentModeCount = 0;
                                // Each list is written only when it is non-empty and its table has
                                // zero rows. For example, with 12 downloaded clients and a
                                // ClientMaster table already holding 3 rows, nothing is inserted,
                                // so existing local tables are kept rather than refreshed.
                                if (clientList.size() > 0) {
                                    clientCount = dbSelect.getRecordCount("ClientMaster");
                                    if (clientCount == 0) {
                                        dbInsert.addRecordInClientTable(clientList);
                                    }
                                }
                                if (destinationList.size() > 0) {
                                    destinationCount = dbSelect.getRecordCount("DestinationMaster");
                                    if (destinationCount == 0) {
                                        dbInsert.addRecordInDestinationTable(destinationList);
                                    }
                                }
                                if (branchList.size() > 0) {
                                    branchCount = dbSelect.getRecordCount("BranchMaster");
                                    if (branchCount == 0) {
                                        dbInsert.addRecordInBranchTable(branchList);
                                    }
                                }
                                if (packetStatusList.size() > 0) {
                                    packetStatusCount = dbSelect.getRecordCount("PacketStatusMaster");
                                    if (packetStatusCount == 0) {
                                        dbInsert.addRecordInPacketStatusTable(packetStatusList);
                                    }
                                }
                                if (relationList.size() > 0) {
                                    relationCount = dbSelect.getRecordCount("RcRelationMaster");
                                    if (relationCount == 0) {
                                        dbInsert.addRecordInRcRelationTable(relationList);
                                    }
                                }
                                if (remarksList.size() > 0) {
                                    remarksCount = dbSelect.getRecordCount("RcRemarksMaster");
                                    if (remarksCount == 0) {
                                        dbInsert.addRecordInRcRemarksTable(remarksList);
                                    }
                                }
                                if (paymentModeList.size() > 0) {
                                    paymentModeCount = dbSelect.getRecordCount("PaymentModeMaster");
                                    if (paymentModeCount == 0) {
                                        dbInsert.addRecordInPaymentModeTable(paymentModeList);
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // onPostExecute runs on the main thread, so the next network
                                // request and any later dialog or navigation start from there.
                                getCurrentAndroidVersion();
                            }
                        };
                        task.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // A failed download ends the launch: acknowledging the dialog finishes the
                        // activity, and the toast appears alongside it.
                        adm.showDialog("TIMEOUT", "Server Timeout, Please try again", false, new ICustomClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        }, null);
                        Toast.makeText(SplashScreenActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                    }
                });
        ApplicationClass.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Asks the server for the expected app version, sending the token from
     * ApplicationConfiguration.GetToken() as a DeviceToken header. It routes the user based on
     * whether that value equals the installed versionName.
     */
    private void getCurrentAndroidVersion() {
        StringRequest jsonObjReq = new StringRequest(
                Request.Method.GET,
                "https://cms.courier.example/Api/WebApi_CourierCMS/getAndroidVersion",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (s != null) {
                            try {
                                // The body must be a JSON array, and only its first element is
                                // read. An empty array or a missing AndroidVersion key throws into
                                // the catch, which shows a retry toast and leaves the user on this
                                // screen.
                                JSONArray rootArray = new JSONArray(s);
                                JSONObject finalObj = rootArray.getJSONObject(0);
                                String currentVersion = finalObj.getString("AndroidVersion");
                                String realVersion = getVersionName();
                                // Any difference counts as outdated, including a server value
                                // lower than the installed one; only letter case is ignored.
                                if (currentVersion.equalsIgnoreCase(realVersion)) {
                                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // The matched version is saved in the LoginCredentials
                                    // preferences; commit() writes synchronously, so the value is
                                    // stored before the next screen starts.
                                    editor.putString("AndroidVersion", finalObj.getString("AndroidVersion"));
                                    editor.commit();
                                    // Existing saved preferences send the user to the dashboard,
                                    // otherwise to login; finish() removes the splash from the
                                    // back stack either way.
                                    if (SharedPreferenceManager.getSharedPreferenceExistence(SplashScreenActivity.this)) {
                                        Intent i = new Intent(SplashScreenActivity.this, DashboardActivity.class);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                } else {
                                    adm.showDialogWithButtonName("UPDATE", "CANCEL", "UPDATE NEEDED", "You are using an old version of application. Please update your application.", false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, null);

                                }
                            } catch (Exception ex) {
                                Toast.makeText(SplashScreenActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // A network failure here only shows a toast; there is no retry, and the
                        // splash stays open.
                        Toast.makeText(SplashScreenActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String token = ApplicationConfiguration.GetToken();
                headers.put("DeviceToken", token);
                return headers;
            }
        };
        ApplicationClass.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Reads the installed versionName from the package manager. If the lookup fails, it returns an
     * empty string, which fails the comparison in getCurrentAndroidVersion for any non-empty
     * server value and leads to the update dialog.
     */
    public String getVersionName() {
        String version = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.getMessage();
        }
        return version;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request queued with TAG, so leaving the screen mid-launch drops any
        // pending download, version or notification request before its listener runs; nothing in
        // this activity restarts them on return.
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Reports that a notification was opened by sending its request id as a header on a GET; the
     * reply and any error are ignored. When offline, only a toast is shown, and the report is not
     * retried later.
     */
    public void updateReqIDToLive(final String ReqID) {
        if (cd.isConnectingToInternet()) {
            String URL = "https://cms.courier.example/Api/WebApi_CourierCMS/UpdateNotificationSeenTime";
            StringRequest jsonObjReq = new StringRequest(
                    Request.Method.GET,
                    URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("startActivity", ReqID);
                    return headers;
                }
            };
            ApplicationClass.getInstance().addToRequestQueue(jsonObjReq, TAG);
        } else {
            Toast.makeText(this, "Please connect to internet and try again.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a high-accuracy request and a balanced-power request, then asks the settings client
     * whether the current device settings can serve both; BLE scanning is not required.
     */
    private void checkGPS() {
        mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 30 seconds, in milliseconds
        mLocationRequestHighAccuracy.setInterval(30000);
        // 1 second, in milliseconds
        mLocationRequestHighAccuracy.setFastestInterval(1000);

        mLocationRequestBalancedPowerAccuracy = LocationRequest.create();
        mLocationRequestBalancedPowerAccuracy.setPriority(
                LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // 30 seconds, in milliseconds
        mLocationRequestBalancedPowerAccuracy.setInterval(30000);
        // 1 second, in milliseconds
        mLocationRequestBalancedPowerAccuracy.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestHighAccuracy)
                .addLocationRequest(mLocationRequestBalancedPowerAccuracy);
        builder.setNeedBle(false);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult with ApiException.class throws that exception when the settings
                    // are not satisfied, which moves control to the catch instead of the download.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // The settings are satisfied, so the download proceeds only with a connection;
                    // otherwise the dialog's action calls finishAffinity, closing this task's
                    // activities.
                    if (cd.isConnectingToInternet())
                        downLocalDataFromLive();
                    else {
                        adm.showDialog("NO INTERNET CONNECTION", "Please enable internet and try again.", false, new ICustomClickListener() {
                            @Override
                            public void onClick() {
                                finishAffinity();
                            }
                        }, null);
                    }
                } catch (ApiException exception) {
                    // Only RESOLUTION_REQUIRED is acted on, by showing the system dialog whose
                    // answer arrives in onActivityResult with REQUEST_CHECK_SETTINGS; any other
                    // status code ends here with no dialog or navigation.
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(
                                        SplashScreenActivity.this,
                                        REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent intent) {

        final LocationSettingsStates states = LocationSettingsStates.fromIntent(intent);
        // Receives the outcome of the location settings dialog started from checkGPS; other
        // request codes are ignored.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Toast.makeText(SplashScreenActivity.this, "GPS is ON!", Toast.LENGTH_SHORT).show();
                        // When saved preferences exist, the dashboard opens directly and the
                        // download and version check are skipped; otherwise the flow continues as
                        // on the success path in checkGPS.
                        if (SharedPreferenceManager.getSharedPreferenceExistence(SplashScreenActivity.this)) {
                            startActivity(new Intent(SplashScreenActivity.this, DashboardActivity.class));
                            finish();
                        } else {
                            if (cd.isConnectingToInternet())
                                downLocalDataFromLive();
                            else {
                                adm.showDialog("NO INTERNET CONNECTION", "Please enable internet and try again.", false, new ICustomClickListener() {
                                    @Override
                                    public void onClick() {
                                        finishAffinity();
                                    }
                                }, null);
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Toast.makeText(SplashScreenActivity.this, "GPS is OFF!", Toast.LENGTH_SHORT).show();
                        // finishAffinity closes every activity in this task, ending the app rather
                        // than only the splash.
                        finishAffinity();
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
