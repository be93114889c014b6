/*
 * Shows the courier's assigned pickups in a swipe-to-refresh list, loaded from a web service, and
 * lets each card open a pickup form or phone the consignor. onCreate finds the views, sends the
 * notification-seen request when opened from a notification, and starts a load, and onStart loads
 * again each time the screen becomes visible. getPickupInfoOnIEMI fills the shared pickupList and
 * switches between three mutually exclusive layouts: the list, a no-internet panel and a
 * no-records panel. Calls go through AssignedPickupsPermissionsDispatcher, which checks phone
 * permissions before invoking callPhone or one of the rationale, denied and never-ask-again
 * handlers. onStop cancels every request queued under TAG.
 */
package com.fentevo.bharatcourier.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.CommonClasses.AlertDialogManager;
import com.fentevo.bharatcourier.CommonClasses.ConnectionDetector;
import com.fentevo.bharatcourier.CommonClasses.ICustomClickListener;
import com.fentevo.bharatcourier.Models.AssignedPickupsInfo;
import com.fentevo.bharatcourier.R;
import com.fentevo.bharatcourier.SharedPreferenceManager.SharedPreferenceManager;

import java.util.ArrayList;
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
 * The four permission-annotated methods below are reached through
 * AssignedPickupsPermissionsDispatcher, so they keep package or public visibility and signatures
 * that match its calls.
 */
@RuntimePermissions
public class AssignedPickups extends AppCompatActivity implements View.OnClickListener {

    /**
     * Volley tag used both when queuing requests and in onStop to cancel them, so every request
     * from this screen is dropped when it stops.
     */
    private static final String TAG = "AssignedPickups";
    LinearLayoutManager layoutManager;
    RecyclerView rvPickups;
    /**
     * The same list instance is handed to the adapter, so clearing or filling it here changes what
     * the RecyclerView shows once the adapter is notified.
     */
    List<AssignedPickupsInfo> pickupList;
    /**
     * Stays null until the first response that yields at least one pickup, which is why the clear
     * in onResponse checks it before notifying.
     */
    AssignedPickupsRecyclerAdapter pickupAdapter;
    ConnectionDetector cd;

    SwipeRefreshLayout srlPickups;
    LinearLayout llNoInternet, llNoRecords;
    Button btnRefresh;

    AlertDialogManager alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned_pickups);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pickupList = new ArrayList<>();

        // get show dialog controls
        alertDialog = new AlertDialogManager( AssignedPickups.this);
        // get internet status
        cd = new ConnectionDetector( AssignedPickups.this);


        // Must run after setContentView and before anything below touches srlPickups, rvPickups or
        // the two panels, or those fields would still be null.
        getControlsByID();


        // A notification launch carries FROMPAGE "NOTIFICATION" (compared ignoring case) plus a
        // REQUESTID, which is reported back to the server before the list loads.
        if (getIntent() != null && getIntent().getStringExtra("FROMPAGE") != null && getIntent().getStringExtra("FROMPAGE").equalsIgnoreCase("NOTIFICATION")) {
            updateReqIDToLive(getIntent().getStringExtra("REQUESTID"));
        }

        // set swipeRefreshListener to refresh data if have internet
        srlPickups.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // The swipe gesture turns the spinner on by itself, so unlike the other entry points
            // this branch never calls setRefreshing(true).
            @Override
            public void onRefresh() {

                // check internet status
                if (cd.isConnectingToInternet()) {
                    // call web service to get pickup details data
                    getPickupInfoOnIEMI();
                } else {
                    // disable swipeRefresh control if it is refreshing
                    if (srlPickups.isRefreshing()) {
                        // Stops the spinner the swipe just started, because no request will arrive
                        // to stop it.
                        srlPickups.setRefreshing(false);
                    }
                    // show no internet layout
                    llNoInternet.setVisibility(View.VISIBLE);
                    // Exactly one of the three content views is visible at a time; every branch in
                    // this class sets all three.
                    rvPickups.setVisibility(View.GONE);
                    llNoRecords.setVisibility(View.GONE);
                    Toast.makeText( AssignedPickups.this, "Please enable internet, then try again.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // check internet status
        if (cd.isConnectingToInternet()) {
            // enable swipeRefrsh control
            srlPickups.setRefreshing(true);
            // call web service to get pickup details data
            getPickupInfoOnIEMI();
        } else {
            // set swipeRefresh control refreshing flag to false
            if (srlPickups.isRefreshing()) {
                srlPickups.setRefreshing(false);
            }

            // show no internet layout
            rvPickups.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
            Toast.makeText( AssignedPickups.this, "Please enable internet, then try again.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        // onStart also runs right after onCreate and whenever the user returns from another screen
        // such as PickupActivity, so the list is reloaded each time it reappears.
        super.onStart();
        // check internet status
        if (cd.isConnectingToInternet()) {
            // enable swipeRefrsh control
            srlPickups.setRefreshing(true);

            // call web service to get pickup details data
            getPickupInfoOnIEMI();
        } else {
            // set swipeRefresh control refreshing flag to false
            if (srlPickups.isRefreshing()) {
                srlPickups.setRefreshing(false);
            }
            // show no internet layout
            rvPickups.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
            Toast.makeText( AssignedPickups.this, "Please enable internet, then try again.", Toast.LENGTH_LONG).show();
        }
    }

    // create adapter items here

    public class AssignedPickupsRecyclerAdapter extends RecyclerView.Adapter<AssignedPickupsRecyclerAdapter.ViewHolder> {

        Context context;
        /**
         * This is the activity's pickupList itself, not a copy, so getItemCount follows that
         * list's size.
         */
        List<AssignedPickupsInfo> pickupData;

        public AssignedPickupsRecyclerAdapter(Context context, List<AssignedPickupsInfo> pickupData) {
            this.context = context;
            this.pickupData = pickupData;
        }

        @NonNull
        @Override
        public AssignedPickupsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The cast requires the root element of assigned_pickups_recycler_adapter to be a
            // CardView; any other root type throws ClassCastException here.
            CardView card = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.assigned_pickups_recycler_adapter, parent, false);

            return new AssignedPickupsRecyclerAdapter.ViewHolder(card);
        }

        @Override
        public void onBindViewHolder(@NonNull AssignedPickupsRecyclerAdapter.ViewHolder holder, int position) {
            CardView cardView = holder.cardView;
            // Values come from JSONObject.getString, which gives the text "null" for a JSON null,
            // so each label below drops its value when the field equals "null" ignoring case; for
            // example Client: null is shown as "Client :". The pickup request number has no such
            // check and would show "null".
            final AssignedPickupsInfo info = pickupData.get(position);

            // attaching value with pickup request no label
            holder.txtPickupReqNo.setText("Pickup Req No : " + info.PICKUPREQNO);

            // attaching value with pickup client label
            holder.txtClient.setText(!info.CLIENT.equalsIgnoreCase("null") ? "Client : " + info.CLIENT : "Client :");

            // attaching value with pickup consignor label
            holder.txtConsignorAdd.setText(!info.CONSIGNEEADDRESS.equalsIgnoreCase("null") ? "Pickup Address : " + info.CONSIGNEEADDRESS : "Pickup Address :");

            // attaching value with pickup mobile no. label
            holder.txtMobileNo.setText(!info.CONSIGNORMOBILENO.equalsIgnoreCase("null") ? "Mobile No : " + info.CONSIGNORMOBILENO : "Mobile No :");

            // attaching value with pickup origin label
            holder.txtOrigin.setText(!info.ORIGIN.equalsIgnoreCase("null") ? "Origin : " + info.ORIGIN : "Origin :");

            // attaching value with pickup destination label
            holder.txtDestination.setText(!info.DESTINATION.equalsIgnoreCase("null") ? "Destination : " + info.DESTINATION : "Destination :");

            // Passes the pickup's fields to PickupActivity as string extras, with FROMPAGE
            // "ASSIGNEDPICKUPS" so that screen knows its caller; PICKUPID, the address and the
            // mobile number are not among them.
            holder.btnPickupForm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, PickupActivity.class);
                    intent.putExtra("PICKUPREQNO", info.PICKUPREQNO);
                    intent.putExtra("CLIENT", info.CLIENT);
                    intent.putExtra("AWBNO", info.AWBNO);
                    intent.putExtra("ORIGIN", info.ORIGIN);
                    intent.putExtra("DESTINATION", info.DESTINATION);
                    intent.putExtra("PDATE", info.PDATE);
                    intent.putExtra("PICKUPSTATUS", info.PICKUPSTATUS);
                    intent.putExtra("CONSIGNORPIN", info.CONSIGNORPIN);
                    intent.putExtra("PAYMENTTYPE", info.PAYMENTTYPE);
                    intent.putExtra("PICKUPWEIGHT", info.PICKUPWEIGHT);
                    intent.putExtra("PIECES", info.PIECES);
                    intent.putExtra("PICKUPTIME", info.PICKUPTIME);
                    intent.putExtra("FROMPAGE", "ASSIGNEDPICKUPS");
                    context.startActivity(intent);
                }
            });

            holder.btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dispatcher either calls callPhone at once when both phone permissions
                    // are held, or first shows the rationale or the system permission prompt.
                    AssignedPickupsPermissionsDispatcher
                            .callPhoneWithCheck(AssignedPickups.this, context, info);
                }
            });
        }

        @Override
        public int getItemCount() {
            return pickupData.size();
        }


        /**
         * Looks up every child view once per card, so onBindViewHolder only sets text and
         * listeners when a card is reused.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView txtPickupReqNo, txtClient, txtConsignorAdd, txtMobileNo, txtOrigin, txtDestination;
            Button btnPickupForm, btnCall;

            public ViewHolder(@NonNull CardView cardView) {
                super(cardView);
                this.cardView = cardView;

                txtPickupReqNo = this.cardView.findViewById(R.id.txtPickupReqNo);
                txtClient = this.cardView.findViewById(R.id.txtClient);
                txtConsignorAdd = this.cardView.findViewById(R.id.txtConsignorAdd);
                txtMobileNo = this.cardView.findViewById(R.id.txtMobileNo);
                txtOrigin = this.cardView.findViewById(R.id.txtOrigin);
                txtDestination = this.cardView.findViewById(R.id.txtDestination);
                btnPickupForm = this.cardView.findViewById(R.id.btnPickupForm);
                btnCall = this.cardView.findViewById(R.id.btnCall);
            }
        }
    }

    public void getControlsByID() {
        srlPickups = findViewById(R.id.srlPickups);
        rvPickups = findViewById(R.id.rvPickups);
        llNoRecords = findViewById(R.id.llNoRecords);
        llNoInternet = findViewById(R.id.llNoInternet);
        btnRefresh = findViewById(R.id.btnRefresh);
        // The activity is the click listener; onClick picks btnRefresh out by its view id.
        btnRefresh.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow enabled in onCreate just closes this screen rather than going to a
        // parent activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of passing the back press to super.
        finish();
    }

    @Override
    public void onClick(View view) {
        // The retry button shown on the no-internet panel runs the same connectivity check and
        // load as onStart.
        switch (view.getId()) {
            case R.id.btnRefresh:
                // check internet status
                if (cd.isConnectingToInternet()) {
                    // enable swipeRefrsh control
                    srlPickups.setRefreshing(true);
                    // call web service to get pickup details data
                    getPickupInfoOnIEMI();
                } else {
                    // set swipeRefresh control refreshing flag to false
                    if (srlPickups.isRefreshing()) {
                        srlPickups.setRefreshing(false);
                    }
                    // show no internet layout
                    rvPickups.setVisibility(View.GONE);
                    llNoInternet.setVisibility(View.VISIBLE);
                    llNoRecords.setVisibility(View.GONE);
                    Toast.makeText( AssignedPickups.this, "Please enable internet, then try again.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // call web service here to get assigned pickups details and populate in recycler view

    public void getPickupInfoOnIEMI() {

        // Sends a GET whose body is expected to be a JSON array of pickup objects; the device
        // identifier and the user code travel as headers, not URL parameters. Listeners run on the
        // main thread, so they can change views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://cms.api.example/Api/WebApi_CMS/getPickupInfoOnIEMI",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // show data views on a successful response
                        rvPickups.setVisibility(View.VISIBLE);
                        llNoInternet.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.GONE);

                        // Clears before parsing so a refresh replaces the old rows instead of
                        // appending to them.
                        pickupList.clear();
                        // the adapter shows pickupList itself, so it must hear of the clear
                        if (pickupAdapter != null) {
                            // Tells the adapter about the clear right away so it never binds a
                            // position that no longer exists in the now-empty list.
                            pickupAdapter.notifyDataSetChanged();
                        }

                        // disable swipe refresh control
                        if (srlPickups.isRefreshing()) {
                            srlPickups.setRefreshing(false);
                        }

                        try {
                            // An empty body is treated like an empty list and shows the no-records
                            // panel.
                            if (response != null && !response.equalsIgnoreCase("")) {

                                // create jsonArray with received response
                                JSONArray pickupsArray = new JSONArray(response);
                                // The server signals failure with an object carrying an "Error"
                                // key in the first element; for example [{"Error":"..."}] shows
                                // "No Pickups assigned." instead of a card.
                                if (pickupsArray.length() > 0 && pickupsArray.getJSONObject(0).has("Error")) {
                                    // the server reported an error: show no data found layout
                                    rvPickups.setVisibility(View.GONE);
                                    llNoInternet.setVisibility(View.GONE);
                                    llNoRecords.setVisibility(View.VISIBLE);
                                    Toast.makeText( AssignedPickups.this, "No Pickups assigned.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // getString throws JSONException when a key is missing, so one
                                    // incomplete object stops parsing and lands in the catch
                                    // below.
                                    for (int i = 0; i < pickupsArray.length(); i++) {
                                        JSONObject obj = pickupsArray.getJSONObject(i);
                                        AssignedPickupsInfo info = new AssignedPickupsInfo();

                                        info.PICKUPID = obj.getString("PickupID");
                                        info.PICKUPREQNO = obj.getString("PickupReqNo");
                                        info.AWBNO = obj.getString("AwbNo");
                                        info.CLIENT = obj.getString("Client");
                                        info.CONSIGNORMOBILENO = obj.getString("ConsignorMobileNo");
                                        info.ORIGIN = obj.getString("Origin");
                                        info.DESTINATION = obj.getString("Destination");
                                        info.PDATE = obj.getString("PDate");
                                        info.PICKUPSTATUS = obj.getString("PickupStatus");
                                        info.CONSIGNEEADDRESS = obj.getString("ConsignorAddress");
                                        info.CONSIGNORPIN = obj.getString("ConsigneePin");
                                        info.PAYMENTTYPE = obj.getString("PaymentType");
                                        info.PICKUPWEIGHT = obj.getString("PickupWeight");
                                        info.PIECES = obj.getString("Pieces");
                                        info.PICKUPTIME = obj.getString("PickupTime");

                                        pickupList.add(info);
                                    }

                                    // An empty array [] parses without error but leaves the list
                                    // empty, so it ends here on the no-records panel.
                                    if (pickupList.size() > 0) {
                                        // binding list with recycler view through adapter
                                        rvPickups.setVisibility(View.VISIBLE);
                                        llNoInternet.setVisibility(View.GONE);
                                        llNoRecords.setVisibility(View.GONE);

                                        // A fresh adapter and layout manager are attached on every
                                        // successful load, wrapping the same pickupList instance.
                                        pickupAdapter = new AssignedPickupsRecyclerAdapter( AssignedPickups.this, pickupList);
                                        rvPickups.setAdapter(pickupAdapter);

                                        layoutManager = new LinearLayoutManager( AssignedPickups.this);
                                        rvPickups.setLayoutManager(layoutManager);
                                        pickupAdapter.notifyDataSetChanged();

                                    } else {
                                        // show no data found layout
                                        rvPickups.setVisibility(View.GONE);
                                        llNoInternet.setVisibility(View.GONE);
                                        llNoRecords.setVisibility(View.VISIBLE);
                                        Toast.makeText( AssignedPickups.this, "No Pickups assigned.", Toast.LENGTH_SHORT).show();
                                    }

                                }

                            } else {

                                // show no data found layout
                                rvPickups.setVisibility(View.GONE);
                                llNoInternet.setVisibility(View.GONE);
                                llNoRecords.setVisibility(View.VISIBLE);
                                Toast.makeText( AssignedPickups.this, "No Pickups assigned.", Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            // Any parse failure, including malformed JSON, only logs and toasts;
                            // the spinner has already been stopped above.
                            e.printStackTrace();
                            Toast.makeText( AssignedPickups.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // disable swipeRefresh control
                if (srlPickups.isRefreshing()) {
                    // Network or HTTP errors show the no-records panel rather than the no-internet
                    // panel, since connectivity was checked before sending.
                    srlPickups.setRefreshing(false);
                }

                // show no data found layout
                rvPickups.setVisibility(View.GONE);
                llNoInternet.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);

                error.printStackTrace();
                Toast.makeText( AssignedPickups.this, "Please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            // headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                // getIMEINo can return null, so the header falls back to an empty string; it is
                // called twice here, once to test and once to use.
                headerMap.put("IEMINo", getIMEINo() == null ? "" : getIMEINo());
                // The user code is read from shared preferences each time headers are built, so it
                // reflects the current login.
                headerMap.put("UserCode", SharedPreferenceManager.getECode( AssignedPickups.this));
                return headerMap;
            }
        };

        // Queued under TAG so onStop can cancel it if the screen stops before the reply arrives.
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Returns an empty string when the lookup throws, and whatever getDeviceId returns otherwise,
     * which can include null.
     */
    public String getIMEINo() {
        // get IMEI of the device here
        TelephonyManager telephonyManager = null;
        String imeiNo = "";
        try {

            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            // getDeviceId needs READ_PHONE_STATE; without it the call throws and the catch logs
            // the message and keeps "".
            imeiNo = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }
        return imeiNo;
    }

    @Override
    protected void onStop() {
        // Cancels everything tagged with TAG, including a pending notification-seen update, so no
        // listener later touches views of a stopped screen.
        super.onStop();
        // cancel requests in all conditions
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Reports that the pickup notification identified by ReqID was opened; both listeners are
     * empty, so the outcome never affects the screen.
     */
    public void updateReqIDToLive(final String ReqID) {
        if (cd.isConnectingToInternet()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://cms.api.example/Api/WebApi_CMS/UpdateNotificationSeenTime",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                // headers
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = new HashMap<>();
                    // The request id is sent in a header named startActivity rather than as a
                    // query parameter.
                    headerMap.put("startActivity", ReqID);
                    return headerMap;
                }
            };
            ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
        } else {
            // Without a connection the update is not retried later; only a toast is shown.
            Toast.makeText( AssignedPickups.this, "Please connect to internet and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    // make call here for the consignor number of the given pickup
    @NeedsPermission({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    public void callPhone(Context context, AssignedPickupsInfo info) {
        // Reached only through the dispatcher once CALL_PHONE and READ_PHONE_STATE are granted,
        // either at once or after the user grants them.
        Toast.makeText(context, "calling... " + info.CONSIGNORMOBILENO, Toast.LENGTH_SHORT).show();
        String number = info.CONSIGNORMOBILENO;
        Intent intent = new Intent(Intent.ACTION_CALL);
        // Sets NEW_TASK and dials with ACTION_CALL, which places the call directly instead of
        // opening the dialer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + number));
        // do nothing without the call permission
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(intent);
    }

    // show permission rationale
    @OnShowRationale({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnShowRationale(final PermissionRequest request) {
        // Positive proceeds to the system prompt; negative cancels, which reaches
        // callPhoneOnPermissionDenied (toast and finish), and then finishes the screen itself.
        alertDialog.showDialog("App Permission Required",
                "Phone permission required for calling.", true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        // this is positive button
                        request.proceed();
                    }
                }, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        // this is negative button
                        request.cancel();
                        finish();
                    }
                });
    }

    // show permission denied
    @OnPermissionDenied({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnPermissionDenied() {
        // A refusal closes the whole pickups screen, not just the call attempt.
        Toast.makeText( AssignedPickups.this, "Phone permission denied.", Toast.LENGTH_SHORT).show();
        finish();
    }

    // show never ask again
    @OnNeverAskAgain({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnNeverAskAgain() {
        // Only a positive action is supplied (null for negative); it opens this app's system
        // details page, where permissions can be changed, and then closes the screen.
        alertDialog.showDialog("App Permission Required",
                "Phone permission denied with never ask again.", true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        // this is positive button, open the app settings
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                }, null);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Must forward every permission result, or a pending call would never be placed after the
        // user grants it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // delegate the permission handling to the dispatcher
        AssignedPickupsPermissionsDispatcher
                .onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
