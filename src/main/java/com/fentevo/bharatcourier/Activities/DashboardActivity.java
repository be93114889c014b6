/*
 * Shows the delivery agent's home screen, with name, code, today's date and app version from
 * stored preferences, and buttons that open the delivery, pickup, route and box screens. The
 * refresh flow goes from refreshMasters (confirmation and connectivity check) to
 * downLocalDataFromLive (one Volley GET), which parses each JSON table into its list field and
 * then hands off to an AsyncTask that wipes and refills the local master tables. The progress
 * dialog is shown and dismissed only while isActivityOnFront is set by the lifecycle callbacks,
 * and requests tagged with TAG are cancelled in onStop. onCreate also starts BackgroundService
 * once and schedules it to run every minute.
 */
package com.fentevo.bharatcourier.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.BackgroundServices.BackgroundService;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {
    /**
     * Tag attached to the Volley request this screen queues, so onStop can cancel exactly these
     * requests.
     */
    private static final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * True after onStart or onResume and false after onPause; it gates the progress dialog so it
     * is neither created nor dismissed while the screen is not in front.
     */
    boolean isActivityOnFront;
    TextView txtDriverName, txtDriverCode, txtTodayDate, txtVersion;
    Button btnRoutes, btnDeliveryList, btnDeliveryUpdate, btnAssignedPickups, btnPickup, btnLogout,
            btnGenerateBoxes, btnRefreshMaster;
    AlertDialogManager alertDialogManager;
    /**
     * Database helpers created once in onCreate and used by the refresh task; logout builds its
     * own instances.
     */
    DatabaseHandlerDelete dbDelete;
    DatabaseHandlerInsert dbInsert;
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerUpdate dbUpdate;
    ConnectionDetector cd;
    /**
     * Lists filled by the JSON parser on the main thread and read by the AsyncTask on a worker
     * thread; each is cleared before it is refilled, so a second refresh does not append to the
     * first.
     */
    List<AndroidVersion> androidVersionList;
    List<ClientMaster> clientList;
    List<DestinationMaster> destinationList;
    List<BranchMaster> branchList;
    List<PacketStatusMaster> packetStatusList;
    List<RcRemarks> remarksList;
    List<RcRelation> relationList;
    List<ServerDate> serverDateList;
    List<PaymentModeInfo> paymentModeList;
    /**
     * Replaced with a new instance each time showDialog runs while in front; dismissDialog closes
     * only the latest one.
     */
    ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        androidVersionList = new ArrayList<>();
        serverDateList = new ArrayList<>();
        remarksList = new ArrayList<>();
        relationList = new ArrayList<>();
        packetStatusList = new ArrayList<>();
        branchList = new ArrayList<>();
        destinationList = new ArrayList<>();
        clientList = new ArrayList<>();
        paymentModeList = new ArrayList<>();

        dbSelect = new DatabaseHandlerSelect(DashboardActivity.this);
        dbInsert = new DatabaseHandlerInsert(DashboardActivity.this);
        dbDelete = new DatabaseHandlerDelete(DashboardActivity.this);
        dbUpdate = new DatabaseHandlerUpdate(DashboardActivity.this);
        cd = new ConnectionDetector(DashboardActivity.this);

        // The subtitle shows the user ID from the local database, and is skipped when the theme
        // supplies no action bar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(dbSelect.getUserID());

        alertDialogManager = new AlertDialogManager(DashboardActivity.this);

        //BUTTONS
        btnRoutes = findViewById(R.id.btnRoutes);
        btnDeliveryList = findViewById(R.id.btnDeliveryList);
        btnAssignedPickups = findViewById(R.id.btnAssignedPickups);
        btnPickup = findViewById(R.id.btnPickup);
        btnLogout = findViewById(R.id.btnLogout);
        btnGenerateBoxes = findViewById(R.id.btnGenerateBoxes);
        btnRefreshMaster = findViewById(R.id.btnRefreshMaster);
        btnDeliveryUpdate = findViewById(R.id.btnDeliveryUpdate);
        // Hidden on creation; its listener below is still wired, so making the button visible is
        // enough to expose DeliveryUpdateActivity.
        btnDeliveryUpdate.setVisibility(View.GONE);

        //TEXTVIEW
        txtDriverName = findViewById(R.id.txtDriverName);
        txtDriverCode = findViewById(R.id.txtDriverCode);
        txtTodayDate = findViewById(R.id.txtTodayDate);
        txtVersion = findViewById(R.id.txtVersion);

        //SETTING VALUES TO TEXTVIEW
        txtDriverName.setText("Delivery Boy NAME : " + SharedPreferenceManager.getEName(this));
        txtDriverCode.setText("Delivery Boy CODE : " + SharedPreferenceManager.getECode(DashboardActivity.this));
        // Uses the device clock with an English locale, so the month appears as an English
        // three-letter abbreviation whatever the device language.
        txtTodayDate.setText("TODAY'S DATE : " + new SimpleDateFormat("dd-MMM-yyyy",
                Locale.ENGLISH).format(new Date()));
        txtVersion.setText("App Version :" + SharedPreferenceManager.getAndroidVersion(DashboardActivity.this));

        //DELIVERY LIST BUTTON CLICK
        btnDeliveryList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, DeliveryList.class);
                startActivity(intent);
            }
        });

        //DELIVERY Update BUTTON CLICK
        btnDeliveryUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, DeliveryUpdateActivity.class);
                startActivity(intent);
            }
        });

        //ASSIGNED PICKUP BUTTON CLICK
        btnAssignedPickups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, AssignedPickups.class);
                startActivity(intent);
            }
        });

        //PICKUP BUTTON CLICK
        btnPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, PickupActivity.class);
                startActivity(intent);
            }
        });

        //LOGOUT BUTTON CLICK
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        //REFRESH MASTER BUTTON CLICK
        btnRefreshMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshMasters();
            }
        });

        //ROUTES BUTTON CLICK
        btnRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, RoutesActivity.class);
                startActivity(intent);
            }
        });

        //GENERATE BOXES CLICK
        btnGenerateBoxes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, GenerateBoxesActivity.class);
                startActivity(intent);
            }
        });

        // Runs on every creation of this screen, including after a rotation, so the service is
        // started and its one-minute alarm registered again each time.
        funToRunBackgroundService();
    }

    //MENU FOR LOGOUT OPTION
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.logout_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //MENU ITEM SELECT
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Shares logout() with the button, so both ask for the same confirmation.
            case R.id.action_logout:
                logout();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Nothing is cleared until the user confirms; cancelling leaves the session intact.
     */
    public void logout() {
        alertDialogManager.showDialog("Logout", "Do You want to logout now?", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        // Order: set the login status to "0", delete the LoginDetail rows, drop
                        // the stored preferences, then open LoginActivity; finish() removes the
                        // dashboard so Back cannot return to it.
                        new DatabaseHandlerUpdate(DashboardActivity.this).updateLoginStatus("0");
                        new DatabaseHandlerDelete(DashboardActivity.this).deleteAnyTableData("LoginDetail");
                        SharedPreferenceManager.removeSharedPreference(DashboardActivity.this);
                        Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, null);
    }

    /**
     * The connection check runs only after confirmation, so with no network the user sees the
     * "Refreshing Masters" toast and then the enable-internet toast, and no data is touched.
     */
    public void refreshMasters() {
        alertDialogManager.showDialog("REFRESH MASTER", "This action will delete all the previous local " +
                        "data and fetch the new data from live. Are you sure want to continue?", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Toast.makeText(DashboardActivity.this, "Refreshing Masters", Toast.LENGTH_SHORT).show();
                        if (cd.isConnectingToInternet()) {
                            downLocalDataFromLive();
                        } else {
                            Toast.makeText(DashboardActivity.this,
                                    "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
    }

    /**
     * Called on the main thread: it shows the dialog, and Volley delivers its listeners on the
     * main thread, where parsing happens before the database work moves to an AsyncTask.
     */
    public void downLocalDataFromLive() {
        //FETCHING DETAILS
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://cms.parcels.example/Api/WebApi_ParcelCMS/getAllProperties", new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each list is cleared just before its own table is read. If a table or
                        // field is missing and an exception is thrown, the refresh stops there and
                        // the local master tables are left as they were.
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A server reply carrying an ERROR key is dropped without a
                                // message; the dialog closes and the local tables stay as they
                                // are.
                                if (jsonObject.has("ERROR")) {
                                    dismissDialog();
                                    return;
                                }
                                // getJSONArray and getString throw when a key is absent, which
                                // sends control to the catch below; every table is parsed the same
                                // way in turn.
                                JSONArray ClientMasterArray = jsonObject.getJSONArray("ClientMasterTable");
                                clientList.clear();
                                for (int i = 0; i < ClientMasterArray.length(); i++) {
                                    JSONObject ClientMasterObject = ClientMasterArray.getJSONObject(i);
                                    ClientMaster clientMaster = new ClientMaster();
                                    clientMaster.CCODE = ClientMasterObject.getString("CCode");
                                    clientMaster.CNAME = ClientMasterObject.getString("CName");
                                    clientMaster.CLIENT = ClientMasterObject.getString("Client");
                                    clientList.add(clientMaster);
                                }

                                JSONArray DestinationMasterArray = jsonObject.getJSONArray("DestinationMasterTable");
                                destinationList.clear();
                                for (int i = 0; i < DestinationMasterArray.length(); i++) {
                                    JSONObject DestinationMasterObject = DestinationMasterArray.getJSONObject(i);
                                    DestinationMaster destinationMaster = new DestinationMaster();
                                    destinationMaster.DESTINATIONCODE = DestinationMasterObject.getString("DestinationCode");
                                    destinationMaster.DESTINATIONNAME = DestinationMasterObject.getString("DestinationName");
                                    destinationMaster.DESTINATION = DestinationMasterObject.getString("Destination");
                                    destinationList.add(destinationMaster);
                                }

                                JSONArray BranchMasterArray = jsonObject.getJSONArray("BranchMasterTable");
                                branchList.clear();
                                for (int i = 0; i < BranchMasterArray.length(); i++) {
                                    JSONObject BranchMasterObject = BranchMasterArray.getJSONObject(i);
                                    BranchMaster branchMaster = new BranchMaster();
                                    branchMaster.BCODE = BranchMasterObject.getString("BCode");
                                    branchMaster.BNAME = BranchMasterObject.getString("BName");
                                    // The BRANCH field is filled from the JSON key "Station".
                                    branchMaster.BRANCH = BranchMasterObject.getString("Station");
                                    branchList.add(branchMaster);
                                }

                                JSONArray PacketStatusMasterArray = jsonObject.getJSONArray("PacketStatusMasterTable");
                                packetStatusList.clear();
                                for (int i = 0; i < PacketStatusMasterArray.length(); i++) {
                                    JSONObject PacketStatusMasterObject = PacketStatusMasterArray.getJSONObject(i);
                                    PacketStatusMaster packetStatusMaster = new PacketStatusMaster();
                                    packetStatusMaster.PACKETSTATUSCODE = PacketStatusMasterObject.getString("PacketStatusCode");
                                    packetStatusMaster.PACKETSTATUS = PacketStatusMasterObject.
                                            getString("PacketStatus");
                                    packetStatusList.add(packetStatusMaster);
                                }

                                JSONArray RcRelationArray = jsonObject.getJSONArray("RCRelationTable");
                                relationList.clear();
                                for (int i = 0; i < RcRelationArray.length(); i++) {
                                    JSONObject RcRelationObject = RcRelationArray.getJSONObject(i);
                                    RcRelation rcRelation = new RcRelation();
                                    rcRelation.RCRELATIONCODE = RcRelationObject.getString("RcRelationCode");
                                    rcRelation.RCRELATIONNAME = RcRelationObject.getString("RcRelationName");
                                    relationList.add(rcRelation);
                                }

                                JSONArray RcRemarksArray = jsonObject.getJSONArray("RCRemarksTable");
                                remarksList.clear();
                                for (int i = 0; i < RcRemarksArray.length(); i++) {
                                    JSONObject RcRemarksObject = RcRemarksArray.getJSONObject(i);
                                    RcRemarks rcRemarks = new RcRemarks();
                                    rcRemarks.RCREMARKSCODE = RcRemarksObject.getString("RcRemarksCode");
                                    rcRemarks.RCREMARKS = RcRemarksObject.getString("RcRemarks");
                                    rcRemarks.PKTSTATUS = RcRemarksObject.getString("PktStatus");
                                    remarksList.add(rcRemarks);
                                }

                                JSONArray ServerDateArray = jsonObject.getJSONArray("ServerDateTable");
                                serverDateList.clear();
                                for (int i = 0; i < ServerDateArray.length(); i++) {
                                    JSONObject ServerDateObject = ServerDateArray.getJSONObject(i);
                                    ServerDate serverDate = new ServerDate();
                                    serverDate.SERVERDATE = ServerDateObject.getString("ServerDate");
                                    serverDateList.add(serverDate);
                                }

                                JSONArray AndroidVersionTableArray = jsonObject.getJSONArray("AndroidVersionTable");
                                androidVersionList.clear();
                                for (int i = 0; i < AndroidVersionTableArray.length(); i++) {
                                    JSONObject AndroidVersionTableObject = AndroidVersionTableArray.getJSONObject(i);
                                    AndroidVersion androidVersion = new AndroidVersion();
                                    androidVersion.ANDROIDVERSION = AndroidVersionTableObject.getString(
                                            "AndroidVersion");
                                    androidVersionList.add(androidVersion);
                                }

                                // Payment modes arrive under the key Table8, with ValuePart as the
                                // code and TextPart as the display name.
                                JSONArray PaymentModeArray = jsonObject.getJSONArray("Table8");
                                paymentModeList.clear();
                                for (int i = 0; i < PaymentModeArray.length(); i++) {
                                    JSONObject PaymentModeObject = PaymentModeArray.getJSONObject(i);
                                    PaymentModeInfo paymentModeInfo = new PaymentModeInfo();
                                    paymentModeInfo.PAYMENTMODECODE = PaymentModeObject.getString(
                                            "ValuePart");
                                    paymentModeInfo.PAYMENTMODENAME = PaymentModeObject.getString(
                                            "TextPart");
                                    paymentModeList.add(paymentModeInfo);
                                }
                            } catch (Exception ex) {
                                // Any parse failure lands here: the stack trace is printed, the
                                // dialog closes and a "Try Again" toast appears; the return keeps
                                // the database step from running.
                                ex.printStackTrace();
                                dismissDialog();
                                Toast.makeText(DashboardActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Reached when every table was read (or the response was null), so all
                        // seven master tables are deleted and refilled. A list left empty means
                        // its table stays empty until the next successful refresh.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                //DELETING ALL MASTER TABLES
                                dbDelete.deleteAnyTableData("ClientMaster");
                                dbDelete.deleteAnyTableData("DestinationMaster");
                                dbDelete.deleteAnyTableData("BranchMaster");
                                dbDelete.deleteAnyTableData("PacketStatusMaster");
                                dbDelete.deleteAnyTableData("RcRelationMaster");
                                dbDelete.deleteAnyTableData("RcRemarksMaster");
                                dbDelete.deleteAnyTableData("PaymentModeMaster");

                                //INSERTING FRESH DATA
                                if (clientList.size() > 0 && dbSelect.getRecordCount("ClientMaster")
                                        == 0) {
                                    dbInsert.addRecordInClientTable(clientList);
                                }

                                if (destinationList.size() > 0 && dbSelect.getRecordCount("DestinationMaster")
                                        == 0) {
                                    dbInsert.addRecordInDestinationTable(destinationList);
                                }

                                if (branchList.size() > 0 && dbSelect.getRecordCount("BranchMaster")
                                        == 0) {
                                    dbInsert.addRecordInBranchTable(branchList);
                                }

                                if (packetStatusList.size() > 0 && dbSelect.getRecordCount("PacketStatusMaster")
                                        == 0) {
                                    dbInsert.addRecordInPacketStatusTable(packetStatusList);
                                }

                                if (relationList.size() > 0 && dbSelect.getRecordCount("RcRelationMaster")
                                        == 0) {
                                    dbInsert.addRecordInRcRelationTable(relationList);
                                }

                                if (remarksList.size() > 0 && dbSelect.getRecordCount("RcRemarksMaster")
                                        == 0) {
                                    dbInsert.addRecordInRcRemarksTable(remarksList);
                                }

                                if (paymentModeList.size() > 0 && dbSelect.getRecordCount("PaymentModeMaster")
                                        == 0) {
                                    dbInsert.addRecordInPaymentModeTable(paymentModeList);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                dismissDialog();
                            }
                        }.execute();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: no parsing or database work happens, so the existing
                // master data stays in place.
                error.printStackTrace();
                dismissDialog();
                Toast.makeText(DashboardActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
        // Queued on the app-wide Volley queue under TAG so onStop can cancel it.
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set here and again in onResume because onPause clears it; onStop leaves it false.
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A refresh still in flight when the screen stops is cancelled, so its listeners do not
        // run and the local tables are not changed.
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: confirming calls finishAffinity, which closes this activity and the
        // activities below it in the task that share its affinity; cancelling keeps the screen
        // open.
        alertDialogManager.showDialog("Confirm Exit", "Do you want to Exit", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        finishAffinity();
                    }
                }, null);
    }

    public void showDialog() {
        // When the screen is not in front no dialog is created, and pDialog keeps whatever
        // instance it held before.
        if (isActivityOnFront) {
            pDialog = new ProgressDialog(DashboardActivity.this);
            pDialog.setMessage("Please wait...");
            // Cancelable, so the user can close the wait dialog while the request carries on.
            pDialog.setCancelable(true);
            pDialog.show();
        }
    }

    public void dismissDialog() {
        // Skipped while the screen is not in front; pDialog is still null if no dialog has ever
        // been shown.
        if (isActivityOnFront) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }

    public void funToRunBackgroundService() {
        Intent intent = new Intent(DashboardActivity.this, BackgroundService.class);
        // Immediate start with an empty Awbno extra; the alarm below uses a separate intent with
        // no extras.
        startService(intent.putExtra("Awbno", ""));

        Calendar cal = Calendar.getInstance();
        Intent serviceIntent = new Intent(DashboardActivity.this, BackgroundService.class);
        // Request code 0 and flags 0 make later calls match the same PendingIntent, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pintent = PendingIntent.getService(DashboardActivity.this, 0, serviceIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // First trigger at the current time, then every 1000 * 60 = 60,000 ms (one minute);
        // RTC_WAKEUP wakes the device for each run.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 1000 * 60, pintent);
    }
}
